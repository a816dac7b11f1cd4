/*
 * Configures one HorizontalWebView for the app. It wires a BrowserWebClient, a BrowserChromeClient
 * and a JsBridge JavaScript interface to this controller, restores the saved text zoom from shared
 * preferences, and applies fixed WebSettings for JavaScript, storage, caching, zoom and mixed
 * content. Its public fields hold the state those collaborators share with it: context, activity,
 * web view, progress bar, progress value, full-screen custom view and callback, progress animator
 * and cached video loading view. animateProgress keeps at most one progress animation running.
 */
package app.web;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.browser.BrowserWebClient;

import config.AppConfig;

import util.PixelUtil;

import com.webapp.main.BrowserApp;
import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;
import app.client.main.widget.HorizontalWebView;

import java.util.Collections;
import java.util.Locale;

public final class WebViewController {
    public static String blank() {
        return "";
    }

    public final Context context;
    public final HorizontalWebView webView;
    public final ProgressBar progressBar;
    public final MainActivity activity;
    public WebSettings settings;
    public int progress = 0;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ValueAnimator progressAnimator;
    public View videoProgressView;

    /**
     * The activity and the context are taken as separate MainActivity parameters and stored in
     * separate fields. Both clients are built first, but they are attached to the web view only
     * after every setting below is applied.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public WebViewController(MainActivity activity, HorizontalWebView webView, ProgressBar
            progressBar, MainActivity context) {
        WebViewClient webViewClient = new BrowserWebClient(1, this);
        WebChromeClient webChromeClient = new BrowserChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        blank();
        // Exposes jsBridge to page scripts under the name returned by the two decoders.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeSegment(decodeSegment("")));
        settings.setBlockNetworkImage(false);
        Context instance = BrowserApp.instance;
        // Fails fast if the application instance has not been set yet, since the preferences below
        // need it.
        if (instance == null) throw new IllegalStateException();
        int currentFontSize = PixelUtil.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        blank();
        // AppConfig.prefs is created lazily and then shared. Later reads go through the static
        // field, not the local copy.
        if (prefs == null) {
            AppConfig.prefs = instance.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        prefs = AppConfig.prefs;
        blank();
        // Reads the saved zoom, falling back to the current PixelUtil.textZoom when nothing is
        // stored.
        int fontSize = prefs.getInt("", currentFontSize);
        PixelUtil.textZoom = fontSize;
        // A saved zoom below 50 is reset to 100 and written back with a synchronous commit. For
        // example, a saved 30 becomes 100 and is stored as 100, while a saved 120 is kept as is.
        if (fontSize < 50) {
            PixelUtil.textZoom = 100;
            instance = BrowserApp.instance;
            if (instance == null) throw new IllegalStateException();
            fontSize = PixelUtil.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = instance.getSharedPreferences(blank(),
                        Context.MODE_MULTI_PROCESS);
            }
            prefs = AppConfig.prefs;
            prefs.edit().putInt(blank(), fontSize).commit();
        }
        fontSize = PixelUtil.textZoom;
        settings.setTextZoom(fontSize);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String setting = AppConfig.userAgent;
        blank();
        // The agent is overridden only when a non-empty string is configured.
        if (!"".equals(setting)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        // The cache mode is LOAD_DEFAULT when AppConfig asks for default caching, and
        // LOAD_NO_CACHE otherwise.
        int cacheTime = AppConfig.useDefaultCache ? WebSettings.LOAD_DEFAULT :
                WebSettings.LOAD_NO_CACHE;
        webSettings.setCacheMode(cacheTime);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context dbContext = webView.getContext().getApplicationContext();
        blank();
        String databasePath = dbContext.getDir(StringDecoder.decodeSegment(decodeSegment("")), Context.MODE_MULTI_PROCESS).getPath();
        blank();
        ignore("", "");
        webSettings.setDatabasePath(webView.getContext().getDir(StringDecoder.decodeSegment(decodeSegment("")), Context.MODE_MULTI_PROCESS).getPath());
        // HTTPS pages never load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // The range 0 to 100 matches the percentage values the chrome client reports.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        blank();
    }

    public static void ignore(String key, String value) {
    }

    // Decodes a Base64 payload and takes the second part of its split text.
    public static String decodeSegment(String encoded) {
        // A Base64 error or a split that yields fewer than two parts drops to the end of the
        // method, which returns the input unchanged.
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            blank();
            ignore("", "");
            String segment = decoded.split("")[1];
            ViewConfiguration.getPressedStateDuration();
            blank();
            Collections.emptySet();
            blank();
            ViewConfiguration.getLongPressTimeout();
            segment = segment.replace("\\'", "'");
            blank();
            ignore("", "");
            blank();
            Parcel.obtain();
            segment = segment.replace("", "\n");
            Locale.getDefault();
            blank();
            ignore("", "");
            blank();
            Thread.currentThread();
            segment = segment.replace("", "");
            Collections.emptySet();
            blank();
            return segment;
        } catch (Exception ignored) {
            blank();
        }
        return encoded;
    }

    /**
     * Only one animator runs at a time. A running one has its update listeners removed and is then
     * cancelled, so it sends no further values. Its state listener still receives the cancel. For
     * example, animateProgress(96, 100, 100) eases from 96 to 100 over 100 ms with a decelerating
     * curve.
     */
    public final void animateProgress(int start, int end, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new AnimationUpdateListener(0, this));
        progressAnimator.addListener(new AnimationStateListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        blank();
    }
}
