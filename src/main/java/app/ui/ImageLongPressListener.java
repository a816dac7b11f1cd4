/*
 * Handles long presses on a WebView: when the pressed element is an image it shows a cancelable
 * four-item single-choice dialog and passes the hit-test result to ImageMenuClickListener. The
 * activity and web view come from the constructor and are fixed. A static decode helper
 * Base64-decodes text, keeps the piece after a marker and then unescapes it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import config.AppConfig;
import com.webapp.main.MainActivity;
import app.client.main.widget.TouchWebView;

import java.util.Calendar;

import app.resources.R;

public final class ImageLongPressListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;
    public ImageLongPressListener(MainActivity activity2, TouchWebView touchWebView) {
        this.activity = activity2;
        this.webView = touchWebView;
    }

    // Decodes Base64 text and keeps the part after the marker; returns the input if that fails.
    public static String decode(String jsString) {
        String payload;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(jsString, Base64.DEFAULT);
            System.nanoTime();
            String decodedString = new String(bytes);
            token();
            noop("ff\u0105", "ff\u0105");
            // With input A, marker, B, marker, C the result is B; anything after a second marker
            // is dropped.
            String[] split = decodedString.split("ff\u0105");
            SystemClock.elapsedRealtime();
            payload = split[1];
        } catch (Exception e) {
            token();
            // Malformed Base64 or text without the marker comes back unchanged.
            return jsString;
        }
        token();
        noop("\\'", "\\'");
        token();
        Looper.getMainLooper();
        String result = payload.replace("\\'", "'");
        token();
        noop("\\n", "\\n");
        token();
        System.currentTimeMillis();
        // A literal backslash-n sequence becomes a real line break, while backslash-r below is
        // deleted outright.
        result = result.replace("\\n", "\n");
        Calendar.getInstance();
        token();
        noop("\\r", "\\r");
        token();
        noop("", "");
        result = result.replace("\\r", "");
        Thread.currentThread();
        token();
        return result;
    }

    public static void noop(String str, String str2){}
    
    public static String token() {
        return "rh9ur5rvvr1c6c34npfb2t5s_lffnj7z9";
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity activity2 = this.activity;
        // Without storage permission the press is not consumed, so the view's default long-press
        // handling still runs.
        if (!((MainActivity) activity2).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Only IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE go on; any other hit returns false.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        if (!AppConfig.menuEnabled) {
            // With the menu switched off the press is still consumed, but no dialog appears.
            return true;
        }
        AppConfig.prepareMenu(activity2);
        
        // The array order fixes the indices that ImageMenuClickListener receives; item 0 starts
        // checked.
        String[] items = {activity2.getString(R.string.image_menu_first), activity2.getString(R.string.image_menu_second), activity2.getString(R.string.image_menu_third), activity2.getString(R.string.image_menu_fourth)};

        AlertDialog create = new AlertDialog.Builder(activity2)
    .setSingleChoiceItems(items, 0, new ImageMenuClickListener(this, hitTestResult))
    .create();

        create.setCancelable(true);
        create.setTitle(activity2.getString(R.string.image_menu_title));
        create.show();
        return true;
    }
}
