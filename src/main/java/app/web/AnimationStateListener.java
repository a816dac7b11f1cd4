/*
 * Runs when a progress animation finishes. Each constructor sets exactly one of controller or
 * holder, and the end callback reads the progress and bar from whichever is set, trying controller
 * first.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

// Hides the progress bar once its animation has reached 100.
public final class AnimationStateListener extends AnimatorListenerAdapter {
    public final int kind;
    public final WebViewController controller;
    public final LoadingHolder holder;

    public AnimationStateListener(int kind, WebViewController controller) {
        this.kind = kind;
        this.controller = controller;
        this.holder = null;
    }

    public AnimationStateListener(int kind, LoadingHolder holder) {
        this.kind = kind;
        this.controller = null;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int progress = controller != null ? controller.progress : holder.progress;
        ProgressBar bar = controller != null ? controller.progressBar : holder.progressBar;
        // Progress holds the last animated value. A run that was cancelled at, say, 60 leaves the
        // bar showing until a later run reaches 100.
        if (progress >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
