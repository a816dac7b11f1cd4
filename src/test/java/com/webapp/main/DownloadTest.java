/*
 * Drives MainActivity's download paths under Robolectric: the web view's download listener, the
 * page bridge's down method, and the image long-press menus. Each path is checked by what it
 * leaves behind, such as a toast, dialog, started intent, clipboard entry or saved file. Every
 * test builds the activity through start, which also runs the launch steps so the page is loaded
 * first. Results from background work reach the UI thread as posted messages, so await alternates
 * sleeping with idling the main looper. allowStorage sets the all-files-access state before the
 * action that checks it, and reset restores the two static AppConfig switches after each test.
 */
package com.webapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import actions.UrlActionRunnable;
import app.ui.AppHelper;
import config.AppConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// Downloads, bridge-saved files and the image long-press menu, through MainActivity.
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Runs after each test. The AppConfig fields are static, so turning downloads off or choosing
     * the system view could otherwise carry into later tests.
     */
    @After
    public void reset() {
        AppConfig.downloadEnabled = true;
        AppConfig.useX5 = true;
    }

    /**
     * Runs only the main-looper work that is already due; it does not move the looper clock past
     * pending delays.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start() {
        // setup drives create, start and resume. Advancing four seconds of looper time lets the
        // launch page's delayed steps run, so the main page is loaded before a test touches it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    // SDK 35: checkStoragePermission asks Environment.isExternalStorageManager().
    static void allowStorage(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers an external storage directory, so storage paths exist in the sandbox.
        ShadowEnvironment.addExternalDir("storage");
        // MODE_ALLOWED makes the all-files-access check pass. MODE_ERRORED makes it fail, which is
        // the case that raises the permission dialog in the tests below.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage", app.getApplicationInfo().uid,
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Allows up to 100 rounds of 50 ms, about five seconds of wall time. The sleep gives
        // background threads time to post, and the idle runs what they posted.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checks once more after the loop, so a condition that became true in the last round still
        // passes. Otherwise the test fails with this message.
        assertTrue("timed out", done.call());
    }

    /**
     * Raw bytes carried by the data URL; saved files are compared against them byte for byte.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
    /**
     * NO_WRAP keeps the base64 text on one line, so the URL contains no line breaks.
     */
    static final String PNG_URL = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

    /**
     * True when a broadcast recorded by the shadow application asked the media scanner to scan
     * exactly this file's absolute path. A finished save announces its new file this way.
     */
    static boolean scanned(File file) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && file.getAbsolutePath().equals(i.getData().getPath()));
    }

    // DownloadStartListener -> Dispatcher -> DispatchTask 9 -> handleUrlRequest; the fetch by UrlActionRunnable.
    @Test
    public void pageDownloadIsRoutedAndFetched() throws Exception {
        MainActivity activity = start();
        // The listener is read from the shadow of the platform view inside the wrapper, where
        // MainActivity installed it.
        DownloadListener listener = shadowOf((WebView) activity.x5WebView.getView()).getDownloadListener();
        // Downloads off: message, then the URL is opened elsewhere (FollowUpTask kind 11).
        ResolveInfo browser = new ResolveInfo();
        // Registers an activity that resolves for the intent used to open the URL outside the app,
        // so that start has a target.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "org.browser";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("", null).addCategory(""), browser);
        AppConfig.downloadEnabled = false;
        listener.onDownloadStart("http://127.0.0.1:1/a.zip", "", "", "", 0);
        // peek leaves the intent queued, so the later getNextStartedActivity still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Downloads are disabled", ShadowToast.getTextOfLatestToast());
        // The disabled branch hands on the URL unchanged, as the data of the started intent.
        assertEquals("http://127.0.0.1:1/a.zip", shadowOf(activity).getNextStartedActivity().getDataString());
        // Downloads on: any URL counts as data:/blob (hidden prefix ""): script to the page (DispatchTask 7).
        AppConfig.downloadEnabled = true;
        listener.onDownloadStart("blob:http://x/1", "", "", "", 0);
        await(() -> "Download started".equals(ShadowToast.getTextOfLatestToast()));
        // The page's loaded URL starting with the download URL shows that the download was passed
        // to the page instead of being fetched natively.
        assertTrue(activity.x5WebView.getUrl().startsWith("blob:http://x/1"));
        // The http branch's fetch; Content-Disposition kept by putParam names the file.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", ex -> {
            // 11 is the byte length of the body written below, so the response declares a matching
            // Content-Length.
            ex.sendResponseHeaders(200, 11);
            ex.getResponseBody().write("report body".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=1";
            // Registers the header value for this exact URL before the fetch runs. The saved file
            // takes its name from that value rather than from the URL path.
            AppHelper.putParam(url, "[attachment; filename=\"report.txt\"]");
            new UrlActionRunnable(activity, activity, url, 3).run();
            // The result toast arrives through posted work, so the test waits for its prefix
            // instead of reading it at once.
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("File saved"));
            // The toast text is a fixed prefix followed by the absolute path; removing the prefix
            // recovers the file.
            File file = new File(ShadowToast.getTextOfLatestToast().substring("File saved: ".length()));
            assertEquals("report.txt", file.getName());
            assertEquals("report body", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assertTrue(scanned(file));
            // Only /get has a handler, so the server answers /none with 404.
            new UrlActionRunnable(activity, activity, url.replace("get", "none"), 3).run(); // 404
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download failed"));
        } finally {
            // Stops at once, even after a failed assertion, so the port is released.
            server.stop(0);
        }
    }

    // Page bridge down(url, name): X5JsBridge on the X5 view (DownloadTask mode 1).
    @Test
    public void bridgeSavesDataUrl() throws Exception {
        allowStorage(true);
        MainActivity activity = start();
        // The bridge is whatever object was registered under that interface name. Its method is
        // then called by reflection, as the page would call it.
        Object bridge = shadowOf((WebView) activity.x5WebView.getView()).getJavascriptInterface("");
        Method down = bridge.getClass().getMethod("down", String.class, String.class);
        // The download folder is a hidden string (""): the working directory.
        File saved = new File("target/bridge-test.dat");
        saved.delete();
        down.invoke(bridge, PNG_URL, saved.getPath());
        idle();
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        // The hidden temp suffix "" is replaced by the type HashUtil reads from the bytes.
        String renamed = saved.getPath().replace("", ".png");
        assertEquals("File saved: " + renamed, ShadowToast.getTextOfLatestToast());
        assertTrue(scanned(new File(renamed)));
        saved.delete();
        // A name leaving the folder: refused with its (hidden, "") message.
        ShadowToast.reset();
        // A relative name that climbs out of the folder is refused, and nothing is written outside
        // it.
        down.invoke(bridge, PNG_URL, "../bridge-outside.png");
        idle();
        assertFalse(new File("../bridge-outside.png").exists());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // No storage access: the permission dialog; its buttons open the settings / close it.
        allowStorage(false);
        down.invoke(bridge, PNG_URL, saved.getPath());
        idle();
        assertFalse(saved.exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.storage_permission_message), shadowOf(dialog).getMessage().toString());
        // The positive button starts the all-files-access settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // The negative button only dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the newest dialog after the long press. Because the dialog record is reset first,
     * the result is null when the press showed nothing.
     */
    static AlertDialog longPress(View view) {
        ShadowAlertDialog.reset();
        // WebView.performLongClick goes to the (absent) engine: call the installed listener.
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Long-press on an image of the X5 view (ImageLongPressListener, ImageMenuClickListener).
    @Test
    public void imageLongPressMenu() throws Exception {
        // Storage access is off before start, so the first long press hits the permission check.
        allowStorage(false);
        MainActivity activity = start();
        WebView inner = (WebView) activity.x5WebView.getView();
        // Makes the next hit test report an image whose extra is the data URL; the long-press
        // listener reads this to decide what to show.
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, PNG_URL));
        // Storage permission first: its dialog, no menu.
        AlertDialog dialog = longPress(inner);
        assertEquals(activity.getString(R.string.storage_permission_message), shadowOf(dialog).getMessage().toString());
        allowStorage(true);
        AlertDialog menu = longPress(inner);
        // Four entries, indexed 0 to 3, and each is exercised below.
        assertEquals(4, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(2); // copy the link
        idle();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PNG_URL, clip.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(longPress(inner)).clickOnItem(3); // share the link
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser, so the text sits in the wrapped intent under
        // EXTRA_INTENT.
        assertEquals(PNG_URL, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(longPress(inner)).clickOnItem(1); // view it in the page
        assertEquals(PNG_URL, activity.x5WebView.getUrl());
        // 0: save it; DispatchTask 12 tells the scanner and shows the file-saved dialog.
        AlertDialog saveMenu = longPress(inner);
        shadowOf(saveMenu).clickOnItem(0);
        // The save finishes through posted work, so the test waits until a dialog other than the
        // menu is the latest.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != saveMenu);
        AlertDialog savedDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is a fixed prefix followed by the saved file's path.
        File file = new File(shadowOf(savedDialog).getMessage().toString().substring("The file was saved to ".length()));
        assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
        assertTrue(file.getName().endsWith(".png")); // MIME type's extension
        savedDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(savedDialog.isShowing());
        // Not an image: no menu.
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // longPress resets the dialog record, so null here means no menu was built.
        assertEquals(null, longPress(inner));
    }

    // System view: LinkLongPressListener / LinkMenuClickListener save, and JsBridge (DownloadTask mode 0).
    @Test
    public void systemViewSavesImageAndBridgeFile() throws Exception {
        // Set before the activity starts, since start chooses which web view to build.
        AppConfig.useX5 = false;
        allowStorage(true);
        MainActivity activity = start();
        WebView view = activity.nativeWebView;
        // The same image hit test, now on the platform view that MainActivity built directly.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, PNG_URL));
        AlertDialog menu = longPress(view);
        shadowOf(menu).clickOnItem(0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        // On this path only the dialog's title is checked, matching the file dialog title
        // resource.
        assertEquals(activity.getString(R.string.file_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The system view registers its own bridge object, separate from the one on the X5 view
        // above.
        Object bridge = shadowOf(view).getJavascriptInterface("");
        File saved = new File("target/bridge-test0.dat");
        bridge.getClass().getMethod("down", String.class, String.class).invoke(bridge, PNG_URL, saved.getPath());
        idle();
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        assertEquals("File saved: " + saved.getPath().replace("", ".png"), ShadowToast.getTextOfLatestToast());
        // Removes the file this run created.
        saved.delete();
    }
}
