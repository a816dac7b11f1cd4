/*
 * Runs MainActivity's deferred work on the main looper. Message 1 builds the page view and message
 * 0 hides the loading layout. For message 1 it picks the X5 view or the system view from
 * AppConfig.useX5. It then joins two clients of one class into a single WebViewClient: kind 0
 * wraps the activity and kind 1 wraps the view's holder. The built view is stored on the activity
 * and added full size to web_container; any other message code is ignored.
 */
package support;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.browser.BrowserWebClient;
import app.browser.DownloadStartListener;
import app.browser.PageWebClient;
import app.client.main.widget.HorizontalWebView;
import app.client.main.widget.TouchWebView;
import app.shell.R;
import app.ui.LinkLongPressListener;
import app.web.LoadingHolder;
import app.web.WebViewController;

import com.webapp.main.MainActivity;

import config.AppConfig;

// Delayed jobs of MainActivity: 1 creates the page view, 0 (5 s after a page finished)
// hides the loading layout.
public final class ActivityHandler extends Handler {
    /**
     * The activity whose fields and views every message reads and fills in.
     */
    public final MainActivity activity;

    public ActivityHandler(MainActivity activity) {
        // Bound to the main looper, so handleMessage runs on the UI thread wherever the message
        // was sent from, which the view work below needs.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        MainActivity activity = this.activity;
        // Checked before the finishing test, so message 0 still hides the layout while the
        // activity is closing.
        if (message.what == 0) {
            // The layout may not exist yet, and then message 0 does nothing.
            if (activity.loadingLayout != null) {
                activity.loadingLayout.setVisibility(View.GONE);
            }
            return;
        }
        // Besides unknown codes, a message 1 that arrives after the activity has begun finishing
        // builds nothing.
        if (message.what != 1 || activity.isFinishing()) {
            return;
        }
        // Runs first because both holder types below are given activity.progressBar.
        activity.initProgressBar();
        ViewGroup view;
        if (AppConfig.useX5) {
            TouchWebView x5View = new TouchWebView(activity, null);
            LoadingHolder holder = new LoadingHolder(activity, x5View, activity.progressBar, activity);
            // The activity's own client (scripts, link routing, message 0 when a page finishes)
            // joined with the holder's (address field, progress bar, app schemes, certificates).
            final PageWebClient own = new PageWebClient(0, activity);
            final PageWebClient page = new PageWebClient(1, holder);
            x5View.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                public void onPageStarted(com.tencent.smtt.sdk.WebView v, String url, Bitmap icon) {
                    // Page starts go only to the holder's client.
                    page.onPageStarted(v, url, icon);
                }
                public void onPageFinished(com.tencent.smtt.sdk.WebView v, String url) {
                    // The holder's client runs first, then the activity's, on every finished page.
                    page.onPageFinished(v, url);
                    own.onPageFinished(v, url);
                }
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView v, String url) {
                    // The activity's client is asked first, and the holder's client only when it
                    // returns false. The view loads the link itself only when both return false.
                    return own.shouldOverrideUrlLoading(v, url) || page.shouldOverrideUrlLoading(v, url);
                }
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView v, com.tencent.smtt.export.external.interfaces.WebResourceRequest r) {
                    // The request overload reuses the string overload, so both paths route links
                    // the same way.
                    return shouldOverrideUrlLoading(v, r.getUrl().toString());
                }
                public void onReceivedSslError(com.tencent.smtt.sdk.WebView v, com.tencent.smtt.export.external.interfaces.SslErrorHandler h, com.tencent.smtt.export.external.interfaces.SslError e) {
                    // Certificate errors are handled by the holder's client alone.
                    page.onReceivedSslError(v, h, e);
                }
            });
            // This branch sets only x5WebView. The tests check nativeWebView against null to tell
            // which engine was built.
            activity.x5WebView = x5View;
            view = x5View;
        } else {
            HorizontalWebView systemView = new HorizontalWebView(activity, null);
            WebViewController controller = new WebViewController(activity, systemView, activity.progressBar, activity);
            final BrowserWebClient own = new BrowserWebClient(0, activity);
            final BrowserWebClient page = new BrowserWebClient(1, controller);
            systemView.setWebViewClient(new android.webkit.WebViewClient() {
                public void onPageStarted(android.webkit.WebView v, String url, Bitmap icon) {
                    page.onPageStarted(v, url, icon);
                }
                public void onPageFinished(android.webkit.WebView v, String url) {
                    page.onPageFinished(v, url);
                    own.onPageFinished(v, url);
                }
                public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                    return own.shouldOverrideUrlLoading(v, url) || page.shouldOverrideUrlLoading(v, url);
                }
                public void onReceivedSslError(android.webkit.WebView v, android.webkit.SslErrorHandler h, android.net.http.SslError e) {
                    page.onReceivedSslError(v, h, e);
                }
            });
            // Download and long-press listeners are attached only in the system-view branch.
            systemView.setDownloadListener(new DownloadStartListener(activity));
            systemView.setOnLongClickListener(new LinkLongPressListener(activity, systemView));
            activity.nativeWebView = systemView;
            view = systemView;
        }
        // Points at whichever view was built. BackgroundUrlTask loads a fetched URL right away
        // only when this is non-null.
        activity.currentView = view;
        ((ViewGroup) activity.findViewById(R.id.web_container)).addView(view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Called for both engines, after the view is in the layout.
        activity.configureX5Extension();
        // With the launch page disabled, the start URL is built as soon as the view exists.
        if (!AppConfig.launchPageEnabled) {
            activity.buildStartUrl();
        }
    }
}
