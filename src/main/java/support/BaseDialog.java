/*
 * Wraps one AlertDialog from DialogBuilder. dismissDialog checks isShowing first, so calling it on
 * a closed dialog does nothing.
 */
package support;

import android.app.AlertDialog;

// An AlertDialog made by DialogBuilder.
public final class BaseDialog {
    public final AlertDialog dialog;

    public BaseDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
