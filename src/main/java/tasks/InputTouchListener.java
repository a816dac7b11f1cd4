package tasks;

import android.view.MotionEvent;
import android.view.View;

import com.webapp.main.MainActivity;

// Input field touch: the touched field takes the focus; the touch itself goes on as usual.
public final class InputTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MainActivity activity;

    public InputTouchListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
