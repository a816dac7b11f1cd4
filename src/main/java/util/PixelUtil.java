package util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

// Page text zoom and status bar colour.
public final class PixelUtil {
    // Text zoom in percent (stored in AppConfig.prefs by the page view wrappers).
    public static int textZoom = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    // The status bar takes the colour of a pixel at the top of the page.
    public static void applyPixel(Activity activity, int pixel) {
        setStatusBarColor(activity, pixel | 0xFF000000);
    }
}
