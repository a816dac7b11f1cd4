/*
 * Hosts a BaseWebView that loads a decoded URL and links the page's file requests to a system file
 * picker. onCreate installs a FileChooserClient built with this activity. openChooser launches a
 * chooser for any MIME type, using request code 0 and an action and category decoded from
 * literals. onActivityResult hands the picked Uri to whichever pending callback is set, single Uri
 * or Uri array, then clears it. On cancellation both callbacks receive null.
 */
package com.webapp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.browser.FileChooserClient;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.client.main.web.BaseWebView;

import java.util.Calendar;

import webshell.app.R;

/**
 * 文件选择Activity
 */
public class FileChooserActivity extends Activity {
    public BaseWebView webView;
    /**
     * Pending single-Uri callback; onActivityResult answers it once and then sets it to null.
     */
    public ValueCallback filePathCallback;
    /**
     * Pending Uri-array callback; answered with a one-element array or null, then set to null.
     */
    public ValueCallback uriArrayCallback;

    public FileChooserActivity() {
        marker();
    }

    /**
     * Static and given the activity explicitly; request code 0 here matches the requestCode check
     * in onActivityResult.
     */
    public static void openChooser(FileChooserActivity fileChooserActivity) {
        marker();
        String action = StringDecoder.decodeSegment(decodeText("x5rDusSPZseWxI14NWpIbE1TRnhhdGt4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVIwVlVYME5QVGxSRlRsVEZxMlRFZzJGanhJYz1mx5bEje6fiMWrxI8="));
        Intent intent = new Intent(action);
        marker();
        String category = StringDecoder.decodeSegment(decodeText("xavDucSRZseWxI13N3BteElmRnEyVEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtTmhkR1ZuYjNKNUxrOVFSVTVCUWt4RnhhdGt4SVBIbU1lYXhJaz1mx5bEjcO5xavEkQ=="));
        intent.addCategory(category);
        marker();
        String mimeType = "*/*";
        logPair("*/*", "*/*");
        intent.setType(mimeType);
        marker();
        logPair("7p+Ix5jEk2bHlsSNdzdwa3hJbkZxMlRFZzNSbGMzVEZxMlRFZzJMSGxNU0xmx5bEjWTHmMST", "7p+Ix5jEk2bHlsSNdzdwa3hJbkZxMlRFZzNSbGMzVEZxMlRFZzJMSGxNU0xmx5bEjWTHmMST");
        String chooserTitle = StringDecoder.decodeSegment(decodeText("7p+Ix5jEk2bHlsSNdzdwa3hJbkZxMlRFZzNSbGMzVEZxMlRFZzJMSGxNU0xmx5bEjWTHmMST"));
        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
        fileChooserActivity.startActivityForResult(chooserIntent, 0);
        marker();
    }

    public static String marker() {
         return "mnojvycaj2aqd1gon_l1_m1";
    }

    public static void logPair(String first, String second) {

    }


    /**
     * Base64解码
     */
    public static String decodeText(String s) {
        try {
            ViewConfiguration.getLongPressTimeout();
            // Invalid Base64 throws inside the try, so the method returns the argument as it was.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            long ln = System.nanoTime();
            String resStr = new String(bytes);
            marker();
            logPair("f\u01d6\u010d", "f\u01d6\u010d");
            // split takes a regex; text lacking the separator, or ending with it, gives one
            // element and split[1] throws, again returning the input.
            String[] split = resStr.split("f\u01d6\u010d");
            Looper looper = Looper.getMainLooper();
            resStr = split[1];
            s = resStr;
        } catch (Exception e) {
            marker();
            return s;
        }
        VelocityTracker vt = VelocityTracker.obtain();
        marker();
        Thread.yield();
        marker();
        Calendar cl = Calendar.getInstance();
        // Escapes are undone in a fixed order: backslash-quote becomes a quote, backslash-n a
        // newline, and backslash-r is deleted.
        s = s.replace("\\'", "'");
        marker();
        logPair("\\n", "\\n");
        marker();
        s = s.replace("\\n", "\n");
        Thread thread = Thread.currentThread();
        marker();
        logPair("\\r", "\\r");
        marker();
        Looper.getMainLooper();
        s = s.replace("\\r", "");
        Runtime rt = Runtime.getRuntime();
        marker();
        return s;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Intent resultData = intent;
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only RESULT_OK with request code 0 and RESULT_CANCELED deliver to the callbacks; any
        // other combination leaves them pending.
        if (resultCode == RESULT_OK) {
            if (0 == requestCode) {
                if (null != this.filePathCallback) {
                    Uri result = null;
                    // A null result intent yields a null Uri instead of a NullPointerException
                    // from getData.
                    if (resultData == null || resultCode != Activity.RESULT_OK) {

                    } else {
                        result = resultData.getData();
                    }
                    ValueCallback callback = this.filePathCallback;
                    callback.onReceiveValue(result);
                    // Clearing after delivery stops a later result from invoking the same callback
                    // a second time.
                    this.filePathCallback = null;
                }
                if (null != this.uriArrayCallback) {
                    Uri uri = null;
                    if (resultData == null || resultCode != Activity.RESULT_OK) {

                    } else {
                        uri = resultData.getData();
                    }
                    ValueCallback callback = this.uriArrayCallback;
                    // The Uri is always wrapped in a one-element array, so a null intent gives an
                    // array holding one null entry, not an empty array.
                    callback.onReceiveValue(new Uri[] {uri});
                    this.uriArrayCallback = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (null != this.filePathCallback) {
                // Cancellation answers each pending callback with null and clears it so the page
                // is not left waiting.
                this.filePathCallback.onReceiveValue(null);
                this.filePathCallback = null;
            }
            if (null != this.uriArrayCallback) {
                this.uriArrayCallback.onReceiveValue(null);
                this.uriArrayCallback = null;
            }
        }
        marker();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (BaseWebView)findViewById(R.id.webview);
        // The chrome client is built with this activity, giving it access to the public callback
        // fields and openChooser.
        webView.setWebChromeClient(new FileChooserClient(this));

        WebView webView = this.webView;
        marker();
        // The URL literal is unwrapped twice: first by this class's decodeText, then by
        // StringDecoder.decodeSegment.
        webView.loadUrl(StringDecoder.decodeSegment(decodeText("x5RkxJVmx5bEjXg1eGh4SXZGcTJURWcyWnBiR1U2THk4dllXNWtjbTlwWkY5aGMzTmxkQzkzWldKd1lXZGxMMlpwYkdWRGFHOXZjMlZ5TG1oMGJXekZxMlRFZzhPNTdwK0l4STA9ZseWxI3HlmLEgQ==")));
        marker();
    }



    @Override
    public final void onDestroy() {
        // The view is destroyed only when onCreate got far enough to assign the field.
        if (null != this.webView) {
            WebView view = this.webView;
            view.destroy();
        }
        super.onDestroy();
        marker();
    }

}
