/*
 * Click handler that hides the main activity's overlay and then has the activity build its start
 * URL. It skips both steps when AppConfig marks the overlay as enabled and the listener was not
 * created as forced. The mode value picks a switch branch, but both branches do the same thing. It
 * also carries the Base64 text decoder found in the other classes here, with its own separator.
 */
package app.browser;

import android.content.res.Resources;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.webapp.main.MainActivity;
import config.AppConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ViewHideClickListener implements View.OnClickListener {
    public final MainActivity owner;
    /**
     * When true, the overlay is hidden even while AppConfig says the overlay is enabled.
     */
    public final boolean force;
    public final int mode;

    public ViewHideClickListener(MainActivity activity, boolean forced, int mode) {
        this.mode = mode;
        owner = activity;
        force = forced;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // If the overlay is not enabled, it is hidden whatever force holds. If it is
                // enabled, it is hidden only when force is true; with force false the click does
                // nothing.
                if (!AppConfig.overlayEnabled || force) {
                    owner.overlayLayout.setVisibility(View.GONE);
                    owner.buildStartUrl();
                }
                break;
            default:
                if (!AppConfig.overlayEnabled || force) {
                    owner.overlayLayout.setVisibility(View.GONE);
                    owner.buildStartUrl();
                }
                break;
        }
    }

    // Base64-decodes the text and returns the part after the separator with escapes unfolded;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String originText) {
        String result;
        try {
            Locale.getDefault();
            byte[] decodeByte = Base64.decode(originText, Base64.DEFAULT);
            Locale.getDefault();
            result = new String(decodeByte);
            getKey();
            String des = "\u01dae\u0109";
            encodeText(des, des);
            // If the decoded text has no separator, split[1] throws and the catch returns the
            // input unchanged. With two separators, only the middle piece is kept.
            String[] split = result.split("\u01dae\u0109");
            TimeUnit.values();
            result = split[1];
        } catch (Exception ignored) {
            getKey();
            return originText;
        }
        getKey();
        Calendar.getInstance();
        getKey();
        VelocityTracker.obtain();
        String tag2 = "\\'";
        String newStr2 = "'";
        // Replacements run in order: backslash-quote becomes a quote, backslash-n becomes a
        // newline, and backslash-r is removed. For example, x\'y\r\n ends as x'y plus one newline.
        result = result.replace(tag2, newStr2);
        getKey();
        Collections.emptySet();
        getKey();
        String tag3 = "\\n";
        String newStr3 = "\n";
        result = result.replace(tag3, newStr3);
        Collections.emptyList();
        getKey();
        ViewConfiguration.getLongPressTimeout();
        getKey();
        Calendar.getInstance();
        String tag4 = "\\r";
        String newStr4 = "";
        result = result.replace(tag4, newStr4);
        Resources.getSystem();
        getKey();
        return result;
    }

    public static String getKey() {
        return "fitcv85op2xde518m8vxqfh0_3mqty5mt110";
    }

    public static void encodeText(String originText, String tag) {

    }
}
