package app.browser;

import android.content.DialogInterface;

import com.webapp.main.MainActivity;

// A cancelled options dialog answers the pending file callbacks with nothing.
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public CancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelFileCallbacks();
    }
}
