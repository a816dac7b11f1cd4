package app.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;

import app.camera.CameraManager;
import app.res.R;
import app.ui.ActivityCallback;
import app.ui.MessageEvent;

// Main-thread side of the scanner: starts the preview and the decode thread, feeds it frames
// until one decodes, then hands the text to the browser and closes the scanner.
// Messages: R.id.gec1 autofocus done, R.id.g_0g decoded (obj = text), R.id.bv_g nothing found.
public final class CaptureHandler extends Handler {
    public static final int PREVIEW = 1;
    public static final int SUCCESS = 2;
    public static final int DONE = 3;

    public final ActivityCallback activity;
    public final DecodeThread decodeThread;
    public int state;

    public CaptureHandler(ActivityCallback activity, Collection<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, formats, characterSet);
        decodeThread.start();
        try {
            decodeThread.latch.await();
        } catch (InterruptedException ignored) {
        }
        CameraManager.instance.startPreview();
        state = PREVIEW;
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.g_0g);
        CameraManager.instance.requestAutoFocus(this, R.id.gec1);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.gec1) {
            if (state == PREVIEW) {
                CameraManager.instance.requestAutoFocus(this, R.id.gec1);
            }
        } else if (message.what == R.id.g_0g) {
            state = SUCCESS;
            EventBus.getDefault().post(new MessageEvent(33221, message.obj));
            activity.finish();
        } else if (message.what == R.id.bv_g) {
            if (state == PREVIEW) {
                CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.g_0g);
            }
        }
    }
}
