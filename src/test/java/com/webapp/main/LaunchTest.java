/*
 * Exercises MainActivity's start-up sequence under Robolectric: the launch countdown and its skip
 * controls, choice of start URL, consent overlay and stored answer, startup permissions, notice
 * dialog, remote link, expiry check and window settings. Each test changes static AppConfig fields
 * before it builds the activity. save snapshots every public static non-final field, and restore
 * writes them all back, clears PrefStore and stops any server. Network cases use a local
 * HttpServer from serve, and await pumps the main looper while background requests post their
 * results.
 */
package com.webapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.shell.R;
import app.ui.PrefStore;

import com.sun.net.httpserver.HttpServer;

import config.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

// Launch page, consent, notice, remote link and expiry check, as MainActivity's start joins them.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Maps each field to its value before the test. Only public static non-final fields are kept,
     * since only those can be set back.
     */
    private final Map<Field, Object> saved = new HashMap<>();
    /**
     * Set only by serve; it stays null when a test needs no server, which restore checks.
     */
    private HttpServer server;

    @Before
    public void save() throws Exception {
        for (Field f : AppConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                saved.put(f, f.get(null));
            }
        }
    }

    @After
    public void restore() throws Exception {
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        // PrefStore's map is static as well, so an answer stored by one test would otherwise be
        // seen by the next.
        PrefStore.values.clear();
        if (server != null) {
            server.stop(0);
        }
    }

    // Serves one answer on this machine; returns the server's base URL.
    private String serve(final int code, final String body) throws Exception {
        // Port 0 picks a free port, and the base URL is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any path under the base URL gets the same code
        // and body.
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The declared length is the UTF-8 byte count, so it matches exactly what is written.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Advances the looper clock by millis and runs any delayed work that falls due within that
     * span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String page(MainActivity a) {
        // Null until the main web view exists, which is the case while the launch page or overlay
        // is still showing.
        return a.x5WebView == null ? null : a.x5WebView.getUrl();
    }

    // Runs posted work until the condition holds (background threads answer the UI thread).
    private static boolean await(java.util.function.BooleanSupplier done) throws Exception {
        // Allows up to 100 rounds of 50 ms. It returns the final result instead of asserting, so
        // callers choose the message.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    @Test
    public void countdownThenStartPage() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        // Samples the title every 100 ms of looper time, for up to 40 steps (4 s). It records each
        // distinct text in the order it first appears and stops once a page is loaded.
        for (int i = 0; i < 40 && page(a) == null; i++) {
            String text = a.titleText.getText().toString();
            if (!shown.contains(text)) {
                shown.add(text);
            }
            idle(100);
        }
        assertEquals(View.VISIBLE, a.titleText.getVisibility());
        // Three distinct texts appear, counting down from 3.
        assertEquals("[3, 2, 1]", shown.toString());
        assertTrue(page(a), page(a).startsWith(AppConfig.homeUrl));
        // With the default settings the nav bar stays hidden once the page is up.
        assertEquals(View.GONE, a.navBar.getVisibility());
    }

    @Test
    public void skipViewsLoadAtOnce() {
        // Either view skips the countdown: a click 50 ms in loads the home URL without waiting.
        for (int id : new int[]{R.id.web_close_button, R.id.title_text}) {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(50);
            a.findViewById(id).performClick();
            assertTrue(page(a), page(a) != null && page(a).startsWith(AppConfig.homeUrl));
        }
    }

    @Test
    public void launchPageOffLoadsStartPage() {
        // With the launch page off, the page is loaded within the first 50 ms.
        AppConfig.launchPageEnabled = false;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        assertTrue(page(a), page(a) != null && page(a).startsWith(AppConfig.homeUrl));
        assertEquals(View.GONE, a.navBar.getVisibility());
    }

    @Test
    public void startUrlPicksHomeAddsKeyOrOpensIntentUrl() {
        // Two comma-separated candidates are given. Either may be chosen, so the check below
        // accepts both.
        AppConfig.homeUrl = "http://127.0.0.1:1/a,http://127.0.0.1:1/b?x=1";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        String url = page(a);
        // A URL without a query gets ? before the added parameter, while one that already has a
        // query gets &, as the b form shows.
        assertTrue(url, url.startsWith("http://127.0.0.1:1/a?") || url.startsWith("http://127.0.0.1:1/b?x=1&"));
        assertTrue(url, url.contains(a.getPackageName()));
        // baseUrl keeps the whole chosen URL, including the added parameter.
        assertEquals(url, a.baseUrl);

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/deep"));
        // A VIEW intent's data replaces the configured home as the first page.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, open).setup();
        idle(4000);
        assertEquals("http://127.0.0.1:1/deep", page(c.get()));
        // A later intent sent to the running activity loads its URL at once, with no countdown.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/next")));
        assertEquals("http://127.0.0.1:1/next", page(c.get()));
    }

    @Test
    public void consentOverlayAgreeIsStoredAndSkippedNextStart() {
        AppConfig.consentRequired = true;
        // Seeds PrefStore with an answer other than agreement, so start shows the overlay and
        // loads no page.
        PrefStore.values.put("", "not agreed");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        assertEquals(View.VISIBLE, a.overlayLayout.getVisibility());
        assertEquals(null, page(a));
        // overlay_agree and overlay_disagree each show the second layout, and overlay_close hides
        // it; the overlay itself stays up.
        a.findViewById(R.id.overlay_agree).performClick();
        assertEquals(View.VISIBLE, a.offlineLayout.getVisibility());
        a.findViewById(R.id.overlay_close).performClick();
        assertEquals(View.GONE, a.offlineLayout.getVisibility());
        a.findViewById(R.id.overlay_disagree).performClick();
        assertEquals(View.VISIBLE, a.offlineLayout.getVisibility());

        // This control accepts. The overlay goes away, the answer is written both to PrefStore and
        // to shared preferences, and the home page loads.
        a.findViewById(R.id.switch_horizontal).performClick();
        assertEquals(View.GONE, a.overlayLayout.getVisibility());
        assertEquals("", PrefStore.values.get(""));
        assertEquals("", a.getSharedPreferences("", 0).getString("", null));
        assertTrue(page(a), page(a).startsWith(AppConfig.homeUrl));

        // Next start: BrowserApp loads the stored answer over a stale one.
        PrefStore.values.put("", "not agreed");
        ((BrowserApp) RuntimeEnvironment.getApplication()).onCreate();
        // The text zoom uses the same hidden ("") name and key: keep it apart for this start.
        AppConfig.prefs = a.getSharedPreferences("zoom", 0);
        // On this second start the overlay stays hidden because the reloaded answer is the agreed
        // one.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4000);
        assertEquals(View.GONE, next.overlayLayout.getVisibility());
        assertTrue(page(next), page(next).startsWith(AppConfig.homeUrl));
    }

    @Test
    public void startupPermissionsAndUmeng() {
        AppConfig.requestPermissionsOnStart = true;
        AppConfig.permissionFlags = "true,false,false,true";
        AppConfig.umengAppKey = "key";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With these flags the single request names four permissions.
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);
        // A non-empty app key makes start-up initialise the SDK that logs under the UMConfigure
        // tag.
        assertTrue(!ShadowLog.getLogsForTag("UMConfigure").isEmpty());
    }

    @Test
    public void noticeCancelClosesConfirmOpensLink() {
        AppConfig.noticeEnabled = true;
        AppConfig.noticeContent = "Notice text";
        AppConfig.noticeLink = "http://127.0.0.1:1/notice";
        AppConfig.noticeForce = true;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice dialog already exists right after setup, before any looper idling.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice text", shadowOf(dialog).getMessage().toString());
        // Gives the intent built for the notice link a resolvable target, so the confirm button
        // can start it.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent("", Uri.parse(AppConfig.noticeLink)), info);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent started = shadowOf(a).getNextStartedActivity();
        // The link may be started directly or wrapped in a chooser; either way, its data is the
        // notice link.
        Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppConfig.noticeLink, (target == null ? started : target).getDataString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // After cancel, the activity is finishing.
        assertTrue(a.isFinishing());
    }

    @Test
    public void remoteLinkIsLoaded() throws Exception {
        // The server's body is the URL to open, and the same answer is served for the remote path.
        String base = serve(200, "http://127.0.0.1:1/remote-page");
        AppConfig.remoteEnabled = true;
        AppConfig.remoteUrl = base + "remote";
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pendingUrl becomes non-null once the background fetch has delivered the link. The 4 s
        // idle then lets the launch sequence load it.
        assertTrue(await(() -> a.pendingUrl != null));
        idle(4000);
        assertEquals("http://127.0.0.1:1/remote-page", page(a));
    }

    @Test
    public void refusedExpiryCheckShowsExpiredDialogThatCloses() throws Exception {
        // A 403 answer to the expiry check leads to the expired dialog.
        String base = serve(403, "no");
        AppConfig.expiryCheckEnabled = true;
        AppConfig.expiryUrl = base + "expiry";
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void screenSettings() {
        AppConfig.allowScreenshots = false;
        AppConfig.fullscreen = true;
        AppConfig.statusBarColor = "#112233";
        AppConfig.orientation = "landscape";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WindowManager.LayoutParams p = a.getWindow().getAttributes();
        // Screenshots off sets FLAG_SECURE on the window.
        assertTrue((p.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Fullscreen lays out without limits and extends into the short-edge display cutout.
        assertTrue((p.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, p.layoutInDisplayCutoutMode);
        // The colour string is parsed with full alpha, so #112233 becomes 0xFF112233.
        assertEquals(0xFF112233, a.getWindow().getStatusBarColor());
        // 0 is the platform's landscape orientation constant.
        assertEquals(0, a.getRequestedOrientation());
    }
}
