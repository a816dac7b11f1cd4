/*
 * Starts playing a media URL when the play button is clicked, replacing the player held in
 * SessionHolder. While playing, the left button is disabled and the middle one enabled.
 * Completion, or a failure while setting up the source, swaps them back. Preparation is
 * asynchronous, so start() is only called from the prepared callback.
 */
package app.tasks;

import android.media.MediaPlayer;
import android.view.View;

import app.ui.AppHelper;
import com.webapp.main.MainActivity;
import session.SessionHolder;

// Play button of the player controls: plays the media URL.
public final class PlayButtonListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;

    // kind is always 2 (play) at the one call site.
    public PlayButtonListener(MainActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // SessionHolder.stop() runs before SessionHolder.player is replaced with the new player.
        SessionHolder.stop();
        activity.leftButton.setEnabled(false);
        activity.middleButton.setEnabled(true);
        MediaPlayer player = new MediaPlayer();
        SessionHolder.player = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.leftButton.setEnabled(true);
                activity.middleButton.setEnabled(false);
            }
        });
        try {
            player.setDataSource(url);
            // prepareAsync returns at once, so errors that occur later during preparation do not
            // reach this catch.
            player.prepareAsync();
        } catch (Exception e) {
            // The failed player is already stored in SessionHolder, so stop() is called before the
            // buttons go back to their idle state.
            SessionHolder.stop();
            activity.leftButton.setEnabled(true);
            activity.middleButton.setEnabled(false);
            AppHelper.showMessage(activity, "Cannot play: " + url);
        }
    }
}
