/*
 * Turns WebView download requests into tasks for the shared Dispatcher. It also carries a helper
 * that Base64-decodes text, keeps the piece after a separator, and unfolds escaped quotes and line
 * breaks. onDownloadStart passes on only the URL; the other download details are dropped.
 */
package app.browser;

import android.os.SystemClock;
import android.util.Base64;
import android.webkit.DownloadListener;

import com.webapp.main.MainActivity;
import app.ui.Dispatcher;
import app.tasks.DispatchTask;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivity owner;

    public DownloadStartListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Each download start becomes one DispatchTask built from this listener, the fixed code 9
        // and the URL. The user agent, content disposition, MIME type and length are not used.
        Dispatcher.getInstance().submit(new DispatchTask(
                this,
                9,
                url
        ));
    }

    // Base64-decodes the text and returns the part after the separator with escapes unfolded;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String originText) {
        String result;
        try {
            Runtime.getRuntime();
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, which
            // the catch below turns into returning the input unchanged.
            byte[] decodeByte = Base64.decode(originText, Base64.DEFAULT);
            Runtime.getRuntime();
            result = new String(decodeByte);
            getKey();
            String des = "\ue7c8a\u010b";
            encodeText(des, "\ue7c8a\u010b");
            // split takes a regular expression. With no separator in the decoded text the array
            // has one element, so split[1] throws and the input comes back unchanged. With two
            // separators, only the text between the first and second is kept.
            String[] split = result.split("\ue7c8a\u010b");
            System.nanoTime();
            result = split[1];
        } catch (Exception ignored) {
            getKey();
            return originText;
        }
        System.nanoTime();
        getKey();
        String tag1 = "\\'";
        encodeText(tag1, tag1);
        getKey();
        String newStr1 = "'";
        // Escapes are unfolded in a fixed order: backslash-quote becomes a quote, backslash-n
        // becomes a newline, then backslash-r is removed. For example, a kept piece it\'s\r\n ends
        // as it's followed by one newline.
        result = result.replace(tag1, newStr1);
        Locale.getDefault();
        String tag2 = "\\n";
        getKey();
        encodeText(tag2, tag2);
        String newStr2 = "\n";
        getKey();
        SystemClock.elapsedRealtime();
        result = result.replace(tag2, newStr2);
        TimeUnit.values();
        getKey();
        Collections.emptySet();
        getKey();
        String tag3 = "\\r";
        String newStr3 = "";
        encodeText(newStr3, newStr3);
        result = result.replace(tag3, newStr3);
        TimeUnit.values();
        getKey();
        return result;
    }

    public static String getKey() {
        return "g8_wmk0f26l4xany9zi2e2n45pmkt1_ziq2tqhu6orncpzcyc";
    }

    public static void encodeText(String originText, String tag) {

    }
}
