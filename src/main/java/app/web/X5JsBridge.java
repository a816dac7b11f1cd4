/*
 * JavaScript interface that LoadingHolder adds to the X5 view, holding that holder as its host.
 * Page scripts call down to start a download task and getSource to report a string. In getSource,
 * a string equal to the first decoded constant sets BrowserApp.enabled to true, one equal to the
 * second sets it to false, and any other leaves it unchanged. decodeText does the decoding.
 */
package app.web;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import com.webapp.main.BrowserApp;
import com.webapp.main.MainActivity;

import java.util.Collections;

public final class X5JsBridge {
    public final LoadingHolder host;

    @JavascriptInterface
    public void down(String url, String filename) {
        Context context = host.context;
        ((MainActivity) context).runOnUiThread(new DownloadTask(context, filename, url, 1));
        marker();
    }

    public X5JsBridge(LoadingHolder host) {
        this.host = host;
        marker();
    }

    @JavascriptInterface
    public void getSource(String html) {
        marker();
        trace("x5bFq8SPZcO5xI90cnVlZcO5xI/DucecxJE=", "x5bFq8SPZcO5xI90cnVlZcO5xI/DucecxJE=");
        String expected = decodeText("x5bFq8SPZcO5xI90cnVlZcO5xI/DucecxJE=");
        if (!expected.equals(html)) {
            marker();
            if (decodeText("ZWbEkWXDucSPZmFsc2Vlw7nEj2FlxJM=").equals(html)) {
                BrowserApp.enabled = expected.equals(html);
            }
        } else {
            BrowserApp.enabled = expected.equals(html);
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String url) {
        marker();
    }

    // Decodes a Base64 payload and returns the escaped text after the separator.
    public static String decodeText(String encoded) {
        String splitArr;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Flag 0 is Base64.DEFAULT. Input that is not valid Base64, or text with no separator
            // (so parts[1] is out of range), reaches the catch and is returned unchanged.
            byte[] data = Base64.decode(encoded, 0);
            Thread.currentThread();
            // Bytes are read with the platform charset, UTF-8 on Android, so the separator must
            // match in that encoding.
            String text = new String(data);
            marker();
            trace("e\u00f9\u010f", "e\u00f9\u010f");
            String[] parts = text.split("e\u00f9\u010f");
            System.nanoTime();
            splitArr = parts[1];
        } catch (Exception ignored) {
            marker();
            return encoded;
        }
        String result;
        marker();
        trace("\\'", "\\'");
        marker();
        trace("'", "'");
        // Escapes are undone in order: \' becomes ', then \n becomes a newline, then \r is
        // removed. For example, the text a\'b\nc becomes a'b, a line break, then c.
        result = splitArr.replace("\\'", "'");
        Thread.yield();
        marker();
        trace("\\n", "\\n");
        marker();
        trace("\n", "\n");
        result = result.replace("\\n", "\n");
        marker();
        Collections.emptyList();
        marker();
        trace("", "");
        result = result.replace("\\r", "");
        Looper.getMainLooper();
        marker();
        return result;
    }

    public static void trace(String key, String value) {
    }

    public static String marker() {
        return "qlqrnltjg47zcac3u4oyj0qil5m_j";
    }
}
