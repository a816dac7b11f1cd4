/*
 * Holds the mutable settings of one dialog for DialogBuilder.create. Every field but context
 * starts null and is skipped there, except that a positive listener alone still gets a button.
 */
package support;

import android.content.Context;
import android.content.DialogInterface;

// What a DialogBuilder puts into its AlertDialog. Unset parts are left out.
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
