/*
 * Mutable holder of the values AlertBuilder.create() reads; only context is fixed at construction,
 * and the other fields start null until the caller fills them.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;

// Title, message and one button of an AlertBuilder dialog.
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnCancelListener cancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
