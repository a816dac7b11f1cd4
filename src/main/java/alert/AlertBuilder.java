/*
 * Collects dialog settings in an AlertParams and turns them into a platform AlertDialog. Only the
 * cancel listener has a setter; title, message and the positive button are set by writing params'
 * public fields before create() copies them into an AlertDialog.Builder.
 */
package alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// Builds an AlertDialog from AlertParams.
public final class AlertBuilder {
    public final AlertParams params;

    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertBuilder setOnCancel(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
        return this;
    }

    /**
     * Each call builds a new dialog from the current field values, passing null fields on as they
     * are.
     */
    public AlertDialog create() {
        AlertParams p = params;
        return new AlertDialog.Builder(p.context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setPositiveButton(p.positiveText, p.positiveListener)
                .setOnCancelListener(p.cancelListener)
                .create();
    }
}
