package hashing;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Tells a file's type from its leading bytes.
public final class HashUtil {

    public HashUtil(Context context) {
    }

    // Returns the extension for the file's magic bytes, or "bin" when unknown.
    public static String hash(File file) {
        byte[] b = new byte[12];
        int n = 0;
        try (InputStream in = new FileInputStream(file)) {
            int r;
            while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return "bin";
        }
        String head = new String(b, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) return "png";
        if (head.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        if (head.startsWith("GIF8")) return "gif";
        if (head.startsWith("RIFF") && n >= 12) {
            String sub = head.substring(8, 12);
            if (sub.equals("WEBP")) return "webp";
            if (sub.equals("WAVE")) return "wav";
            if (sub.equals("AVI ")) return "avi";
        }
        if (head.startsWith("%PDF")) return "pdf";
        if (head.startsWith("PK\u0003\u0004")) return "zip";
        if (n >= 8 && head.startsWith("ftyp", 4)) return "mp4";
        if (head.startsWith("ID3") || head.startsWith("\u00ff\u00fb")) return "mp3";
        if (head.startsWith("OggS")) return "ogg";
        if (head.startsWith("\u001aE\u00df\u00a3")) return "webm";
        if (head.startsWith("Rar!")) return "rar";
        if (head.startsWith("7z\u00bc\u00af")) return "7z";
        if (head.startsWith("\u001f\u008b")) return "gz";
        if (head.startsWith("BM")) return "bmp";
        return "bin";
    }
}
