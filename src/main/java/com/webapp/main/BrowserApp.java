package com.webapp.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.ui.PrefStore;

// The Application: shared handler and state of the page views.
public class BrowserApp extends Application {
    public static BrowserApp instance;
    // Set statically: MainActivity's field initializer reads it.
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    // A custom (fullscreen) view was shown.
    public static boolean started = false;
    // Media is playing in the page.
    public static boolean enabled = false;
    public static boolean ready = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThreadId = Process.myTid();
        // Consent answers saved by the launch page.
        String name = StringDecoder.decodeSegment(MainActivity.decodeText(""));
        PrefStore.values.putAll(getSharedPreferences(name, MODE_PRIVATE).getAll());
        ready = true;
    }
}
