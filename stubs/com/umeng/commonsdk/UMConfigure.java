package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

// Stand-in for the Umeng analytics service (its SDK is not served): it records and sends nothing.
public final class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "analytics stand-in: nothing is sent");
    }
}
