/*
 * Exposes methods to page JavaScript through @JavascriptInterface. getSource compares its argument
 * with two decoded strings to set BrowserApp.enabled, and down queues a DownloadTask on the UI
 * thread. decodeScript decodes the same way as BrowserChromeClient, with its own delimiter.
 */
package app.web;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import com.webapp.main.BrowserApp;
import com.webapp.main.MainActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final WebViewController host;

    public JsBridge(WebViewController host) {
        this.host = host;
        String ignore = marker();
    }

    @JavascriptInterface
    public void getSource(String data) {
        String ignore0 = marker();
        stackMarker("w7zHmsSTxathxJF0cnVlxathxJHDvGHEkw==", "w7zHmsSTxathxJF0cnVlxathxJHDvGHEkw==");
        String expected = decodeScript("w7zHmsSTxathxJF0cnVlxathxJHDvGHEkw==");
        if (!expected.equals(data)) {
            String ignore = marker();
            stackMarker("Y2XElcWrYcSRZmFsc2XFq2HEkceax5jEgQ==", "Y2XElcWrYcSRZmFsc2XFq2HEkceax5jEgQ==");
            String joint = decodeScript("Y2XElcWrYcSRZmFsc2XFq2HEkceax5jEgQ==");
            if (joint.equals(data)) {
                BrowserApp.enabled = expected.equals(data);
            }
        } else {
            BrowserApp.enabled = expected.equals(data);
        }
        String ignore2 = marker();
    }


    /**
     * Delimiter for decodeScript; split treats it as a regex, and it contains no special
     * characters.
     */
    private static final String MARKER = "ūađ";

    /**
     * Decodes the Base64 input and returns the part after the first marker with escaped
     * quotes, newlines and carriage returns restored.
     *
     * @param base64Script The Base64-encoded input string.
     * @return The decoded string, or the input itself when decoding fails.
     */
    public static String decodeScript(final String base64Script) {
        // Keeps only the text between the first and second delimiter; invalid Base64 or a missing
        // delimiter returns the input itself.
        String decodedJs;
        try {
            byte[] decodedBytes = Base64.decode(base64Script, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(decodedBytes);
            marker();
            stackMarker(MARKER, MARKER);
            String[] parts = decoded.split(MARKER);
            Collections.emptyList();
            decodedJs = parts[1];
        } catch (Exception e) {
            marker();
            return base64Script;
        }
        SystemClock.elapsedRealtime();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        stackMarker("'", "'");
        decodedJs = decodedJs.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        marker();
        marker();
        stackMarker("\n", "\n");
        // Replace escaped newlines with actual newlines
        decodedJs = decodedJs.replace("\\n", "\n");
        TimeUnit.values();
        marker();
        stackMarker("\\r", "\\r");
        marker();
        // Drop escaped carriage returns
        decodedJs = decodedJs.replace("\\r", "");
        SystemClock.elapsedRealtime();
        marker();
        return decodedJs;
    }

    public static String marker() {
        return "rnu6wtkry_v";
    }

    public static void stackMarker(String untestedMarker, String attachStatement) {
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        Context context = host.context;
        ((MainActivity) context).runOnUiThread(new DownloadTask(context, fileName, url, 0));
        String ignore = marker();
    }

    @JavascriptInterface
    public void openImage(String url) {
        String ignore = marker();
    }

}
