/*
 * After each edit, shows the address field's clear button only when the text is non-empty and the
 * field has focus.
 */
package tasks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.webapp.main.MainActivity;

// Address field text: the clear button is shown only while there is text to clear.
public final class UrlTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final int kind;

    public UrlTextWatcher(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Focus is checked as in UrlFocusListener, so text set while another view has focus keeps
        // the button hidden.
        boolean show = s.length() > 0 && activity.urlInput.hasFocus();
        activity.clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
