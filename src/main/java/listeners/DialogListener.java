package listeners;

import android.content.DialogInterface;

import app.tasks.DispatchTask;

// Buttons of the "file saved" dialog of a DispatchTask: kind 1 is the positive button, kind 0
// the cancel. Both close the dialog.
public final class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final DispatchTask task;
    public final int kind;

    public DialogListener(DispatchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
