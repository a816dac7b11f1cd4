/*
 * Turns a DialogParams record into a dialog. create copies only the fields that are set into an
 * AlertDialog.Builder and wraps the built dialog in a BaseDialog.
 */
package support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.webapp.main.R;

// Collects DialogParams and builds a BaseDialog around an AlertDialog.
public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    /**
     * Returns this so calls can be chained before create.
     */
    public DialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
        params.positiveListener = listener;
        return this;
    }

    public BaseDialog create() {
        DialogParams p = params;
        AlertDialog.Builder builder = new AlertDialog.Builder(p.context);
        if (p.title != null) builder.setTitle(p.title);
        if (p.message != null) builder.setMessage(p.message);
        // The items go in with their click listener, which may still be null.
        if (p.items != null) builder.setItems(p.items, p.itemClickListener);
        // A positive listener without its own text gets the plain "confirm" label.
        if (p.positiveListener != null || p.positiveText != null) {
            CharSequence text = p.positiveText != null ? p.positiveText : p.context.getText(R.string.confirm);
            builder.setPositiveButton(text, p.positiveListener);
        }
        // The negative button appears only when negativeText is set; a negativeListener alone adds
        // nothing.
        if (p.negativeText != null) builder.setNegativeButton(p.negativeText, p.negativeListener);
        if (p.cancelListener != null) builder.setOnCancelListener(p.cancelListener);
        return new BaseDialog(builder.create());
    }
}
