/*
 * Turns each browser control's click into one action on the shared MainActivity, chosen by the
 * route id fixed when the listener is built. The actions change layout visibility, button state,
 * orientation, web history, permissions, the camera scanner, sharing and stored settings, and they
 * read and write the activity's fields directly. Where the active view matters, a currentView that
 * is a BaseWebView selects x5WebView, and any other view selects nativeWebView. The static decode
 * helper turns encoded constants into the text used for permissions, preference names and URLs.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;
import app.client.main.scan.activity.CameraActivity;
import app.client.main.web.BaseWebView;

import app.compat.CompatUtils;

import config.AppConfig;

import java.util.Calendar;
import java.util.Hashtable;

import session.SessionHolder;

import app.ui.PrefStore;

import webapp.res.R;

// Click handler for the browser controls; the route id picks the action.
public final class NavClickListener implements View.OnClickListener {
    /**
     * Set at construction and never changed, so each control needs its own listener instance; any
     * value outside 0 to 13 falls to the default branch.
     */
    public final int routeId;
    /**
     * Target of every action; onClick reads and writes its views and fields directly, so they must
     * be set up before any click arrives.
     */
    public final MainActivity activity;

    public NavClickListener(MainActivity activity, int routeId) {
        this.routeId = routeId;
        this.activity = activity;
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if it can't be decoded.
    public static String decode(String string) {
        String payload;
        try {
            SystemClock.elapsedRealtime();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the argument as it was given.
            byte[] bytes = Base64.decode(string, 0);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            tag();
            Resources.getSystem();
            String[] parts = decoded.split("");
            Looper.getMainLooper();
            // Throws ArrayIndexOutOfBoundsException when the split yields fewer than two parts;
            // that is caught too, and the original text is returned.
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return string;
        }
        tag();
        touch("\\'", "\\'");
        tag();
        touch("'", "'");
        // The replacements run in a fixed order, escaped quotes first, then line breaks, then the
        // last one, each working on the previous step's output.
        String quotesDecoded = payload.replace("\\'", "'");
        Runtime.getRuntime();
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        touch("\n", "\n");
        String newlinesDecoded = quotesDecoded.replace("", "\n");
        SystemClock.uptimeMillis();
        tag();
        touch("", "");
        tag();
        touch("", "");
        String result = newlinesDecoded.replace("", "");
        Calendar.getInstance();
        tag();
        return result;
    }

    public static String tag() {
        return "";
    }

    public static void touch(String first, String second) {}

    @Override
    public final void onClick(View view) {
        switch (routeId) {
            case 0:
                {
                    activity.offlineLayout.setVisibility(View.GONE);
                    return;
                }
            // Routes 1 and 2 both enable the left button, disable the middle one and stop the
            // session; only route 1 also hides the toolbar.
            case 1:
                {
                    activity.leftButton.setEnabled(true);
                    activity.middleButton.setEnabled(false);
                    SessionHolder.stop();
                    activity.toolbar.setVisibility(View.GONE);
                    return;
                }
            case 2:
                {
                    activity.leftButton.setEnabled(true);
                    activity.middleButton.setEnabled(false);
                    SessionHolder.stop();
                    return;
                }
            case 3:
                {
                    // Routes 3 and 6 are the landscape and portrait pair; each requests a fixed
                    // orientation that stays until another request replaces it.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                }
            case 4:
                {
                    // A null currentView does nothing: instanceof is false for null, and the else
                    // branch checks for null before it touches nativeWebView. canGoBack guards
                    // goBack, so an empty history is a no-op.
                    ViewGroup currentView = activity.currentView;
                    if (currentView instanceof BaseWebView) {
                        if (currentView != null && activity.x5WebView.canGoBack()) {
                            activity.x5WebView.goBack();
                        }
                    } else if (currentView != null && activity.nativeWebView.canGoBack()) {
                        activity.nativeWebView.goBack();
                    }
                    return;
                }
            case 5:
                {
                    ViewGroup currentView = activity.currentView;
                    if (currentView instanceof BaseWebView) {
                        if (currentView != null && activity.x5WebView.canGoForward()) {
                            activity.x5WebView.goForward();
                        }
                    } else if (currentView != null && activity.nativeWebView.canGoForward()) {
                        activity.nativeWebView.goForward();
                    }
                    return;
                }
            case 6:
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
            case 7:
                {
                    // Unlike routes 4 and 5 there is no null check here, so a null currentView
                    // reloads nativeWebView.
                    if (activity.currentView instanceof BaseWebView) {
                        activity.x5WebView.reload();
                    } else {
                        activity.nativeWebView.reload();
                    }
                    return;
                }
            case 8:
                {
                    // Reloads the home page from baseUrl only once a view exists.
                    if (activity.currentView != null) {
                        activity.loadUrl(activity.baseUrl);
                    }
                    return;
                }
            case 9:
                {
                    activity.showOptionsDialog();
                    return;
                }
            case 10:
                {
                    touch("",
                            "");
                    // Builds a one-element permission array from a decoded constant.
                    String[] permissions = {StringDecoder.decodeSegment(decode(""))};
                    // Runtime permission requests exist only from API 23; below that, grants are
                    // made at install time. The request is asynchronous, so the camera probe below
                    // runs before the user answers.
                    if (Build.VERSION.SDK_INT >= 23 && !AppConfig.hasPermissions(activity, permissions) && activity != null && !AppConfig.hasPermissions(activity, permissions)) {
                        CompatUtils.requestPermissions(activity, permissions);
                    }
                    // Probe the camera once before opening the scanner.
                    boolean cameraAvailable = true;
                    Camera camera = null;
                    try {
                        // Camera.open takes the first back-facing camera. It throws if the camera
                        // is busy or access is denied, and it returns null if the device has none;
                        // in that case cameraAvailable stays true and the scanner still starts.
                        camera = Camera.open();
                    } catch (Exception e) {
                        cameraAvailable = false;
                    }
                    if (cameraAvailable && camera != null) {
                        // Releasing at once frees the camera for CameraActivity, since only one
                        // client can hold it at a time.
                        camera.release();
                    }
                    if (cameraAvailable) {
                        activity.startActivity(new Intent(activity, CameraActivity.class));
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.camera_open_failed), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            case 11:
                {
                    // Hands the share text from resources to ShareChoiceListener, with the
                    // activity as the context.
                    ShareChoiceListener.share(activity, activity.getString(R.string.share_text));
                    return;
                }
            case 12:
                {
                    activity.overlayLayout.setVisibility(View.GONE);
                    // The pair goes into the in-memory PrefStore table and into a private
                    // SharedPreferences file; commit writes synchronously, so the file is updated
                    // before buildStartUrl runs.
                    Hashtable values = PrefStore.values;
                    tag();
                    String key = StringDecoder.decodeSegment(decode(""));
                    tag();
                    String value = decode("");
                    // Hashtable rejects a null key or value with a NullPointerException.
                    values.put(key, value);
                    tag();
                    SharedPreferences.Editor editor = activity.getSharedPreferences(StringDecoder.decodeSegment(decode("")),
                            Context.MODE_PRIVATE).edit();
                    editor.putString(key, value);
                    editor.commit();
                    activity.buildStartUrl();
                    return;
                }
            case 13:
                {
                    // Route 13 and the default branch do the same thing: show the offline layout
                    // and load a decoded URL into activity.webView, a field separate from
                    // x5WebView and nativeWebView.
                    activity.offlineLayout.setVisibility(View.VISIBLE);
                    WebView webView = activity.webView;
                    touch("",
                            "");
                    webView.loadUrl(StringDecoder.decodeSegment(decode("")));
                    return;
                }
            default:
                {
                    activity.offlineLayout.setVisibility(View.VISIBLE);
                    WebView webView = activity.webView;
                    touch("",
                            "");
                    webView.loadUrl(StringDecoder.decodeSegment(decode("")));
                    return;
                }
        }
    }
}
