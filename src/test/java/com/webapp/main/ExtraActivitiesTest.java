/*
 * Starts WebViewActivity and FileChooserActivity on their own, each from an explicit Intent, and
 * checks what each hands to the page or to the system. The first test finds the single registered
 * JavaScript interface through the shadow's internal map. It calls that interface's down method as
 * a page would and expects a VIEW intent for the URL. The second test drives the chrome client's
 * two file-chooser entry points. It replays each activity result twice, showing that the page's
 * callback gets exactly one value per request.
 */
package com.webapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.browser.JsBridge;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

// The two extra windows, each started from an Intent as the app starts them.
@RunWith(RobolectricTestRunner.class)
public class ExtraActivitiesTest {

    /**
     * An explicit Intent naming the class, so getIntent is non-null in onCreate; setup then runs
     * through resume.
     */
    static <T extends Activity> T start(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void webViewActivityLoadsItsPageWithBridge() {
        WebViewActivity activity = start(WebViewActivity.class);
        assertNotNull(activity.webView.getUrl());
        ShadowWebView page = shadowOf((android.webkit.WebView) activity.webView.getView());
        // The shadow keeps its interfaces in a private field. Reading it directly checks that
        // there is exactly one, without needing its registered name.
        Map<String, Object> bridges = ReflectionHelpers.getField(page, "javascriptInterfaces");
        assertEquals(1, bridges.size());
        JsBridge bridge = (JsBridge) bridges.values().iterator().next();
        // The bridge holds this activity, so actions it starts come from this window.
        assertSame(activity, bridge.activity);

        // The page hands a download to this window, which opens it in another app
        bridge.down("http://127.0.0.1/file.zip", "file.zip");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/file.zip", view.getDataString());
    }

    /**
     * Records every delivered value, so a test can count deliveries and spot repeats.
     */
    static class Received<T> implements ValueCallback<T> {
        final List<T> values = new ArrayList<>();
        @Override public void onReceiveValue(T value) { values.add(value); }
    }

    @Test
    public void fileChooserDeliversPickOnce() {
        FileChooserActivity activity = start(FileChooserActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        WebChromeClient client = activity.webView.getWebChromeClient();
        Uri picked = Uri.parse("content://media/external/images/media/7");

        // Array callback (onShowFileChooser): the pick arrives once
        Received<Uri[]> many = new Received<>();
        // A true return tells the web view that the app has taken over the callback.
        assertTrue(client.onShowFileChooser(activity.webView, many, null));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        // The picker is wrapped in a chooser and started for a result.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The repeated result does not reach the callback again, so only one value is recorded.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, many.values.size());
        assertArrayEquals(new Uri[] {picked}, many.values.get(0));

        // Single callback (openFileChooser): the page's callback is kept and gets the Uri
        Received<Uri> one = new Received<>();
        // This entry point delivers a single Uri to a single-value callback rather than an array.
        client.openFileChooser(one, "*/*", null);
        request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, one.values.size());
        assertEquals(picked, one.values.get(0));

        // Cancel: null, once
        Received<Uri[]> cancelled = new Received<>();
        client.onShowFileChooser(activity.webView, cancelled, null);
        request = shadow.getNextStartedActivityForResult();
        // A cancel with no data intent delivers null, which the page reads as no file chosen.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.values.size());
        assertEquals(null, cancelled.values.get(0));
    }
}
