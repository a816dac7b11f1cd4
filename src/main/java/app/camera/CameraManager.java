package app.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

// Owns the (single) camera: opens it on the preview surface, runs the preview and hands
// out single preview frames and autofocus results to handlers.
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final Context context;
    // Frames are asked for one at a time, so no callback stays installed
    public final boolean oneShotPreview = true;
    public boolean previewing;
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
    public final FocusCallback focusCallback = new FocusCallback();

    public CameraManager(Context context) {
        this.context = context;
    }

    // Opens the camera if needed and shows its preview on the holder's surface
    public void open(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    // The next preview frame goes to handler as message (arg1/arg2 = size, obj = data)
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.message = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    // The autofocus result goes to handler as message (obj = success)
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            focusCallback.handler = handler;
            focusCallback.message = message;
            try {
                camera.autoFocus(focusCallback);
            } catch (RuntimeException noAutoFocus) {
                focusCallback.handler = null;
            }
        }
    }
}
