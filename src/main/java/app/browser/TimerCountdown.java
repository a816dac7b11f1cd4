/*
 * Runs a CountDownTimer whose tick and finish behaviour depend on the mode passed in. In mode 0,
 * each tick writes the whole seconds left, rounded up, into the activity's title text, and the
 * finish calls buildStartUrl. Other modes re-request the orientation held in
 * OrientationState.isPortrait on each tick and do nothing at finish. The decode helper unpacks an
 * encoded string with its own three-character separator.
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.webapp.main.MainActivity;
import app.web.core.OrientationState;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;

// Countdown timer: mode 0 shows the remaining seconds and finishes the splash,
// any other mode re-applies the screen orientation on every tick.
public final class TimerCountdown extends CountDownTimer {
    public final int mode;
    public final MainActivity activity;

    /**
     * millisInFuture and countDownInterval go straight to CountDownTimer; nothing is scheduled
     * until start() is called on the instance.
     */
    public TimerCountdown(MainActivity activity, long millisInFuture, long countDownInterval, int mode) {
        super(millisInFuture, countDownInterval);
        this.mode = mode;
        this.activity = activity;
        tag();
    }

    public static String tag() {
        return "elw155se05_madgqvo9ramfft01_i6xsnd";
    }

    public static void touch(String first, String second) {}

    // Base64-decodes the text, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if it can't be decoded.
    public static String decode(String string) {
        String payload;
        try {
            byte[] bytes = Base64.decode(string, 0);
            Resources.getSystem();
            String decoded = new String(bytes);
            tag();
            touch("a\u00fa\u0101", "a\u00fa\u0101");
            // Only the text between the first and second separator is kept; anything after a
            // second separator is dropped, and text without a separator makes parts[1] throw, so
            // the input is returned unchanged.
            String[] parts = decoded.split("a\u00fa\u0101");
            ViewConfiguration.getPressedStateDuration();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return string;
        }
        Executors.defaultThreadFactory();
        tag();
        touch("\\'", "\\'");
        tag();
        SystemClock.uptimeMillis();
        // Unescaping works on literal two-character sequences: backslash-quote becomes a quote,
        // backslash-n becomes a line break, and backslash-r is deleted. For example, it\'s\nok
        // yields it's, a line break, then ok.
        String quotesDecoded = payload.replace("\\'", "'");
        Looper.getMainLooper();
        tag();
        VelocityTracker.obtain();
        tag();
        SystemClock.uptimeMillis();
        String newlinesDecoded = quotesDecoded.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        SystemClock.uptimeMillis();
        tag();
        Calendar.getInstance();
        String result = newlinesDecoded.replace("\\r", "");
        Locale.getDefault();
        tag();
        return result;
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0:
                {
                    // Only mode 0 acts at the end; it hands over to buildStartUrl once the
                    // countdown reaches zero.
                    activity.buildStartUrl();
                    tag();
                    return;
                }
            default:
                {
                    tag();
                    return;
                }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0:
                {
                    TextView countdownText = activity.titleText;
                    // Adding 999 rounds up: 2500 ms left shows 3, 2000 ms shows 2, and 1 ms still
                    // shows 1, so the text never reads 0 before onFinish.
                    long seconds = (millisUntilFinished + 999L) / 1000L;
                    tag();
                    touch("", "");
                    countdownText.setText("" + seconds);
                    tag();
                    return;
                }
            default:
                {
                    // Re-applied on every tick, so the orientation keeps following
                    // OrientationState.isPortrait while the timer runs.
                    activity.setRequestedOrientation(OrientationState.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    tag();
                    return;
                }
        }
    }
}
