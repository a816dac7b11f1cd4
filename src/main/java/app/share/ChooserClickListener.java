/*
 * Click handler for a camera screen that picks its behaviour from the integer action given at
 * construction. Action 0 closes the activity, 1 flips its flashOn flag and calls toggleFlash, and
 * any other value opens a system chooser. The chooser's intent action, MIME type and title each
 * come from an encoded literal. Each literal passes first through decodeText here and then through
 * StringDecoder.decodeSegment, so it is unwrapped twice.
 */
package app.share;

import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.webapp.main.StringDecoder;
import app.client.main.scan.activity.CameraActivity;


public final class ChooserClickListener implements View.OnClickListener {

    /**
     * Selects the branch taken in onClick and stays fixed for the listener's lifetime; values
     * other than 0 and 1 all fall to the chooser.
     */
    public final int action;
    /**
     * Activity whose finish, flash state and startActivityForResult the handler drives.
     */
    public final CameraActivity activity;

    public ChooserClickListener(CameraActivity cameraActivity, int action) {
        this.action = action;
        this.activity = cameraActivity;
        marker();
    }

    // Decodes Base64 text and returns the unescaped part after the separator, or the input if that fails.
    public static String decodeText(String xor) {
        String encoded = xor;
        String payload;
        try {
            // Flag 0 is Base64.DEFAULT; malformed input makes decode throw
            // IllegalArgumentException, which the catch turns into returning the argument
            // unchanged.
            byte[] decodedBytes = Base64.decode(encoded, 0);
            SystemClock.elapsedRealtime();
            String decodedString = new String(decodedBytes);
            marker();
            Thread.currentThread();
            // String.split drops trailing empty pieces, so text with no separator, or with nothing
            // after it, yields one element and parts[1] throws into the catch.
            String[] parts = decodedString.split("\u01d8\u01d4\u010d");
            Resources.getSystem();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return xor;
        }
        Thread.currentThread();
        marker();
        int tv = ViewConfiguration.getLongPressTimeout();
        marker();
        logPair("'", "'");
        // Unescaping runs in this order: backslash-quote to quote, backslash-n to a newline, then
        // backslash-r removed; for example "a\\r\\nb" ends as "a", newline, "b".
        payload = payload.replace("\\'", "'");
        Thread.yield();
        marker();
        logPair("\\n", "\\n");
        marker();
        SystemClock.elapsedRealtime();
        payload = payload.replace("\\n", "\n");
        marker();
        logPair("\\r", "\\r");
        marker();
        Resources.getSystem();
        payload = payload.replace("\\r", "");
        tv = ViewConfiguration.getLongPressTimeout();
        marker();
        return payload;
    }

    public static void logPair(String first, String second) {

    }

    public static String marker() {
        return "c9m0_1m6edb1hhgcf6yuqiy518hw0my5d8zwneez_";
    }

    @Override
    public final void onClick(View view) {
        CameraActivity cameraActivity = this.activity;
        switch(this.action) {
            case 0:
                cameraActivity.finish();
                marker();
                break;
            case 1:
                // The flag is inverted before toggleFlash is called, so the stored value already
                // reflects the new state.
                cameraActivity.flashOn ^= true;
                cameraActivity.toggleFlash();
                marker();
                break;
            default:
                marker();
                String intentAction = StringDecoder.decodeSegment(decodeText("w7zDvMSPx5jHlMSNWWU2ZmlNU0h4YXRreElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVSMFZVWDBOUFRsUkZUbFRGcTJURWcyUm14SWs9x5jHlMSNY2HEjw=="));
                Intent intent = new Intent(intentAction);
                marker();
                intent.setType(StringDecoder.decodeSegment(decodeText("YseWxJHHmMeUxI14NVREdWNTSnhhdGt4SU5wYldGblpTOHF4YXRreElOa3g1akVpdz09x5jHlMSNxavHmMSR")));
                marker();
                logPair("xavun4jEk8eYx5TEjVpjZVd4SXZGcTJURWcrbUFpZWFMcWVTNmpPZTd0T2VnZ2VXYnZ1ZUpoOFdyWk1TRFpjTzh4STA9x5jHlMSNYWHEkw==",
                        "xavun4jEk8eYx5TEjVpjZVd4SXZGcTJURWcrbUFpZWFMcWVTNmpPZTd0T2VnZ2VXYnZ1ZUpoOFdyWk1TRFpjTzh4STA9x5jHlMSNYWHEkw==");
                String chooserTitle = StringDecoder.decodeSegment(decodeText("xavun4jEk8eYx5TEjVpjZVd4SXZGcTJURWcrbUFpZWFMcWVTNmpPZTd0T2VnZ2VXYnZ1ZUpoOFdyWk1TRFpjTzh4STA9x5jHlMSNYWHEkw=="));
                // The chooser is started with request code 100, which the activity's result
                // callback receives for this launch.
                cameraActivity.startActivityForResult(Intent.createChooser(intent, chooserTitle), 100);
                marker();
        }
    }
}
