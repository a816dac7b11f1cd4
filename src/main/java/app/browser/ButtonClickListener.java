package app.browser;

import android.content.DialogInterface;
import android.view.View;

// MessageDialog buttons: kind 0 is cancel (negativeListener), kind 1 is confirm
// (positiveListener). The dialog closes after the listener ran.
public final class ButtonClickListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int kind;

    public ButtonClickListener(MessageDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            if (dialog.negativeListener != null) {
                dialog.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (dialog.positiveListener != null) {
            dialog.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        dialog.dismiss();
    }
}
