/*
 * Routes WebView file-picker requests to a FileChooserActivity. Each request stores the page's
 * result callback on the activity and then asks the activity to open its chooser, so the chosen
 * files can be delivered through that callback later. Newer requests use a Uri[] callback and
 * older ones a single-value callback, and each is kept in its own field. It also carries the same
 * kind of Base64 text decoder as the other classes here, with its own separator.
 */
package app.browser;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.webapp.main.FileChooserActivity;

import java.util.Locale;
import java.util.concurrent.Executors;

public final class FileChooserClient extends WebChromeClient {
    public final FileChooserActivity owner;
    public FileChooserClient(FileChooserActivity activity) {
        owner = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored before openChooser runs, so the chooser flow finds it already in
        // place. Returning true tells the WebView that this client has taken the request and will
        // answer through the callback.
        owner.uriArrayCallback = filePathCallback;
        FileChooserActivity.openChooser(owner);
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback filePathCallback, String acceptType, String capture) {
        // Older-style entry point with a single-value callback. acceptType and capture are
        // ignored, so the chooser is opened the same way whatever they hold.
        owner.filePathCallback = filePathCallback;
        FileChooserActivity.openChooser(owner);
    }

    // Base64-decodes the text and returns the part after the separator with escapes unfolded;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String originText) {
        String result;
        try {
            System.nanoTime();
            byte[] decodeByte = Base64.decode(originText, Base64.DEFAULT);
            Looper.getMainLooper();
            result = new String(decodeByte);
            getKey();
            String des = "\u00fa\u01d6\u010b";
            encodeText(des, "\u00fa\u01d6\u010b");
            // With no separator in the decoded text, split[1] throws and the caught exception
            // returns the input unchanged. With two separators, only the text between them is
            // kept.
            String[] split = result.split("\u00fa\u01d6\u010b");
            ViewConfiguration.getPressedStateDuration();
            result = split[1];
        } catch (Exception ignored) {
            getKey();
            return originText;
        }
        Runtime.getRuntime();
        getKey();
        ViewConfiguration.getLongPressTimeout();
        getKey();
        String tag1 = "\\'";
        String newStr1 = "'";
        // Unfolding order is backslash-quote to quote, then backslash-n to newline, then
        // backslash-r removed. For example, a\'b\r\n becomes a'b followed by one newline.
        result = result.replace(tag1, newStr1);
        Executors.defaultThreadFactory();
        getKey();
        System.nanoTime();
        getKey();
        String tag2 = "\\n";
        String newStr2 = "\n";
        encodeText(newStr2, newStr2);
        result = result.replace(tag2, newStr2);
        SystemClock.uptimeMillis();
        getKey();
        String tag3 = "\\r";
        encodeText(tag3, tag3);
        String newStr3 = "";
        getKey();
        encodeText(newStr3, newStr3);
        result = result.replace(tag3, newStr3);
        Locale.getDefault();
        getKey();
        return result;
    }

    public static String getKey() {
        return "q_77mson3bdvbrkalbra3ohxu3b04c5ponjplwfh";
    }

    public static void encodeText(String originText, String tag) {

    }
}
