/*
 * Keeps the origin and the X5 callback from the moment the location prompt was raised, and on
 * click grants that origin location access.
 */
package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

// Confirm button of the location prompt: allows the origin and keeps the choice.
public final class GeoPromptListener implements DialogInterface.OnClickListener {
    public final WebChromeHandler handler;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeoPromptListener(WebChromeHandler handler, GeolocationPermissionsCallback callback, String origin) {
        this.handler = handler;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The first true allows access. The second asks the engine to retain the choice, so later
        // requests from this origin need no prompt.
        callback.invoke(origin, true, true);
    }
}
