package app.web;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// Waits a few seconds, then closes the menu popup on the UI thread.
public final class PopupDismissThread extends Thread {
    public static final long DELAY_MS = 3000L;
    public final PopupWindow popup;

    public PopupDismissThread(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
