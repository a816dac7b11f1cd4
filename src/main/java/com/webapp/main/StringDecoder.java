/*
 * Two static decoders, each of which Base64-decodes a string, splits it on a fixed separator,
 * keeps the piece after it and undoes backslash escapes. decodeAlt and decodeSegment differ only
 * in their separator. Input that is not valid Base64, or whose decoded text lacks the separator or
 * has nothing after it, is returned unchanged instead of raising an error. Activities pass the
 * output of their own decodeText into decodeSegment.
 */
package com.webapp.main;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Base64解码封装
 */
public class StringDecoder {
    public StringDecoder() {
        marker();
    }

    /**
     * Base64解码
     */
    public static String decodeAlt(String s) {
        try {
            Thread thread = Thread.currentThread();
            // new String(bytes) uses the platform default charset, UTF-8 on Android, to turn the
            // decoded bytes into text.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            String resStr = new String(bytes);
            marker();
            logPair("d\u00fa\u0107", "d\u00fa\u0107");
            // The second piece is kept; any text after a further separator is discarded.
            String[] split = resStr.split("d\u00fa\u0107");
            VelocityTracker vt = VelocityTracker.obtain();
            resStr = split[1];
            s = resStr;
        } catch (Exception e) {
            marker();
            return s;
        }
        int dt = ViewConfiguration.getPressedStateDuration();
        marker();
        logPair("\\'", "\\'");
        marker();
        logPair("'", "'");
        // Order matters: quote escapes first, then backslash-n to newline, then backslash-r
        // deleted; "x\\r\\ny" becomes "x", newline, "y".
        s = s.replace("\\'", "'");
        long ln = SystemClock.elapsedRealtime();
        marker();
        logPair("\\n", "\\n");
        marker();
        logPair("\n", "\n");
        s = s.replace("\\n", "\n");
        ln = System.nanoTime();
        marker();
        logPair("\\r", "\\r");
        marker();
        logPair("", "");
        s = s.replace("\\r", "");
        Parcel pr = Parcel.obtain();
        marker();
        return s;
    }

    // Decodes Base64 text and returns the unescaped part after the separator, or the input if that fails.
    public static String decodeSegment(String s) {
        try {
            VelocityTracker vt = VelocityTracker.obtain();
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            TimeUnit[] tu = TimeUnit.values();
            String resStr = new String(bytes);
            marker();
            // The separator has no regex metacharacters, so split matches it literally; a decoded
            // "abc" plus separator with nothing after leaves one element, making split[1] throw.
            String[] split = resStr.split("\u016bd\u0103");
            resStr = split[1];
            s = resStr;
        } catch (Exception e) {
            marker();
            return s;
        }
        int dt = ViewConfiguration.getPressedStateDuration();
        marker();
        logPair("\\'", "\\'");
        marker();
        Locale lc = Locale.getDefault();
        s = s.replace("\\'", "'");
        Set set = Collections.emptySet();
        marker();
        logPair("\\n", "\\n");
        marker();
        long ln = System.nanoTime();
        s = s.replace("\\n", "\n");
        marker();
        VelocityTracker.obtain();
        marker();
        logPair("", "");
        // Removing backslash-r last strips carriage-return escapes that the newline step left
        // behind.
        s = s.replace("\\r", "");
        marker();
        return s;
    }

    public static void logPair(String first, String second) {

    }

    public static String marker() {
        return "tvb19mf8tagkd1q631n1fulljt1n3crrk1i4l6ehr";
    }
}
