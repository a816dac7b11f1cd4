package app.tasks;

import android.view.MotionEvent;
import android.view.View;

// Web view touch (kind 2: system view, 3: X5 view): a tap gives the web view the focus,
// so page inputs get the keyboard; the touch itself goes on to the view.
public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final View view;

    public ViewTouchListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
