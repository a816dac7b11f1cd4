package app.camera;

import android.hardware.Camera;
import android.os.Handler;

// Reports an autofocus pass to the waiting handler after a pause, so focusing repeats.
public final class FocusCallback implements Camera.AutoFocusCallback {
    private static final long FOCUS_INTERVAL_MS = 1500L;

    public Handler handler;
    public int message;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(message, success), FOCUS_INTERVAL_MS);
            handler = null;
        }
    }
}
