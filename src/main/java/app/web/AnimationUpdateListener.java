/*
 * Copies each animated integer into the owner's progress field and its bar, so
 * AnimationStateListener sees the final value when the run ends. The controller is used when it is
 * set, otherwise the holder.
 */
package app.web;

import android.animation.ValueAnimator;

// Moves the progress bar of a WebViewController or LoadingHolder with its progress animator.
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final WebViewController controller;
    public final LoadingHolder holder;

    public AnimationUpdateListener(int kind, WebViewController controller) {
        this.kind = kind;
        this.controller = controller;
        this.holder = null;
    }

    public AnimationUpdateListener(int kind, LoadingHolder holder) {
        this.kind = kind;
        this.controller = null;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds because the animator is built with ValueAnimator.ofInt, as in
        // LoadingHolder.animateProgress. A float animator would throw ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        if (controller != null) {
            controller.progress = value;
            controller.progressBar.setProgress(value);
        } else {
            holder.progress = value;
            holder.progressBar.setProgress(value);
        }
    }
}
