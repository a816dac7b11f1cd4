/*
 * Looks up performStopActivity once, at class load, in two signatures and makes each accessible.
 * Callers must check each field for null before invoking it.
 */
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

// ActivityThread.performStopActivity, with and without the reason argument (null when absent).
public final class ReflectCache {
    public static final Method primary;
    public static final Method fallback;

    static {
        primary = find(IBinder.class, boolean.class, String.class);
        fallback = find(IBinder.class, boolean.class);
    }

    private static Method find(Class<?>... types) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", types);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }
}
