/*
 * Settles a system WebView JsResult from a dialog button. The answer comes from the parity of
 * kind, not from which button was pressed.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Answers a system WebView alert/confirm: kinds 0 and 2 confirm, kinds 1 and 3 cancel.
public final class JsResultHandler implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultHandler(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 2 leaves remainder 0 and confirms, kind 3 leaves 1 and cancels. The which argument
        // is ignored.
        if (kind % 2 == 0) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
