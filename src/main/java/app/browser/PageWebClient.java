/*
 * Handles the page lifecycle and navigation callbacks of a Tencent WebView in two roles chosen by
 * mode. With mode 0 the target is a MainActivity showing the main page; in most other branches the
 * target is cast to a LoadingHolder that owns a progress bar, a web view and a context. Each
 * callback switches on mode, so the target's type must match the mode given to the constructor, or
 * a ClassCastException is thrown. In mode 0, finished pages get theme color sampling, a delayed
 * handler message, nav button updates and injected scripts, and links are split between the app,
 * the external browser and intent handling. In the holder role, navigation resets and animates the
 * progress bar, and app schemes are sent to the system as an Intent.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;

import app.web.LoadingHolder;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import util.PixelUtil;
import config.AppConfig;

/**
 * One instance serves one web view; mode and target are fixed at construction and read by every
 * callback.
 */
public final class PageWebClient extends WebViewClient {
    /**
     * Either a MainActivity (mode 0) or a LoadingHolder (other modes); each callback casts it
     * without a type check.
     */
    public final Object target;
    /**
     * Selects the branch in each callback: 0 for the main activity page, 1 and others for the
     * holder-backed view.
     */
    public final int mode;

    public PageWebClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        blank();
    }

    public static void consume(String first, String second) {}

    public static String blank() {
        return "";
    }

    // Decodes a Base64 payload and unescapes quotes and line breaks; returns the input unchanged on failure.
    public static String decodeText(String encoded) {
        String text;
        try {
            SystemClock.uptimeMillis();
            // Flag 0 is Base64.DEFAULT; an invalid payload throws IllegalArgumentException, which
            // the catch below turns into returning the input.
            byte[] decoded = Base64.decode(encoded, 0);
            Thread.yield();
            String raw = new String(decoded);
            blank();
            consume("", "");
            String[] parts = raw.split("");
            TimeUnit.values();
            text = parts[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }
        System.nanoTime();
        blank();
        consume("\\'", "\\'");
        blank();
        consume("'", "'");
        // Escaped single quotes are turned back into plain quotes before the later replacements
        // run.
        String unquoted = text.replace("\\'", "'");
        blank();
        ViewConfiguration.getLongPressTimeout();
        blank();
        consume("\n", "\n");
        String withBreaks = unquoted.replace("", "\n");
        Calendar.getInstance();
        blank();
        blank();
        String result = withBreaks.replace("", "");
        Executors.defaultThreadFactory();
        blank();
        return result;
    }

    /**
     * In mode 1 the started URL is passed to the holder's activity, if it has one, instead of
     * calling the superclass; all other modes defer to the superclass.
     */
    @Override
    public final void onPageStarted(WebView wv, String url, Bitmap bm) {
        switch (this.mode) {
            case 1: {
                LoadingHolder holder = (LoadingHolder)this.target;
                MainActivity act = holder.activity;
                if (act != null) {
                    act.setUrlAndLoad(url);
                }
                blank();
                return;
            }
            default: {
                super.onPageStarted(wv, url, bm);
                blank();
                return;
            }
        }
    }

    /**
     * Mode 0 styles the main page and injects scripts after the load; other modes swap the
     * holder's progress bar for its web view.
     */
    @Override
    public final void onPageFinished(WebView wv, String url) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity)this.target;
                super.onPageFinished(wv, url);
                String themeColor = AppConfig.themeColor;
                blank();
                // The color is sampled from the page only when no theme color is configured;
                // getPixel throws IllegalArgumentException if the cached bitmap is narrower than
                // 101 or shorter than 4 pixels.
                if ("".equals(themeColor)) {
                    Bitmap bmp = wv.getDrawingCache();
                    if (bmp != null) {
                        int pixel = bmp.getPixel(100, 3);
                        PixelUtil.applyPixel(activity, pixel);
                    }
                }
                // Message 0 reaches the activity's delayHandler five seconds after every finished
                // load, including each redirect that finishes.
                activity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so parseInt gives the same
                // number as SDK_INT, for example 16.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    activity.updateNavButtons();
                }
                // The configured script runs first, then the built-in one unless skipDefaultScript
                // is set, then the combined script built below.
                if (!"".equals(AppConfig.customScript)) {
                    activity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    WebView defaultPage = activity.x5WebView;
                    blank();
                    consume("", "");
                    defaultPage.evaluateJavascript(StringDecoder.decodeSegment(decodeText("")), null);
                }
                WebView page = activity.x5WebView;
                blank();
                consume("", "");
                String head = StringDecoder.decodeSegment(decodeText(""));
                StringBuilder builder = new StringBuilder(head);
                String extraScript = "";
                if (AppConfig.includeExtraScript) {
                    blank();
                    consume("", "");
                    extraScript = StringDecoder.decodeSegment(decodeText(""));
                }
                // append returns the same builder, so combined and builder are one object and
                // toString below includes head, the optional extra part and tail in that order.
                StringBuilder combined = builder.append(extraScript);
                blank();
                String tail = StringDecoder.decodeSegment(decodeText(""));
                combined.append(tail);
                String script = builder.toString();
                page.evaluateJavascript(script, null);
                blank();
                return;
            }
            default: {
                // The holder's loading indicator is hidden and its web view shown before the
                // activity is told about the page.
                LoadingHolder holder = (LoadingHolder)this.target;
                holder.progressBar.setVisibility(View.GONE);
                holder.webView.setVisibility(View.VISIBLE);
                MainActivity activity = holder.activity;
                if (activity != null) {
                    String title = wv.getTitle();
                    // The page title, not the URL, is what the activity receives here.
                    activity.setUrlAndLoad(title);
                }
                super.onPageFinished(wv, url);
                blank();
                return;
            }
        }
    }

    /**
     * Returning null in mode 1 lets the WebView fetch every resource itself; other modes use the
     * superclass answer.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView wv, String url) {
        switch (this.mode) {
            default: {
                WebResourceResponse resp = super.shouldInterceptRequest(wv, url);
                blank();
                return resp;
            }
            case 1: {
                blank();
                return null;
            }
        }
    }

    /**
     * Mode 1 reduces the request to its URL string so both overloads apply one rule set; other
     * modes use the superclass.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView wv, WebResourceRequest request) {
        switch (this.mode) {
            default: {
                return super.shouldOverrideUrlLoading(wv, request);
            }
            case 1: {
                Uri uri = request.getUrl();
                String urlStr = uri.toString();
                return this.shouldOverrideUrlLoading(wv, urlStr);
            }
        }
    }

    /**
     * Returns true when the app has handled the URL itself and false when the WebView should load
     * it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView wv, String url) {
        switch (this.mode) {
            case 0: {
                boolean handled = true;
                MainActivity activity = (MainActivity)this.target;
                // URLs without a known prefix go to openIntentUri and are consumed; those with one
                // are checked against the keyword list.
                boolean isHttp = MainActivity.hasKnownPrefix(activity, url.toLowerCase());
                if (isHttp) {
                    String keywords = AppConfig.inAppUrlKeywords;
                    blank();
                    consume("", "");
                    // An empty keyword list keeps every known-prefix URL in the app.
                    if (!keywords.equals("")) {
                        String keywordList = AppConfig.inAppUrlKeywords;
                        blank();
                        consume(",", ",");
                        String[] keywordParts = keywordList.split(",");
                        boolean found = false;
                        int len = keywordParts.length;
                        for (int i = 0; i < len; ++i) {
                            String keyword = keywordParts[i];
                            boolean matches = url.toLowerCase().contains(keyword.toLowerCase());
                            if (matches) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            MainActivity owner = activity.activityRef;
                            MainActivity.openInBrowser(owner, url);
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                } else {
                    MainActivity.openIntentUri(activity, url);
                }
                return handled;
            }
            default: {
                LoadingHolder holder = (LoadingHolder)this.target;
                // Breaking out of this block means the URL loads in the page; returning inside it
                // means the WebView must not load it.
                loadInPage: {
                    Uri uri;
                    boolean isFirstScheme;
                    try {
                        blank();
                        consume("", "");
                        if (url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                            break loadInPage;
                        }
                        blank();
                        if (url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                            break loadInPage;
                        }
                        blank();
                        consume("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        // A URL that fails to parse, or parses without a scheme, falls back to
                        // loading in the page through the catch or the check below.
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        blank();
                        isFirstScheme = url.startsWith(StringDecoder.decodeSegment(decodeText("")));
                    } catch (Exception e) {
                        break loadInPage;
                    }
                    blank();
                    consume("", "");
                    // Decoded before the second try so that a failure here escapes the method
                    // instead of being swallowed by the catch below.
                    String lastScheme = StringDecoder.decodeSegment(decodeText(""));
                    try {
                        // Known app schemes are handed to the system; any other scheme is swallowed.
                        if (!isFirstScheme) {
                            blank();
                            consume("", "");
                            if (!url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                                blank();
                                consume("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    consume("", "");
                                    if (!url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                                        blank();
                                        if (!url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                                            blank();
                                            if (!url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                                                blank();
                                                if (!url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                                                    blank();
                                                    consume("", "");
                                                    if (!url.startsWith(StringDecoder.decodeSegment(decodeText("")))
                                                            && !url.startsWith(lastScheme)) {
                                                        blank();
                                                        if (!url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        blank();
                        String action = StringDecoder.decodeSegment(decodeText(""));
                        // The Intent pairs the decoded action with the parsed URI; uri is always
                        // assigned, since every path reaching here passed the parse.
                        Intent intent = new Intent(action, uri);
                        holder.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // no app takes the scheme: the page stays as it is
                        return true;
                    }
                }
                // Progress restarts from zero and is animated with arguments 0, 95 and 400 while
                // the page loads; false lets the WebView load the URL.
                holder.progress = 0;
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    /**
     * Both branches defer to the superclass, so mode has no effect on resource loads.
     */
    @Override
    public final void onLoadResource(WebView wv, String url) {
        switch (this.mode) {
            default: {
                super.onLoadResource(wv, url);
                blank();
                return;
            }
            case 1: {
                super.onLoadResource(wv, url);
                blank();
                return;
            }
        }
    }

    /**
     * In mode 1 any certificate error cancels the load; other modes leave the decision to the
     * superclass.
     */
    @Override
    public final void onReceivedSslError(WebView wv, SslErrorHandler handler, SslError error) {
        switch (this.mode) {
            default: {
                super.onReceivedSslError(wv, handler, error);
                blank();
                return;
            }
            case 1: {
                handler.cancel();
                blank();
                return;
            }
        }
    }

    /**
     * Load errors get the superclass handling in every mode.
     */
    @Override
    public final void onReceivedError(WebView wv, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            default: {
                super.onReceivedError(wv, errorCode, description, failingUrl);
                blank();
                return;
            }
            case 1: {
                super.onReceivedError(wv, errorCode, description, failingUrl);
                blank();
                return;
            }
        }
    }
}
