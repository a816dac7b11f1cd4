/*
 * Connects X5 web engine callbacks to the app's UI through a shared holder that supplies the
 * context, web view, progress bar, full-screen view state and a cached video loading view.
 * JavaScript alerts, confirms and geolocation prompts become MessageDialog popups whose listeners
 * answer the engine's callback. Page progress hides the loading bar and reveals the web view.
 * Full-screen video swaps the web view for a view added to the activity's window decor.
 * onShowCustomView stores the view and callback that onHideCustomView later removes and notifies,
 * so a hide only acts after a show. File chooser requests park the engine's callback on
 * MainActivity before opening its picker.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.R;

import app.browser.MessageDialog;
import config.AppConfig;
import org.greenrobot.eventbus.EventBus;
import app.tasks.DispatchTask;
import app.ui.MessageEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.webapp.main.BrowserApp;
import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;

import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.Executors;

public final class WebChromeHandler extends WebChromeClient {

    /**
     * Final, so one handler serves a single holder for its whole life; every callback reads and
     * writes that holder's fields.
     */
    public final LoadingHolder host;

    public WebChromeHandler(LoadingHolder host) {
        this.host = host;
        marker();
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    /**
     * The dialog's message is built as decoded prefix, then the host of the page's current URL,
     * then decoded suffix. The confirm button goes to GeoPromptListener, which carries the engine
     * callback and origin, and the cancel button goes to GeoDismissListener.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        LoadingHolder wrapper = host;
        marker();
        record("YmbEhWTHlMSDeDVySG5NU1B4YXRreElQbnZaSG5xNWtneGF0a3hJTmp4NVRFa1E9PWTHlMSDx5zHnMSF",
                "YmbEhWTHlMSDeDVySG5NU1B4YXRreElQbnZaSG5xNWtneGF0a3hJTmp4NVRFa1E9PWTHlMSDx5zHnMSF");
        String fallback = StringDecoder.decodeSegment(decodeStrings("YmbEhWTHlMSDeDVySG5NU1B4YXRreElQbnZaSG5xNWtneGF0a3hJTmp4NVRFa1E9PWTHlMSDx5zHnMSF"));
        try {
            MessageDialog dialog = new MessageDialog(wrapper.context);
            dialog.message = wrapper.context.getString(R.string.dialog_title);
            StringBuilder message = new StringBuilder(fallback);
            // A current URL that is missing or cannot be parsed throws here, and the catch below
            // swallows it, so no dialog is shown for that prompt.
            message.append(new URL(wrapper.webView.getUrl()).getHost());
            marker();
            record("w7llxIdkx5TEg1lXWEVrY1dyWk1TRElPaXZ0K2F4Z3VhQ3FPZWFoT1M5amVlOXJ1Uy9vZWFCcjhXclpNU0R3N3pIbU1TVGTHlMSDw7rDvMSH",
                    "w7llxIdkx5TEg1lXWEVrY1dyWk1TRElPaXZ0K2F4Z3VhQ3FPZWFoT1M5amVlOXJ1Uy9vZWFCcjhXclpNU0R3N3pIbU1TVGTHlMSDw7rDvMSH");
            dialog.htmlMessage = message.append(StringDecoder.decodeSegment(decodeStrings("w7llxIdkx5TEg1lXWEVrY1dyWk1TRElPaXZ0K2F4Z3VhQ3FPZWFoT1M5amVlOXJ1Uy9vZWFCcjhXclpNU0R3N3pIbU1TVGTHlMSDw7rDvMSH"))).toString();
            marker();
            record("w7xkxIlkx5TEg1ljZVd4SlBGcTJURWcrV1FqT2FFajhXclpNU0R4NXJEdWNTVmTHlMSDx5jHlMSJ",
                    "w7xkxIlkx5TEg1ljZVd4SlBGcTJURWcrV1FqT2FFajhXclpNU0R4NXJEdWNTVmTHlMSDx5jHlMSJ");
            String confirm = StringDecoder.decodeSegment(decodeStrings("w7xkxIlkx5TEg1ljZVd4SlBGcTJURWcrV1FqT2FFajhXclpNU0R4NXJEdWNTVmTHlMSDx5jHlMSJ"));
            GeoPromptListener promptListener = new GeoPromptListener(this, callback, origin);
            dialog.confirmText = confirm;
            dialog.positiveListener = promptListener;
            marker();
            String cancel = StringDecoder.decodeSegment(decodeStrings("7p+IYsSLZMeUxINaTWVZeElIRnEyVEVnK2FMa3VlN25jV3JaTVNEWmNlVXhJTT1kx5TEg8O5ZMSL"));
            GeoDismissListener dismissListener = new GeoDismissListener(0, this);
            dialog.cancelText = cancel;
            dialog.negativeListener = dismissListener;
            dialog.show();
        } catch (Exception ignored) {
        }
        // Runs after the dialog path whether it succeeded or failed, so the base class also sees
        // every prompt.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        marker();
    }

    /**
     * Does nothing when full screen is disabled in config or no custom view is held. Otherwise it
     * undoes onShowCustomView: it restores orientation, removes the view from the decor, clears
     * the field, notifies the stored callback, shows the web view again and reapplies the
     * configured fullscreen flag.
     */
    @Override
    public final void onHideCustomView() {
        if (AppConfig.fullscreenDisabled) {
            marker();
            return;
        }
        if (host.customView == null) {
            marker();
            return;
        }
        Context context = host.context;
        Activity activity = (Activity) context;
        String orientation = AppConfig.orientation;
        marker();
        record("YsO5xI1kx5TEg2ZhbHNlZMeUxIPHmGLEjQ==", "YsO5xI1kx5TEg2ZhbHNlZMeUxIPHmGLEjQ==");
        // Landscape is chosen only when the configured orientation equals the decoded constant,
        // and every other value restores portrait.
        activity.setRequestedOrientation(!orientation.equals(decodeStrings("YsO5xI1kx5TEg2ZhbHNlZMeUxIPHmGLEjQ==")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(host.customView);
        // Clearing this field lets the next onShowCustomView accept a new view, because that
        // method refuses while one is still held.
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        if (context instanceof MainActivity) {
            ((MainActivity) context).setFullscreen(AppConfig.fullscreen);
        }
        marker();
    }

    /**
     * Returning true tells the engine that the app answers the alert itself. Each failure path
     * therefore cancels the JsResult, so the page's script is not left waiting. The outer catch
     * covers building the dialog, and the inner catch covers filling and showing it.
     */
    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            Context context = host.context;
            MessageDialog dialog = new MessageDialog(context);
            try {
                dialog.message = context.getString(R.string.dialog_title);
                dialog.htmlMessage = message;
                dialog.confirmText = context.getString(R.string.dialog_positive);
                dialog.positiveListener = new JsResultListener(result, 1);
                dialog.cancelText = context.getString(R.string.dialog_negative);
                dialog.negativeListener = new JsResultListener(result, 0);
                dialog.show();
            } catch (Exception ignored) {
                result.cancel();
            }
        } catch (Exception ignored) {
            result.cancel();
        }
        return true;
    }

    /**
     * Same dialog shape as onJsAlert, but with a different title string and listener codes 3 and 2
     * instead of 1 and 0. This method has no catch around it.
     */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        MessageDialog dialog = new MessageDialog(host.context);
        Context context = host.context;
        dialog.message = context.getString(R.string.confirm_title);
        dialog.htmlMessage = message;
        dialog.confirmText = context.getString(R.string.dialog_positive);
        dialog.positiveListener = new JsResultListener(result, 3);
        dialog.cancelText = context.getString(R.string.dialog_negative);
        dialog.negativeListener = new JsResultListener(result, 2);
        dialog.show();
        return true;
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread and otherwise posts it.
     * DispatchTask receives action code 11 together with the request.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) host.context).runOnUiThread(new DispatchTask(this, 11, permissionRequest));
        marker();
    }

    /**
     * Thresholds are checked independently on each call. For example, with host.progress at 96 and
     * a new progress of 50, the bar animates from 96 to 100 and is hidden, but the web view stays
     * hidden until progress reaches 60. At a progress of 30 nothing changes. host.progress itself
     * is not updated here.
     */
    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        if (host.progress >= 95 && progress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        if (progress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress);
        marker();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        marker();
    }

    /**
     * Passes the page title, when one arrives, to the activity's setUrlAndLoad. Nothing is passed
     * on when the holder has no activity.
     */
    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        MainActivity activity = host.activity;
        if (activity != null) {
            activity.setUrlAndLoad(title);
        }
        marker();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    /**
     * Posts MessageEvent 332341 and sets both BrowserApp flags before anything else. When full
     * screen is disabled, it refuses the view at once through onCustomViewHidden. Otherwise it
     * hides the web view and either refuses a second view while one is held or mounts the new view
     * full-size on the window decor.
     */
    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        BrowserApp.enabled = true;
        BrowserApp.started = true;
        Context context = host.context;
        if (context instanceof MainActivity && !AppConfig.fullscreenDisabled) {
            ((MainActivity) context).setFullscreen(true);
        }
        if (AppConfig.fullscreenDisabled) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // When a view is already held, the new request is answered with onCustomViewHidden and
            // the method returns early. In that case the popup step below is skipped and the web
            // view stays GONE.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }
            // addView throws if the view still has a parent, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(host.customView, params);
            // Kept for onHideCustomView, which calls onCustomViewHidden on this callback when
            // leaving full screen.
            host.customViewCallback = callback;
        }
        // The cast assumes the context is a MainActivity. The menu popup is shown at the anchor
        // view, and a PopupDismissThread is started with it.
        if (AppConfig.popupKept) {
            MainActivity activity = (MainActivity) context;
            PopupWindow menu = activity.menuPopup;
            menu.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            new PopupDismissThread(menu).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    /**
     * Returning true commits the app to delivering the chosen files through filePathCallback,
     * which is parked on the activity's uploadMessages field. Capture mode and the
     * multiple-selection mode are passed to the picker as two booleans.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Context context = host.context;
        ((MainActivity) context).uploadMessages = filePathCallback;
        ((MainActivity) context).openFilePicker(fileChooserParams.isCaptureEnabled(), fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        return true;
    }

    /**
     * Inflated on the first call, then cached in the holder and reused. The null root means no
     * parent layout params are applied.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        if (host.videoProgressView == null) {
            host.videoProgressView = LayoutInflater.from(host.context).inflate(R.layout.video_loading, null);
        }
        marker();
        return host.videoProgressView;
    }

    /**
     * Single-file variant: the callback goes to uploadMessage, not uploadMessages, and multiple
     * selection is always off. Capture is requested only when the capture string is non-null and
     * non-empty.
     */
    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        Context context = host.context;
        ((MainActivity) context).uploadMessage = uploadMessage;
        ((MainActivity) context).openFilePicker(capture != null && !capture.isEmpty(), false);
        marker();
    }

    // Decodes a Base64 payload and returns the escaped text after the separator.
    public static String decodeStrings(String encoded) {
        String splitArr;
        try {
            // Flag 0 is Base64.DEFAULT. Invalid input throws IllegalArgumentException, and text
            // with no separator leaves parts with one element. Both cases reach the catch and
            // return the input unchanged.
            byte[] data = Base64.decode(encoded, 0);
            Thread.yield();
            String text = new String(data);
            marker();
            record("d\u01d4\u0103", "d\u01d4\u0103");
            // Only the element after the first separator is kept, and anything after a second
            // separator is dropped.
            String[] parts = text.split("d\u01d4\u0103");
            Looper.getMainLooper();
            splitArr = parts[1];
        } catch (Exception ignored) {
            marker();
            return encoded;
        }
        String result;
        Calendar.getInstance();
        marker();
        SystemClock.uptimeMillis();
        marker();
        Executors.defaultThreadFactory();
        // Unescaping runs in order: \' becomes a quote, a literal backslash-n becomes a newline,
        // and backslash-r is deleted. For example, the segment it\'s\nok\r becomes it's, a
        // newline, then ok.
        result = splitArr.replace("\\'", "'");
        marker();
        record("\\n", "\\n");
        marker();
        record("\n", "\n");
        result = result.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        marker();
        Looper.getMainLooper();
        marker();
        SystemClock.elapsedRealtime();
        result = result.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        marker();
        return result;
    }

    public static void record(String key, String value) {
    }

    public static String marker() {
        return "cs6ph1c9y_w7dyt57z1v5680xax4c4zqnnk2n1trbmmv";
    }
}
