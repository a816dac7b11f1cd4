/*
 * Before handler is used, the creator must start() the thread and wait on latch, because handler
 * is only assigned inside run(). The MultiFormatReader is given its format and character-set hints
 * once, in the constructor, and is reused for every frame. A found result goes back as R.id.g_0g
 * with the text, and a miss goes back as R.id.bv_g.
 */
package app.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.res.R;

// Decodes preview frames on its own looper. R.id.gec1 quits; any other message is a frame
// (obj = YUV data, arg1/arg2 = width/height) whose result goes back to the CaptureHandler.
public final class DecodeThread extends Thread implements Handler.Callback {
    /**
     * Counted down once handler exists; CaptureHandler awaits it before requesting the first
     * frame.
     */
    public final CountDownLatch latch = new CountDownLatch(1);
    public Handler handler;
    private final CaptureHandler captureHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public DecodeThread(CaptureHandler captureHandler, Collection<BarcodeFormat> formats, String characterSet) {
        this.captureHandler = captureHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Without a format list, only QR codes are looked for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats != null ? formats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is bound to this thread's looper, so decode() runs here and not on the main
        // thread.
        handler = new Handler(Looper.myLooper(), this);
        latch.countDown();
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == R.id.gec1) {
            Looper.myLooper().quit();
        } else {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
        return true;
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set in the constructor instead of resetting them on
            // every call.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException notFound) {
        } finally {
            // Reader state is cleared after every frame, whether or not decoding succeeded.
            reader.reset();
        }
        // A hit and a miss each send one message back, so after a miss the capture side can ask
        // for another frame.
        if (result != null) {
            Message.obtain(captureHandler, R.id.g_0g, result.getText()).sendToTarget();
        } else {
            Message.obtain(captureHandler, R.id.bv_g).sendToTarget();
        }
    }
}
