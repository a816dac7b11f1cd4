package session;

import android.media.MediaPlayer;

// Holds the player started from the player controls.
public final class SessionHolder {
    public static MediaPlayer player;

    // Stops and releases the current player, if any.
    public static synchronized void stop() {
        MediaPlayer current = player;
        player = null;
        if (current != null) {
            try {
                current.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            current.release();
        }
    }
}
