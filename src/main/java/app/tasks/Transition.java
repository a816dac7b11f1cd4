package app.tasks;

import android.view.View;

// Moves its content view into place; ready once started.
public final class Transition {
    public View content;
    public boolean started;

    public final boolean isReady() {
        return started;
    }

    // Places the content at (x, y), hidden or shown, animated or at once.
    public final void start(int x, int y, boolean hidden, boolean animate) {
        if (animate) {
            content.animate().translationX(x).translationY(y);
        } else {
            content.setTranslationX(x);
            content.setTranslationY(y);
        }
        content.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        started = true;
    }
}
