/*
 * Holds shared state for the UI layer: two string tables filled once in the static initializer, a
 * lazily created parameter map, and helpers that show a message or wire the main screen's toolbar
 * buttons. Each table entry goes through decodeString and then StringDecoder.decodeSegment, in the
 * order written in the initializer. decodeString returns its input unchanged when decoding or
 * splitting throws. putParam creates the map on first use and never replaces a key that is already
 * present. setupPlayerControls needs a MainActivity and fires the left button's new listener at
 * once.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import app.browser.NavClickListener;
import app.tasks.DispatchTask;
import app.tasks.PlayButtonListener;

import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class AppHelper {
    /**
     * Five entries; slots 3 and 4 hold values decoded before slots 0 to 2, so decode order and
     * array order differ.
     */
    public static final String[] decodedShortStrings;

    /**
     * Eighteen entries, decoded and stored in index order 0 to 17.
     */
    public static final String[] decodedLabels;

    /**
     * Null until the first putParam call, so any reader must allow for null before then; keys and
     * values are untyped.
     */
    public static HashMap params;

    public static int counter;

    static {
        token();
        noop("", "");
        // The fourth and fifth entries are decoded into locals first and only placed into the
        // array after slots 0 to 2.
        String[] shortStrings = new String[5];
        String fourthShort = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        String fifthShort = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        shortStrings[0] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        shortStrings[1] = StringDecoder.decodeSegment(decodeString(""));
        token();
        shortStrings[2] = StringDecoder.decodeSegment(decodeString(""));
        shortStrings[3] = fourthShort;
        shortStrings[4] = fifthShort;
        decodedShortStrings = shortStrings;
        token();
        noop("", "");
        String[] labels = new String[18];
        labels[0] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        labels[1] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        labels[2] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[3] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[4] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[5] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        labels[6] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        labels[7] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[8] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[9] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        labels[10] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[11] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[12] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        labels[13] = StringDecoder.decodeSegment(decodeString(""));
        token();
        noop("", "");
        labels[14] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[15] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[16] = StringDecoder.decodeSegment(decodeString(""));
        token();
        labels[17] = StringDecoder.decodeSegment(decodeString(""));
        decodedLabels = labels;
        token();
    }

    // Decodes Base64 text and keeps the part after the marker; returns the input if that fails.
    public static String decodeString(String jsName) {
        String part;
        try {
            SystemClock.elapsedRealtime();
            // Base64.DEFAULT rejects malformed input with an exception, which the catch below
            // turns into returning the input as is.
            byte[] data = Base64.decode(jsName, Base64.DEFAULT);
            Runtime.getRuntime();
            String text = new String(data);
            token();
            System.nanoTime();
            String[] parts = text.split("");
            Parcel.obtain();
            // If the split gives fewer than two pieces, this index throws and the input is
            // returned unchanged.
            part = parts[1];
        } catch (Exception ex) {
            token();
            return jsName;
        }
        token();
        noop("\\'", "\\'");
        token();
        Calendar.getInstance();
        // Turns each escaped quote (backslash then apostrophe) into a plain apostrophe.
        String jsString = part.replace("\\'", "'");
        Resources.getSystem();
        token();
        noop("", "");
        token();
        Looper.getMainLooper();
        jsString = jsString.replace("", "\n");
        Thread.yield();
        token();
        Locale.getDefault();
        token();
        TimeUnit.values();
        jsString = jsString.replace("", "");
        TimeUnit.values();
        token();
        return jsString;
    }

    // Stores a value once per key; for "name=value" input only the unquoted value is kept.
    public static void putParam(String key, String value) {
        // Lazy creation here is the only place the map is made.
        if (params == null) {
            params = new HashMap();
        }
        // The first value stored for a key wins; later calls with the same key, even with a
        // different or null value, change nothing.
        if (params.containsKey(key)) {
            token();
        } else {
            if (value != null) {
                token();
                noop("=", "=");
                // For input such as id="42"] the split gives id and "42"], and the steps below
                // strip quotes and brackets to store 42; with a=b=c only b is kept.
                if (value.contains("=")) {
                    String[] ss = value.split("=");
                    // Input like x= splits to a single piece because trailing empty strings are
                    // dropped, so nothing is stored and the key stays absent.
                    if (ss != null && ss.length >= 2) {
                        value = ss[1];
                        token();
                        token();
                        value = value.replace("\"", "");
                        token();
                        value = value.replace("]", "");
                        params.put(key, value);
                    }
                } else {
                    params.put(key, value);
                }
            } else {
                // A null value is stored as well, which marks the key as present and blocks later
                // values.
                params.put(key, value);
            }
            token();
        }
    }

    public static void showMessage(final Context context, final String s) {
        // From an Activity the work is posted to the UI thread through DispatchTask; any other
        // context shows the toast on the calling thread, which then needs a Looper.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new DispatchTask(context, s, 13));
        } else {
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }
        token();
    }

    public static void setupPlayerControls(Context context, String str) {
        // Throws ClassCastException for any context that is not a MainActivity.
        MainActivity activity = (MainActivity) context;

        activity.toolbar.setVisibility(View.VISIBLE);
        activity.leftButton.setOnClickListener(new PlayButtonListener(activity, str, 2));

        // The click runs PlayButtonListener right away, before the right and middle buttons get
        // their listeners.
        activity.leftButton.performClick();
        activity.rightButton.setOnClickListener(new NavClickListener(activity, 1));
        activity.middleButton.setOnClickListener(new NavClickListener(activity, 2));

        token();
    }

    public static void noop(String s, String s1) {}

    public static String token() {
        return "";
    }
}
