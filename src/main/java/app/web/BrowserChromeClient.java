/*
 * Connects WebView events to the shared WebViewController and its hosting MainActivity. Load
 * progress hides the progress bar and then reveals the web view, and each page title is passed to
 * the activity's setUrlAndLoad. JavaScript alerts and confirms are shown through MessageDialog,
 * whose buttons finish the page's JsResult through JsResultHandler. File choosers hand their
 * callback to the activity. Full-screen video is added to the window in onShowCustomView and taken
 * down in onHideCustomView, and the two share owner.customView and owner.customViewCallback, so a
 * hide only acts after a matching show.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.shell.R;

import org.greenrobot.eventbus.EventBus;

import config.AppConfig;

import com.webapp.main.BrowserApp;
import com.webapp.main.MainActivity;

import app.browser.MessageDialog;

import app.ui.MessageEvent;

import java.util.Collections;

import app.tasks.DispatchTask;

/**
 * Holds no mutable state of its own; every view and flag it changes lives on owner, the activity,
 * or the AppConfig and BrowserApp statics.
 */
public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Requested when leaving full-screen video if AppConfig.orientation matches the decoded value
     * in onHideCustomView; 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    public static final int DEFAULT_ORIENTATION = 0;

    /**
     * Shared controller whose context, webView, progress bar, progress value and custom-view
     * fields this client reads and writes.
     */
    public final WebViewController owner;

    public BrowserChromeClient(WebViewController owner) {
        this.owner = owner;
        String ignore = marker();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                  Message resultMsg) {
        // The default WebChromeClient implementation returns false, so no new window is created
        // for the page.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        String ignore = marker();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        String ignore = marker();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once and cached on owner, so every later request returns the same view; the
        // null root leaves it unattached for WebView to place.
        if (owner.videoProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(owner.context);
            owner.videoProgressView = inflater.inflate(R.layout.video_loading, null);
        }
        return owner.videoProgressView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Once the stored progress is 95 or more and a load passes 40, the bar is animated to 100;
        // for example, a stored progress of 96 and a callback of 50 gives animateProgress(96, 100,
        // 100).
        int progress = owner.progress;
        if (progress >= 95 && newProgress >= 40) {
            owner.animateProgress(progress, 100, 100);
        }
        // The visibility check stops repeated setVisibility calls on every later progress
        // callback.
        if (newProgress >= 40 && owner.progressBar.getVisibility() == View.VISIBLE) {
            owner.progressBar.setVisibility(View.GONE);
        }
        // The page stays hidden until 60, so a callback of 55 hides the bar while the web view is
        // still invisible.
        if (newProgress >= 60 && owner.webView.getVisibility() != View.VISIBLE) {
            owner.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        String ignore = marker();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The activity may be null, in which case the title is dropped.
        MainActivity activity = owner.activity;
        if (activity != null) {
            activity.setUrlAndLoad(title);
        }
        String ignore = marker();
    }

    /**
     * Split delimiter for decodeScript; as a regex it has no special characters, so it matches
     * literally.
     */
    private static final String MESSAGE_MARKER = "c\u01DC\u010D";

    /**
     * Decodes the Base64 input and returns the part after the first {@link #MESSAGE_MARKER}
     * with escaped quotes, newlines and carriage returns restored, or the input itself
     * when decoding fails.
     */
    public static String decodeScript(final String rawMessage) {
        // Invalid Base64 throws IllegalArgumentException, and input without the marker leaves
        // split with one element so index 1 throws; both cases return the input unchanged.
        String script;
        try {
            SystemClock.elapsedRealtime();
            byte[] rawBytes = Base64.decode(rawMessage, Base64.DEFAULT);
            Thread.currentThread();
            String decoded = new String(rawBytes);
            marker();
            // Only the text between the first and second marker is kept, since split discards
            // everything after a second occurrence.
            script = decoded.split(MESSAGE_MARKER)[1];
        } catch (Exception e) {
            marker();
            return rawMessage;
        }
        Collections.emptyList();
        marker();
        Collections.emptyList();
        marker();
        stackMarker("'", "'");
        // Escaped single quotes are restored before the newline step; the order does not interact,
        // since neither replacement creates the other's pattern.
        String unescaped = script.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        Resources.getSystem();
        marker();
        System.currentTimeMillis();
        unescaped = unescaped.replace("\\n", "\n");
        marker();
        Runtime.getRuntime();
        marker();
        System.currentTimeMillis();
        // Escaped carriage-return sequences are deleted rather than turned into real carriage
        // returns.
        unescaped = unescaped.replace("\\r", "");
        Collections.emptySet();
        marker();
        return unescaped;
    }

    public static String marker() {
        return "elnc24ia065eiv0oh0";
    }

    public static void stackMarker(String pair1, String pair2) {
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
        try {
            MessageDialog dialog = new MessageDialog(owner.context);

            Context context = this.owner.context;
            dialog.message = context.getString(R.string.js_alert_title);
            dialog.htmlMessage = message;
            dialog.cancelText = context.getString(R.string.dialog_negative);
            dialog.negativeListener = new JsResultHandler(result, 1);
            dialog.confirmText = context.getString(R.string.dialog_positive);
            dialog.positiveListener = new JsResultHandler(result, 0);
            dialog.show();
        } catch (Exception ignore) {
            // Cancelling when the dialog cannot be built keeps the page from waiting on an alert
            // that never appears.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        MessageDialog dialog = new MessageDialog(owner.context);
        Context context = owner.context;
        dialog.message = context.getString(R.string.js_confirm_title);
        dialog.htmlMessage = message;
        dialog.cancelText = context.getString(R.string.dialog_negative);
        dialog.negativeListener = new JsResultHandler(result, 3);
        dialog.confirmText = context.getString(R.string.dialog_positive);
        dialog.positiveListener = new JsResultHandler(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Casts owner.context to MainActivity; the stored callback lets the activity return the
        // picked files later, and capture and multi-select modes are passed on.
        MainActivity activity = (MainActivity) owner.context;
        activity.filePathCallback = filePathCallback;
        activity.openFilePicker(fileChooserParams.isCaptureEnabled(), fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        return true;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Subscribers on the default EventBus are notified before any view is changed.
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);

        BrowserApp.enabled = true;
        BrowserApp.started = true;

        Context context = owner.context;
        // Full screen is only entered when the configuration allows it.
        if (context instanceof MainActivity && !AppConfig.fullscreenDisabled) {
            MainActivity activity = (MainActivity) context;
            activity.setFullscreen(true);
        }

        if (AppConfig.fullscreenDisabled) {
            // Calling onCustomViewHidden at once declines full-screen playback and leaves the web
            // view visible.
            callback.onCustomViewHidden();
        } else {
            WebView webView = owner.webView;
            webView.setVisibility(View.GONE);
            // A second show while one is active dismisses the new view and returns early, which
            // also skips the popup step below; the web view stays hidden.
            if (owner.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                String ignore = marker();
                return;
            }

            // A view may have only one parent, and addView throws IllegalStateException otherwise.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view fills the whole decor view; storing it with its callback is what lets
            // onHideCustomView remove it and notify WebView.
            owner.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(
                    owner.customView, params);
            owner.customViewCallback = callback;
        }

        // Shows the activity's menu popup at the anchor and starts a PopupDismissThread holding
        // it; context is cast to MainActivity without a type check.
        if (AppConfig.popupKept) {
            MainActivity activity = (MainActivity) context;
            PopupWindow pop = activity.menuPopup;
            pop.showAsDropDown(activity.findViewById(R.id.popup_anchor));
            PopupDismissThread dismisser = new PopupDismissThread(pop);
            dismisser.start();
        }

        super.onShowCustomView(view, callback);
        String ignore = marker();
    }

    /**
     * The request is handed unchanged to DispatchTask with code 10, run on the activity's UI
     * thread, which decides whether to grant it.
     */
    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) owner.context).runOnUiThread(new DispatchTask(this, 10, permissionRequest));

        String ignore = marker();
    }

    @Override
    public void onHideCustomView() {
        // Mirrors onShowCustomView, which adds no view when full screen is disabled.
        if (AppConfig.fullscreenDisabled) {
            String ignore = marker();
            return;
        }

        // A hide with no active custom view, such as a repeated one, returns without touching
        // orientation.
        if (owner.customView == null) {
            String ignore2 = marker();
            return;
        }

        Context context = owner.context;
        Activity activity = (Activity) context;

        // AppConfig.orientation must not be null; equal to the decoded value selects
        // DEFAULT_ORIENTATION, and any other value selects portrait.
        String orientation = AppConfig.orientation;
        marker();
        stackMarker("xatjxI9jx5zEjWZhbHNlY8ecxI3HlsO5xI8=", "xatjxI9jx5zEjWZhbHNlY8ecxI3HlsO5xI8=");
        int targetOrientation = DEFAULT_ORIENTATION;
        if (!orientation.equals(decodeScript("xatjxI9jx5zEjWZhbHNlY8ecxI3HlsO5xI8="))) {
            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(targetOrientation);

        // The field is cleared before the callback runs, so a nested onHideCustomView sees null
        // and returns; customViewCallback is set together with customView and is expected to be
        // non-null.
        owner.customView.setVisibility(View.GONE);

        ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(owner.customView);
        owner.customView = null;
        owner.customViewCallback.onCustomViewHidden();
        owner.webView.setVisibility(View.VISIBLE);

        if (context instanceof MainActivity) {
            MainActivity main = (MainActivity) context;
            // Restores the full-screen state kept in AppConfig.fullscreen rather than forcing it
            // off.
            main.setFullscreen(AppConfig.fullscreen);
        }

        String ignore = marker();
    }
}
