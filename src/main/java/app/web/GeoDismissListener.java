package app.web;

import android.content.DialogInterface;

// Cancel button of the location prompt: closes the prompt without allowing anything.
public final class GeoDismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WebChromeHandler handler;

    public GeoDismissListener(int kind, WebChromeHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
