/*
 * Holds the handler and message code that CameraManager.requestPreviewFrame sets, and delivers the
 * next preview frame to them.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;

// Passes one preview frame to the waiting handler.
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int message;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
            // Clearing handler limits each request to one frame; later callbacks are ignored until
            // a new request sets it again.
            handler = null;
        }
    }
}
