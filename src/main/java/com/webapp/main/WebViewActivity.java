/*
 * Browser activity whose onCreate inflates the shared webview layout and loads a URL unwrapped
 * twice, first by decodeText and then by StringDecoder.decodeSegment. It then sets a translucent
 * window format, enables overscroll and registers a JsBridge bound to this activity under a
 * decoded name. decodeText is this class's own Base64-and-split decoder with its own separator.
 * onConfigurationChanged forwards to the superclass inside a try that prints any exception.
 */
package com.webapp.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;

import app.browser.JsBridge;

import app.client.main.web.BaseWebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import webshell.app.R;

/**
 * 独立窗口浏览器
 */
public class WebViewActivity extends Activity {
    /**
     * Assigned in onCreate from R.id.webview; every later call in onCreate relies on it being set.
     */
    public BaseWebView webView;

    public WebViewActivity() {
        marker();
    }

    public static String marker() {
        return "zze0vkt0ddw694ylirtooy6q8bp3iygtn67w9srytokqk";
    }

    public static void logPair(String first, String second) {

    }

    // Decodes Base64 text and returns the unescaped part after the separator, or the input if that fails.
    public static String decodeText(String s) {
        try {
            VelocityTracker vt = VelocityTracker.obtain();
            // Malformed Base64 throws here and the catch returns the argument unchanged.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            Calendar cal = Calendar.getInstance();
            String resStr = new String(bytes);
            marker();
            long ln = SystemClock.uptimeMillis();
            // When the decoded text has no separator, or nothing after it, split gives one element
            // and split[1] throws, so the input is returned.
            String[] split = resStr.split("\u01d6\u00fa\u0109");
            s = split[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        long ln = System.nanoTime();
        marker();
        logPair("\\'", "\\'");
        marker();
        logPair("'", "'");
        // Escape handling follows the same order as the other decoders: quote, then newline, then
        // carriage return removed.
        s = s.replace("\\'", "'");
        marker();
        Executors.defaultThreadFactory();
        marker();
        logPair("\n", "\n");
        s = s.replace("\\n", "\n");
        Collections.emptyList();
        ln = System.nanoTime();
        marker();
        logPair("", "");
        s = s.replace("\\r", "");
        marker();
        return s;
    }

    @Override
    public final void onConfigurationChanged(Configuration newconfig) {
        try {
            // Because the superclass call is inside the try, a failure there is printed rather
            // than thrown to the caller.
            super.onConfigurationChanged(newconfig);
            // 檢查目前手機的方向
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else {
                int orientation = this.getResources().getConfiguration().orientation;

            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        marker();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (BaseWebView)this.findViewById(R.id.webview);

        marker();
        logPair("Y2HEiceWw7rEiXg1ekhsc1NGeGF0a3hJTm1hV3hsT2k4dkwyRnVaSEp2YVdSZllYTnpaWFF2ZDJWaWNHRm5aUzltZFd4c2MyTnlaV1Z1Vm1sa1pXOHVhSFJ0Yk1XclpNU0RabVRFaFE9PceWw7rEie6fiO6fiMSL", "Y2HEiceWw7rEiXg1ekhsc1NGeGF0a3hJTm1hV3hsT2k4dkwyRnVaSEp2YVdSZllYTnpaWFF2ZDJWaWNHRm5aUzltZFd4c2MyTnlaV1Z1Vm1sa1pXOHVhSFJ0Yk1XclpNU0RabVRFaFE9PceWw7rEie6fiO6fiMSL");
        // The URL literal goes through decodeText and then StringDecoder.decodeSegment before
        // loadUrl receives it.
        webView.loadUrl(StringDecoder.decodeSegment(decodeText("Y2HEiceWw7rEiXg1ekhsc1NGeGF0a3hJTm1hV3hsT2k4dkwyRnVaSEp2YVdSZllYTnpaWFF2ZDJWaWNHRm5aUzltZFd4c2MyTnlaV1Z1Vm1sa1pXOHVhSFJ0Yk1XclpNU0RabVRFaFE9PceWw7rEie6fiO6fiMSL")));

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Page scripts reach JsBridge's exposed methods through the name decoded here, using the
        // same two-stage unwrapping as the URL.
        webView.addJavascriptInterface(new JsBridge(this), StringDecoder.decodeSegment(decodeText("w7xjxIvHlsO6xIl4NXhseElmRnEyVEVnMEZ1WkhKdmFXVEZxMlRFZzJiSG5NU0jHlsO6xInDusecxI0=")));
        marker();
    }
}
