package web;

import android.app.Activity;
import android.content.DialogInterface;

// Button of the expired dialog: the app closes; the expiry stays in force.
public final class ExpiryClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ExpiryClickListener(Activity activity, String url, String tip) {
        // url and tip belong to the check that failed; closing needs only the activity.
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
