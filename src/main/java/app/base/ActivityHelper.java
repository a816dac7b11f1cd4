package app.base;

import android.app.Activity;

// Keeps the activity it was made for.
public final class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
