/*
 * Reacts to long presses on an android.webkit.WebView the same way the image listener does: it
 * checks storage permission, accepts only image hit types, and opens a cancelable four-item dialog
 * that passes its choice and the hit-test result to LinkMenuClickListener. A static decode helper
 * takes the Base64 payload after its own marker and unescapes it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import config.AppConfig;
import com.webapp.main.MainActivity;
import app.client.main.widget.HorizontalWebView;

import app.resources.R;

public final class LinkLongPressListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;
    public LinkLongPressListener(MainActivity mainActivity, HorizontalWebView horizontalWebView) {
        this.activity = mainActivity;
        this.webView = horizontalWebView;
    }

    // Decodes Base64 text and keeps the part after the marker; returns the input if that fails.
    public static String decode(String str) {
        String payload;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Thread.yield();
            String text = new String(bytes);
            token();
            noop("ǖǚć", "ǖǚć");
            // If the decoded text lacks the marker, index 1 throws and the original string is
            // returned.
            payload = text.split("ǖǚć")[1];
        } catch (Exception e) {
            token();
            return str;
        }
        Looper.getMainLooper();
        token();
        noop("\\'", "\\'");
        token();
        noop("'", "'");
        // Escaped apostrophes become plain ones first, then backslash-n turns into a line break
        // and backslash-r is removed.
        String result = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        token();
        ViewConfiguration.getLongPressTimeout();
        token();
        noop("\n", "\n");
        result = result.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        token();
        token();
        noop("", "");
        result = result.replace("\\r", "");
        token();
        return result;
    }
    public static void noop(String s, String s1) {}
    public static String token() {
        return "jy0eeesyohl97vx4g2qo4cr2d572vmtlb7564gzu441yta";
    }
    @Override
    public final boolean onLongClick(View view) {
        Activity activity = this.activity;
        // Returning false leaves the press unconsumed when storage permission is missing.
        if (!((MainActivity) activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Only image hits open the menu; a plain text link returns false here.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        if (!AppConfig.menuEnabled) {
            // The menu flag being off consumes the press without showing anything.
            return true;
        }
        AppConfig.prepareMenu(activity);
        String[] stringArray = {activity.getString(R.string.image_menu_first), activity.getString(R.string.image_menu_second), activity.getString(R.string.image_menu_third), activity.getString(R.string.image_menu_fourth)};
        // Item order decides the index LinkMenuClickListener gets, with item 0 preselected.
        AlertDialog create = new AlertDialog.Builder(activity).setSingleChoiceItems(stringArray, 0, new LinkMenuClickListener(this, hitTestResult)).create();

        create.setCancelable(true);
        create.setTitle(activity.getString(R.string.image_menu_title));
        create.show();
        return true;
    }
}
