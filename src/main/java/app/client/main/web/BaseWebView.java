/*
 * Extends the com.tencent.smtt.sdk WebView so that every instance is clickable and carries a
 * ViewTouchListener with index 3 from construction. It also holds a static decodeContent helper
 * that Base64-decodes a string, keeps the part after a fixed separator, and unescapes quotes and
 * line breaks.
 */
package app.client.main.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.tasks.ViewTouchListener;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BaseWebView extends WebView {

    @SuppressLint({ "SetJavaScriptEnabled" })
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickability and the touch listener are set on the view returned by getView(), not on
        // this wrapper object.
        getView().setClickable(true);
        getView().setOnTouchListener(new ViewTouchListener(3, this));

    }

    public static void ignoreArgs(String o, String o2) {

    }

    public static String token() {
        String tk = "nsgmworxaa10y0m1l";
        return tk;
    }

    // Takes the text after the separator and unescapes quotes and line breaks
    public static String decodeContent(String string) {
        String payload;
        try {
            Locale.getDefault();
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded_content = new String(bytes);
            token();
            // A missing separator makes split[1] throw, and the catch then returns the original
            // input. Bad Base64 takes the same path.
            String[] split = decoded_content.split("\ue7c8\u01d8\u0103");
            TimeUnit.values();
            payload = split[1];
        } catch (Exception e) {
            token();
            return string;
        }
        Looper.getMainLooper();
        token();
        ignoreArgs("\\'", "\\'");
        token();
        Calendar.getInstance();
        String unquoted = payload.replace("\\'", "'");
        Thread.currentThread();
        token();
        ignoreArgs("\\n", "\\n");
        token();
        ignoreArgs("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Runtime.getRuntime();
        token();
        ignoreArgs("\\r", "\\r");
        token();
        // Carriage-return escapes are removed rather than converted, after quotes and newlines are
        // handled. For example, x\r\n ends as x followed by a line break.
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        token();
        return result;
    }

}
