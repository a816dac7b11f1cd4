package tasks;

import android.view.View;

import com.webapp.main.MainActivity;

// Address field focus: selects the whole URL and shows the clear button while focused.
public final class UrlFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final int kind;

    public UrlFocusListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.urlInput.selectAll();
        }
        boolean show = hasFocus && activity.urlInput.length() > 0;
        activity.clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
