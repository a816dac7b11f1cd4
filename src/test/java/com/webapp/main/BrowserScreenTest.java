/*
 * Robolectric tests that build MainActivity, advance its main looper and check the joined browser
 * screen. They cover the address bar and nav buttons, progress and loading layout, back-key exit,
 * the options dialog, file inputs on both engines, page dialogs, fullscreen video, EventBus URLs,
 * permission prompts and link routing. Static settings change per test and are put back in reset,
 * because statics outlive each test. The X5 view is driven through its clients, while its wrapped
 * system view's shadow records back and reload calls.
 */
package com.webapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import app.shell.R;
import app.ui.MessageEvent;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import config.AppConfig;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// The browser screen as MainActivity joins it (X5 view; link routing on the system view).
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {
    /**
     * Only compared as a string; the shadow web view records a loaded URL without fetching it.
     */
    static final String PAGE = "http://127.0.0.1:9/a";
    MainActivity activity;
    /**
     * Kept so a test can drive later lifecycle steps such as destroy.
     */
    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /**
     * Runs after every test. It restores the static flags to the values the tests assume at start
     * and unregisters the activity from the default EventBus, whose registrations outlive the
     * test.
     */
    @After
    public void reset() {
        AppConfig.useX5 = true;
        AppConfig.confirmExit = false;
        AppConfig.inAppUrlKeywords = "";
        BrowserApp.started = false;
        BrowserApp.enabled = false;
        AppConfig.prefs = null;
        // Null when a test failed before start.
        if (activity != null) {
            EventBus.getDefault().unregister(activity);
        }
    }

    MainActivity start() {
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Advances the paused main looper by four simulated seconds, so messages posted with a
        // delay during setup run before any view is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    ShadowWebView page() {
        // The X5 view is backed here by a system WebView, whose shadow lets tests set canGoBack
        // and count goBack and reload calls.
        return shadowOf((android.webkit.WebView) activity.x5WebView.getView());
    }

    void idle() {
        // Runs only tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addressBarAndNavButtons() {
        // The preference store is set before start so the new view picks up the stored text zoom
        // of 130.
        AppConfig.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", 0);
        AppConfig.prefs.edit().putInt("", 130).commit();
        start();
        activity.urlInput.setText(PAGE);
        // Enter in the address field loads the typed URL.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(PAGE, activity.x5WebView.getUrl());
        // With no history, back is drawn at alpha 120. With history it turns fully opaque at 255,
        // while forward stays at 120.
        activity.updateNavButtons();
        assertEquals(120, activity.backButton.getImageAlpha());
        page().setCanGoBack(true);
        activity.updateNavButtons();
        assertEquals(255, activity.backButton.getImageAlpha());
        assertEquals(120, activity.forwardButton.getImageAlpha());
        // The goBack call is counted after idle runs any pending main-thread work.
        activity.backButton.performClick();
        idle();
        assertEquals(1, page().getGoBackInvocations());
        // This test expects a click on clearButton to reload the page once.
        activity.clearButton.performClick();
        assertEquals(1, page().getReloadInvocations());
        activity.x5WebView.loadUrl(PAGE);
        // menuButton is expected to load activity.baseUrl.
        activity.menuButton.performClick();
        assertEquals(activity.baseUrl, activity.x5WebView.getUrl());
        // A received title replaces the text of the address field.
        activity.x5WebView.getWebChromeClient().onReceivedTitle(activity.x5WebView, "Title");
        assertEquals("Title", activity.urlInput.getText().toString());
        activity.progressBar.setVisibility(View.VISIBLE);
        // The bar is expected to be hidden after a progress report of 50.
        activity.x5WebView.getWebChromeClient().onProgressChanged(activity.x5WebView, 50);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // 130 comes from the preferences rather than the default of 100 in PixelUtil.textZoom.
        assertEquals(130, activity.x5WebView.getSettings().getTextZoom()); // stored zoom
        // Mixed content is expected to be blocked.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.x5WebView.getSettings().getMixedContentMode());
    }

    @Test
    public void inPageLinkAnimatesProgressAndFinishedPageTidiesUp() {
        start();
        // The combined client that ActivityHandler set on the view.
        com.tencent.smtt.sdk.WebViewClient client = activity.x5WebView.getWebViewClient();
        activity.progressBar.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        // An ordinary link is not overridden, so the view loads it, and the progress bar is shown.
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, PAGE));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // One simulated second later the progress animation stands at 95, short of done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(95, activity.progressBar.getProgress());
        // Finishing hides the bar at once. The loading layout goes only after the 5 s delay of
        // message 0, so the looper runs for 6 s.
        client.onPageFinished(activity.x5WebView, PAGE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void backKeyGoesBackThenAsksToExit() {
        start();
        page().setCanGoBack(true);
        // With history, back goes back instead of leaving.
        activity.onBackPressed();
        assertEquals(1, page().getGoBackInvocations());
        page().setCanGoBack(false);
        // Resetting the static timestamp makes this press count as the first, so a toast asks for
        // a second press.
        MainActivity.lastBackPressTime = 0;
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // With confirmExit on, a further press opens a dialog instead of the toast.
        AppConfig.confirmExit = true;
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.uas_).performClick(); // stay: ShareChoiceListener 4
        assertFalse(dialog.isShowing());
        // Choosing to stay closes the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optionsDialogCopiesLink() {
        start();
        activity.loadUrl(PAGE);
        // refreshButton is expected to open a three-item list for the loaded page, and item 1
        // copies its link.
        activity.refreshButton.performClick();
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount()); // share, copy link, browser
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the page URL.
        assertEquals(PAGE, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The last value a file callback delivered. It is reset to "none" before each chooser, so a
     * delivered null from a cancel can be told apart from no delivery.
     */
    final Object[] got = {"none"};

    // A page's file input through the engine's own chooser entry; returns the request that it started.
    ShadowActivity.IntentForResult openInput(final boolean capture, final boolean multiple) {
        got[0] = "none";
        // With multiple off, mode 0 is passed, the single-file open mode.
        final int mode = multiple ? WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE : 0;
        // A non-null nativeWebView means the system engine was built, so its shadow's chrome
        // client is used.
        if (activity.nativeWebView != null) {
            android.webkit.WebView view = (android.webkit.WebView) activity.nativeWebView;
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> got[0] = value,
                    new android.webkit.WebChromeClient.FileChooserParams() {
                        public int getMode() { return mode; }
                        public String[] getAcceptTypes() { return new String[0]; }
                        public boolean isCaptureEnabled() { return capture; }
                        public CharSequence getTitle() { return null; }
                        public String getFilenameHint() { return null; }
                        // createIntent returns null, and the asserts below check the intent that
                        // the activity builds itself.
                        public Intent createIntent() { return null; }
                    });
        } else {
            activity.x5WebView.getWebChromeClient().onShowFileChooser(activity.x5WebView, value -> got[0] = value,
                    new WebChromeClient.FileChooserParams() {
                        public int getMode() { return mode; }
                        public String[] getAcceptTypes() { return new String[0]; }
                        public boolean isCaptureEnabled() { return capture; }
                        public CharSequence getTitle() { return null; }
                        public String getFilenameHint() { return null; }
                        public Intent createIntent() { return null; }
                    });
        }
        // The chooser is started for a result, and the shadow hands back that request.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    // One file, several, a camera photo and a cancel, each answered through onActivityResult.
    void uploadsReachPage() {
        Uri first = Uri.parse("content://files/1");
        Uri second = Uri.parse("content://files/2");
        ShadowActivity.IntentForResult file = openInput(false, false);
        // A plain file pick uses request code 10000 with a GET_CONTENT intent for any type, with
        // multiple selection off.
        assertEquals(10000, file.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, file.intent.getAction());
        assertEquals("*/*", file.intent.getType());
        assertFalse(file.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // -1 is RESULT_OK, and a single pick arrives as the result's data URI.
        shadowOf(activity).receiveResult(file.intent, -1, new Intent().setData(first));
        assertArrayEquals(new Uri[] {first}, (Uri[]) got[0]);
        ShadowActivity.IntentForResult several = openInput(false, true);
        assertTrue(several.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Several picks come as ClipData items and reach the page in order.
        ClipData clipData = ClipData.newRawUri("", first);
        clipData.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clipData);
        shadowOf(activity).receiveResult(several.intent, -1, picked);
        assertArrayEquals(new Uri[] {first, second}, (Uri[]) got[0]);
        ShadowActivity.IntentForResult photo = openInput(true, false);
        // Capture switches to request code 11 and a camera intent. Its EXTRA_OUTPUT URI is what
        // the page receives, since the camera result carries no data.
        assertEquals(11, photo.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        shadowOf(activity).receiveResult(photo.intent, -1, null);
        assertArrayEquals(new Uri[] {output}, (Uri[]) got[0]);
        ShadowActivity.IntentForResult cancelled = openInput(false, false);
        // Result 0, RESULT_CANCELED, delivers null to the page callback.
        shadowOf(activity).receiveResult(cancelled.intent, 0, null);
        assertNull(got[0]);
    }

    @Test
    public void fileInputsOnX5() {
        start();
        uploadsReachPage();
        // After each delivery the X5 callback field is expected to be cleared.
        assertNull(activity.uploadMessages);
        // The older single-file entry: a capture argument asks for the camera.
        activity.x5WebView.getWebChromeClient().openFileChooser(value -> got[0] = value, "image/*", "camera");
        ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, photo.requestCode);
        shadowOf(activity).receiveResult(photo.intent, -1, null);
        // The older entry hands over the single captureUri, not an array.
        assertEquals(activity.captureUri, got[0]);
    }

    @Test
    public void fileInputsOnSystemView() {
        // The same upload checks are run with the system engine.
        AppConfig.useX5 = false;
        start();
        uploadsReachPage();
        // The system view's callback field is expected to be cleared in the same way.
        assertNull(activity.filePathCallback);
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        start();
        final StringBuilder answers = new StringBuilder();
        // Records which JsResult method each dialog button calls.
        JsResult result = new JsResult() {
            public void cancel() {
                answers.append("cancel ");
            }

            public void confirm() {
                answers.append("confirm ");
            }
        };
        WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        assertTrue(chrome.onJsAlert(activity.x5WebView, PAGE, "hello", result));
        Dialog alert = ShadowDialog.getLatestDialog();
        // uz1b on the alert confirms it and uas_ on the confirm dialog cancels, which gives
        // "confirm cancel ".
        alert.findViewById(R.id.uz1b).performClick();
        assertTrue(chrome.onJsConfirm(activity.x5WebView, PAGE, "sure?", result));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.uas_).performClick();
        assertEquals("confirm cancel ", answers.toString());
        assertFalse(confirm.isShowing());
        // The fallback alert is an ordinary window of the activity.
        app.browser.MessageDialog.showAlert(activity, "failed");
        assertEquals(android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
                ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().type);
    }

    @Test
    public void fullscreenVideoAndEventBusUrl() {
        start();
        activity.loadUrl(PAGE);
        final boolean[] hidden = {false};
        View video = new View(activity);
        // Showing a custom view puts it straight into the decor view, sets BrowserApp.started and
        // hides the progress bar.
        activity.x5WebView.getWebChromeClient().onShowCustomView(video, new IX5WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertEquals(decor, video.getParent());
        assertTrue(BrowserApp.started);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // The back key leaves fullscreen: bars back, and the page goes back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(BrowserApp.started);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Hiding removes the video from the decor view and calls the page's callback.
        activity.x5WebView.getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        // A scanned URL arrives through EventBus and is loaded.
        EventBus.getDefault().post(new MessageEvent(33221, PAGE + "?scan"));
        idle();
        assertEquals(PAGE + "?scan", activity.x5WebView.getUrl());
        // Destroying the activity is expected to unregister it from EventBus.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void pagePermissionAndGeolocationPromptAnswered() {
        start();
        activity.loadUrl(PAGE);
        final StringBuilder got = new StringBuilder();
        // The request is expected to be granted with its own resources, which appends "grant cam".
        activity.x5WebView.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(PAGE); }
            public String[] getResources() { return new String[] {"cam"}; }
            public void grant(String[] r) { got.append("grant ").append(r[0]); }
            public void deny() { got.append("deny"); }
        });
        idle();
        activity.x5WebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("o", new GeolocationPermissionsCallback() {
            public void invoke(String origin, boolean allow, boolean keep) { got.append(" ").append(origin).append(allow); }
        });
        assertEquals("grant cam otrue", got.toString()); // the X5 base client allows at once
        // The dialog's uz1b button answers the same callback a second time, again with allow.
        ShadowDialog.getLatestDialog().findViewById(R.id.uz1b).performClick();
        assertEquals("grant cam otrue otrue", got.toString());
    }

    @Test
    public void systemViewRoutesLinksAndLoadsTypedUrl() {
        AppConfig.useX5 = false;
        start();
        assertNotNull(activity.nativeWebView);
        // The system view is expected to block mixed content too.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((android.webkit.WebView) activity.nativeWebView).getSettings().getMixedContentMode());
        activity.urlInput.setText(PAGE);
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(PAGE, activity.nativeWebView.getUrl());
        android.webkit.WebViewClient client = shadowOf((android.webkit.WebView) activity.nativeWebView).getWebViewClient();
        activity.progressBar.setVisibility(View.GONE);
        // With no keywords set, a link stays in the view and the progress bar is shown.
        assertFalse(client.shouldOverrideUrlLoading(activity.nativeWebView, PAGE));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Once keywords are set, a URL without one is taken out of the view and returns true,
        // while one that contains "inapp" stays in it.
        AppConfig.inAppUrlKeywords = "inapp";
        assertTrue(client.shouldOverrideUrlLoading(activity.nativeWebView, PAGE));
        assertFalse(client.shouldOverrideUrlLoading(activity.nativeWebView, PAGE + "/inapp"));
    }
}
