package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

// Cancel button of the start notice: a forced notice closes the app, any other just closes.
public final class NoticeCancelListener implements DialogInterface.OnClickListener {
    public final boolean force;

    public NoticeCancelListener(boolean force) {
        this.force = force;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!force) {
            return;
        }
        // The dialog's context wraps the activity that showed it.
        Context context = ((Dialog) dialog).getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
