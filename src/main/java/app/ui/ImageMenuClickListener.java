/*
 * Handles the X5 WebView's image long-press menu: it takes the image URL from the hit test result,
 * hands the chosen item to LinkMenuClickListener.imageAction, then closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;
import com.webapp.main.MainActivity;

// Image menu of the X5 WebView: same items as LinkMenuClickListener's image menu.
public final class ImageMenuClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public ImageMenuClickListener(ImageLongPressListener listener, WebView.HitTestResult hitTestResult) {
        // listener.activity must be a MainActivity, or the cast throws.
        this.activity = (MainActivity) listener.activity;
        this.url = hitTestResult.getExtra();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LinkMenuClickListener.imageAction(activity, which, url);
        dialog.dismiss();
    }
}
