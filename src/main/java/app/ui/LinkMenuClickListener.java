/*
 * One click listener serves two dialogs, chosen by constructor. The link constructor makes the
 * notice button that opens link in the browser, and the hit-test constructor makes the image menu
 * for the pressed image. imageAction() is shared with ImageMenuClickListener. Its save item runs
 * saveImage(), which reads inline base64 data or a network URL on a Dispatcher thread, writes it
 * under a timestamped name, and posts DispatchTask 12 to the UI thread.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import app.browser.ShareChoiceListener;
import app.tasks.DispatchTask;

import com.webapp.main.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Notice dialog confirm button (opens the notice link) and the image menu of the system WebView
 * (0 save image, 1 view image, 2 copy image link, 3 share image link).
 */
public final class LinkMenuClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String link;
    /**
     * Decides which onClick branch runs, and is fixed by the constructor that was used.
     */
    public final boolean imageMenu;

    public LinkMenuClickListener(MainActivity activity, String link) {
        this.activity = activity;
        this.link = link;
        this.imageMenu = false;
    }

    public LinkMenuClickListener(LinkLongPressListener listener, WebView.HitTestResult hitTestResult) {
        this.activity = (MainActivity) listener.activity;
        this.link = hitTestResult.getExtra();
        this.imageMenu = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (imageMenu) {
            imageAction(activity, which, link);
            dialog.dismiss();
        } else {
            MainActivity.openInBrowser(activity, link);
        }
    }

    // Runs image menu item `which` on the image URL.
    public static void imageAction(MainActivity activity, int which, String url) {
        switch (which) {
            case 0:
                saveImage(activity, url);
                break;
            case 1:
                activity.loadUrl(url);
                break;
            case 2:
                ShareChoiceListener.copy(activity, url);
                break;
            // Any index other than 0, 1 or 2 shares, so item 3 and any later index both share the
            // link.
            default:
                ShareChoiceListener.share(activity, url);
        }
    }

    // Saves the image (http(s) or data: URL) to the pictures folder off the UI thread, then shows
    // the file-saved dialog (DispatchTask 12).
    public static void saveImage(final MainActivity activity, final String url) {
        Dispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in;
                    String mime;
                    if (url.startsWith("data:")) {
                        // For "data:image/png;base64,AAAA", mime becomes "image/png;base64" and
                        // the text after the first comma is base64-decoded. A data URL without a
                        // comma makes substring throw, which ends in the failure message.
                        int comma = url.indexOf(',');
                        mime = url.substring(5, comma);
                        in = new ByteArrayInputStream(Base64.decode(url.substring(comma + 1), Base64.DEFAULT));
                    } else {
                        URLConnection connection = new URL(url).openConnection();
                        // The content type comes from the response headers and may be null.
                        mime = connection.getContentType();
                        in = connection.getInputStream();
                    }
                    // Anything from ';' on is dropped before the lookup, so "image/png;base64"
                    // becomes "image/png"; a missing or unknown type gives null.
                    String ext = mime == null ? null
                            : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime.split(";")[0].trim());
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // The mkdirs result is ignored; if the folder cannot be made, opening the
                    // output stream throws and the catch reports it.
                    dir.mkdirs();
                    // Names look like IMG_<millis>.png, with jpg when no extension is known; two
                    // saves in the same millisecond would share a name.
                    File file = new File(dir, "IMG_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
                    // Binding in to source puts it under try-with-resources, so both streams close
                    // even when copying fails.
                    try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // The loop ends when read returns -1 at end of stream, and also on a
                        // zero-length read.
                        for (int n; (n = source.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Reached only after the file is fully written and closed; the DispatchTask
                    // then runs on the UI thread.
                    activity.runOnUiThread(new DispatchTask(file, 12, activity));
                } catch (Exception e) {
                    // Network, decoding and file failures all end in this one message.
                    AppHelper.showMessage(activity, "Image could not be saved");
                }
            }
        });
    }
}
