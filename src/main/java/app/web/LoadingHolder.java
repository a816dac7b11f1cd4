/*
 * Configures an X5 TouchWebView once, in the constructor, and then drives its top progress bar.
 * The constructor registers the JavaScript bridge, restores the stored text zoom and applies the
 * page settings from AppConfig. It also styles the bar and wires the page and chrome clients,
 * downloads and long-press menu. The progress and progressAnimator fields are shared with
 * AnimationUpdateListener and AnimationStateListener, which write and read progress as each
 * animation runs.
 */
package app.web;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import app.browser.DownloadStartListener;
import app.browser.PageWebClient;
import app.client.main.widget.TouchWebView;
import app.ui.ImageLongPressListener;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;

import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;

import config.AppConfig;

import util.PixelUtil;

// X5 twin of WebViewController: sets up a TouchWebView, its clients, bridge, downloads,
// image menu and progress bar.
public final class LoadingHolder {
    public final Context context;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final MainActivity activity;
    public WebSettings settings;
    /**
     * Last animated progress, from 0 to 100. AnimationUpdateListener writes it and
     * AnimationStateListener reads it to decide whether to hide the bar.
     */
    public int progress = 0;

    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator progressAnimator;
    public View videoProgressView;

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public LoadingHolder(MainActivity activity, TouchWebView webView, ProgressBar progressBar, Context context) {
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        settings = webView.getSettings();
        // The bridge receives this holder so its calls can reach the holder's context.
        webView.addJavascriptInterface(new X5JsBridge(this), StringDecoder.decodeSegment(MainActivity.decodeText("")));
        // Stored text zoom, as WebViewController keeps it.
        if (AppConfig.prefs == null) {
            // The preferences object is shared through AppConfig, so whichever wrapper runs first
            // opens it and the other reuses it.
            AppConfig.prefs = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        int fontSize = AppConfig.prefs.getInt("", PixelUtil.textZoom);
        // A stored or default zoom below 50 percent is reset to 100 and written back, so 30
        // becomes 100. Values of 50 and above are kept.
        if (fontSize < 50) {
            fontSize = 100;
            AppConfig.prefs.edit().putInt("", fontSize).commit();
        }
        // PixelUtil.textZoom is kept equal to the zoom applied here. It is also the default that
        // the next getInt falls back to.
        PixelUtil.textZoom = fontSize;
        settings.setTextZoom(fontSize);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        // An empty user agent leaves the engine's default in place.
        if (!"".equals(AppConfig.userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // With useDefaultCache false, every load bypasses the cache.
        settings.setCacheMode(AppConfig.useDefaultCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setDatabasePath(context.getDir(StringDecoder.decodeSegment(MainActivity.decodeText("")), Context.MODE_MULTI_PROCESS).getPath());
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        webView.setEnabled(true);
        webView.requestFocus();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(new PageWebClient(1, this));
        webView.setWebChromeClient(new WebChromeHandler(this));
        // The X5 view takes its own listener type: hand each download on to DownloadStartListener.
        final DownloadStartListener downloads = new DownloadStartListener(activity);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition, String mimeType, long length) {
                downloads.onDownloadStart(url, userAgent, disposition, mimeType, length);
            }
        });
        webView.setOnLongClickListener(new ImageLongPressListener(activity, webView));
    }

    /**
     * Animates the bar from start to end over duration milliseconds on a decelerating curve. For
     * example, animateProgress(20, 100, 300) moves fast at first, slows near 100, and the end
     * listener then hides the bar.
     */
    public final void animateProgress(int start, int end, int duration) {
        // The running animation loses its update listeners before it is cancelled, so it cannot
        // push a stale value after the new run starts. Its end listener still fires on cancel.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Built from ints, which AnimationUpdateListener relies on when it casts the animated
        // value.
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new AnimationUpdateListener(0, this));
        progressAnimator.addListener(new AnimationStateListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
