package app.browser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.webapp.main.BrowserApp;
import com.webapp.main.WebViewActivity;

// Script interface of WebViewActivity's page: the same calls as the main window's bridges.
public final class JsBridge {
    public final WebViewActivity activity;

    public JsBridge(WebViewActivity activity) {
        this.activity = activity;
    }

    // Media state reported by the page, with the same values app.web.JsBridge accepts.
    @JavascriptInterface
    public void getSource(String data) {
        String expected = app.web.JsBridge.decodeScript("w7zHmsSTxathxJF0cnVlxathxJHDvGHEkw==");
        if (expected.equals(data)) {
            BrowserApp.enabled = true;
        } else if (app.web.JsBridge.decodeScript("Y2XElcWrYcSRZmFsc2XFq2HEkceax5jEgQ==").equals(data)) {
            BrowserApp.enabled = false;
        }
    }

    // This window has no download handling: the URL goes to an app that can open it.
    @JavascriptInterface
    public void down(final String url, String fileName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }
}
