/*
 * Saves the body of a URL as a file in the public Downloads folder, or in the app's own external
 * Downloads folder when the public one is unusable. run() only hands download() to the shared
 * Dispatcher pool, so the network and file work runs on a background thread. fileName() picks the
 * target name from the value AppHelper.params holds for this URL. On success the user sees the
 * file_saved message with the absolute path and FileUtil.notifyMedia is called; on any exception
 * the file is deleted and a failure message names the URL.
 */
package actions;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import app.shell.R;
import app.ui.AppHelper;
import app.ui.Dispatcher;
import com.webapp.main.MainActivity;
import files.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads a URL into the Downloads folder off the UI thread, then tells the user.
public final class UrlActionRunnable implements Runnable {
    public final MainActivity owner;
    public final Activity context;
    public final String url;

    // kind is always 3 (download to file) at the one call site.
    public UrlActionRunnable(MainActivity owner, Activity context, String url, int kind) {
        this.owner = owner;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        Dispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    // Name from the stored Content-Disposition value, else the URL's last path segment.
    public final String fileName() {
        // AppHelper.params may itself be null; that case and a missing entry both leave an empty
        // name, which falls through to the URL.
        Object stored = AppHelper.params == null ? null : AppHelper.params.get(url);
        String name = stored == null ? "" : stored.toString();
        if (name.startsWith("[")) {
            name = ""; // header without a filename= part
        }
        // Everything from the first ';' on is dropped, so a stored value like "report.pdf;
        // size=10" gives "report.pdf".
        int cut = name.indexOf(';');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // File.getName keeps only the last path component, so a stored value like "../../x.apk"
        // becomes "x.apk" and the file stays inside dir.
        name = new File(name.trim()).getName();
        if (name.isEmpty()) {
            String last = Uri.parse(url).getLastPathSegment();
            name = last == null ? "" : new File(last).getName();
        }
        return name.isEmpty() ? "download" : name;
    }

    public final void download() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Falls back when the public folder neither exists nor can be created, or exists but
        // cannot be written.
        if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        // The name is fixed before connecting, and an existing file with the same name is
        // overwritten.
        File file = new File(dir, fileName());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // try-with-resources closes both streams before the finally block disconnects the
            // connection.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Removes a partly written file, and the early return skips the saved message and the
            // media notice.
            file.delete();
            AppHelper.showMessage(context, "Download failed: " + url);
            return;
        }
        AppHelper.showMessage(context, String.format(context.getString(R.string.file_saved), file.getAbsolutePath()));
        FileUtil.notifyMedia(context, file);
    }
}
