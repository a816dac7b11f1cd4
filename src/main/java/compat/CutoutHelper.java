package compat;

import android.view.WindowManager;

// Display cutout (API 28+).
public final class CutoutHelper {
    // Lets a fullscreen window draw into the cutout on the short edges.
    public static void applyShortEdges(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
