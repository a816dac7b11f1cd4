/*
 * Settles an X5 JsResult from a dialog button. Its parity rule is the reverse of
 * JsResultHandler's, so the same kind number gives opposite answers in the two classes.
 */
package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

// Answers an X5 alert/confirm: kinds 1 and 3 confirm, kinds 0 and 2 cancel.
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In Java a negative odd kind leaves remainder -1, so it cancels rather than confirms.
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
