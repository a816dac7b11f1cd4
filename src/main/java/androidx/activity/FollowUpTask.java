/*
 * Carries out one follow-up action chosen by kind, casting target to the type that kind expects.
 * Kinds 10 and 11 unwrap a DispatchTask and pass its String payload to MainActivity.openInBrowser,
 * taking the MainActivity from a RouteRef or a DownloadStartListener. Every other kind treats
 * target as a CameraActivity: decode() reads its picked image in the calling thread, then the
 * result is handled on the UI thread.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import alert.RouteRef;
import app.browser.DownloadStartListener;
import app.client.main.scan.activity.CameraActivity;
import app.tasks.DispatchTask;
import app.ui.AppHelper;
import app.ui.MessageEvent;
import com.webapp.main.MainActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;

import java.util.EnumMap;
import java.util.Map;

// 10/11: open a URL that is no download in the browser; 12: read a code from the picked image.
public final class FollowUpTask implements Runnable {
    public final int kind;
    public final Object target;

    public FollowUpTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10: {
                DispatchTask task = (DispatchTask) target;
                // task.target must be a RouteRef and task.payload a String, or the casts throw
                // ClassCastException.
                MainActivity.openInBrowser((MainActivity) ((RouteRef) task.target).owner, (String) task.payload);
                return;
            }
            case 11: {
                DispatchTask task = (DispatchTask) target;
                MainActivity.openInBrowser(((DownloadStartListener) task.target).owner, (String) task.payload);
                return;
            }
            // Any kind other than 10 or 11 lands here, not only 12, so target must then be a
            // CameraActivity.
            default: {
                final CameraActivity activity = (CameraActivity) target;
                final String text = decode(activity.imagePath);
                // Dismissing the dialog, showing messages and finish() belong on the main thread,
                // so the result is handed over with runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        if (text == null) {
                            AppHelper.showMessage(activity, "No code found");
                            return;
                        }
                        // Posts the text with the same event code CaptureHandler uses for live
                        // camera scans, then closes the screen.
                        EventBus.getDefault().post(new MessageEvent(33221, text));
                        activity.finish();
                    }
                });
            }
        }
    }

    // Decodes the image at path with zxing; null when there is no image or no code.
    public static String decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Scale large photos down to about 1600 px so the pixel array stays small
        int sample = 1;
        // Doubles sample until the longer side divided by it is at most 1600: for a 4000x3000
        // photo, 4000, 2000 and 1000 are tried, so sample ends at 4. If the bounds pass fails,
        // outWidth and outHeight are -1 and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1600) {
            sample *= 2;
        }
        // Fresh Options drop inJustDecodeBounds, so the second decode returns real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // null here means the file is missing or is not an image BitmapFactory can decode.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied into the array, so the bitmap is freed before the slower
        // zxing work.
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing search the single still image more thoroughly.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
