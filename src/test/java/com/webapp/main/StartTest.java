/*
 * Robolectric test that builds MainActivity through its full lifecycle and lets queued main-thread
 * work run for four simulated seconds. It then dumps the view tree and checks that whichever web
 * view exists reports a URL under AppConfig.homeUrl.
 */
package com.webapp.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import config.AppConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the launcher activity the way the host does and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsStartPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's main looper is paused, so this advances its clock and runs any task posted
        // with a delay of up to four seconds before the URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen, "");
        System.out.println(screen);
        // The X5 view is used when present; otherwise the native one is read.
        String url = activity.x5WebView != null ? activity.x5WebView.getUrl() : activity.nativeWebView.getUrl();
        System.out.println("page: " + url);
        // The URL is passed as the failure message so a mismatch shows the page actually loaded.
        assertTrue(url, url.startsWith(AppConfig.homeUrl));
    }

    /**
     * Writes a depth-first outline where a hidden view (INVISIBLE or GONE) drops its whole
     * subtree. Each nesting level adds two spaces, e.g. a visible TextView showing "Hi" two levels
     * below the root prints as four spaces, then TextView "Hi".
     */
    static void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent + "  ");
            }
        }
    }
}
