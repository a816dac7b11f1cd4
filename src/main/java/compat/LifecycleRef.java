/*
 * Clears its target when the activity it holds is destroyed, so the reference does not outlive
 * that activity. It acts only while registered with the Application, and its other callbacks are
 * empty.
 */
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Keeps a reference to a target until that activity is destroyed.
public final class LifecycleRef implements Application.ActivityLifecycleCallbacks {
    public Object target;

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The comparison is by identity, so destroying any other activity, even a new instance of
        // the same class, leaves target set.
        if (activity == target) {
            target = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
