/*
 * Gathers thin static wrappers around platform members that exist only from API level 23:
 * permission checks and requests, network and WebView error queries, accessibility actions,
 * spinner theming, text direction and build fields. Callers must reach them only on API 23 or
 * later, as the browser listener does before it requests permissions. Most wrappers return the
 * platform value unchanged. The decode helper, separate from the wrappers, unpacks an encoded
 * string with a three-character separator, then unescapes quotes and line breaks.
 */
package app.compat;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import com.webapp.main.MainActivity;

import java.util.concurrent.TimeUnit;

// Static wrappers around platform APIs.
public abstract class CompatUtils {
    /**
     * Zero on a final release build; a positive value marks a preview build.
     */
    public static int getPreviewSdkInt() {
        return Build.VERSION.PREVIEW_SDK_INT;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * The code is one of the WebViewClient ERROR_ constants.
     */
    public static int getErrorCode(WebResourceError webResourceError) {
        return webResourceError.getErrorCode();
    }

    /**
     * Same check as checkSelfPermission, made on the activity itself.
     */
    public static int checkActivityPermission(MainActivity mainActivity, String permission) {
        return mainActivity.checkSelfPermission(permission);
    }

    /**
     * Returns null when there is no default network.
     */
    public static Network getActiveNetwork(ConnectivityManager connectivityManager) {
        Network activeNetwork = connectivityManager.getActiveNetwork();
        tag();
        return activeNetwork;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getShowOnScreenAction() {
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
        tag();
        return accessibilityAction;
    }

    public static ThemedSpinnerAdapter asThemedSpinnerAdapter(Object object) {
        // Throws ClassCastException for any other object, so check with isThemedSpinnerAdapter
        // first.
        ThemedSpinnerAdapter adapter = (ThemedSpinnerAdapter) object;
        tag();
        return adapter;
    }

    public static CharSequence getErrorDescription(WebResourceError webResourceError) {
        CharSequence description = webResourceError.getDescription();
        tag();
        return description;
    }

    public static void touch(String first, String second) {}

    public static String getBaseOs() {
        String baseOs = Build.VERSION.BASE_OS;
        tag();
        return baseOs;
    }

    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        builder.setTextDirection(textDirectionHeuristic);
        tag();
    }

    public static void requestPermissions(MainActivity mainActivity, String[] permissions) {
        // The result comes back through the activity's onRequestPermissionsResult with request
        // code 100, which tells this request apart from others.
        mainActivity.requestPermissions(permissions, 100);
        tag();
    }

    public static String tag() {
        return "hstcvu1flqwuirtwp1m";
    }

    public static boolean isThemedSpinnerAdapter(Object object) {
        return object instanceof ThemedSpinnerAdapter;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollToPositionAction() {
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
        tag();
        return accessibilityAction;
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if it can't be decoded.
    public static String decode(String string) {
        String payload;
        try {
            byte[] bytes = Base64.decode(string, 0);
            Resources.getSystem();
            String decoded = new String(bytes);
            tag();
            touch("\u01d6c\u0111", "\u01d6c\u0111");
            // Text without the separator yields a single part, so parts[1] throws and the input is
            // returned unchanged.
            String[] parts = decoded.split("\u01d6c\u0111");
            TimeUnit.values();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return string;
        }
        tag();
        touch("\\'", "\\'");
        tag();
        // Quotes are unescaped first, then backslash-n becomes a line break, then backslash-r is
        // removed, each step working on the previous one's output.
        String quotesDecoded = payload.replace("\\'", "'");
        tag();
        tag();
        touch("\n", "\n");
        String newlinesDecoded = quotesDecoded.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        touch("\\r", "\\r");
        tag();
        Parcel.obtain();
        String result = newlinesDecoded.replace("\\r", "");
        System.nanoTime();
        tag();
        return result;
    }

    /**
     * The security patch level string exactly as the build reports it.
     */
    public static String getSecurityPatch() {
        String securityPatch = Build.VERSION.SECURITY_PATCH;
        tag();
        return securityPatch;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollUpAction() {
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
        tag();
        return accessibilityAction;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollLeftAction() {
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
        tag();
        return accessibilityAction;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollDownAction() {
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
        tag();
        return accessibilityAction;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollRightAction() {
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
        tag();
        return accessibilityAction;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getContextClickAction() {
        AccessibilityNodeInfo.AccessibilityAction accessibilityAction = AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
        tag();
        return accessibilityAction;
    }
}
