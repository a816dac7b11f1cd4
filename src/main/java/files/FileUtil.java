package files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

// Saved files.
public final class FileUtil {
    // File and preferences mode: 0 (private).
    public static int mode = 0;

    // Asks the media scanner to index a saved file so galleries show it.
    public static void notifyMedia(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
