/*
 * A fixed-width dialog that shows a plain message, an HTML message and two buttons. The caller
 * sets their texts in the public fields before the first show, because onCreate reads those fields
 * once when it builds the content. The one-argument constructor blocks cancelling by outside touch
 * or Back, while the two-argument one allows both. show declines to display over a finishing or
 * destroyed activity, dismiss swallows failures, and showAlert reports setup errors in a plain
 * alert.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.R;

public final class MessageDialog extends Dialog {
    public CharSequence message = null;
    public String htmlMessage = null;
    public String confirmText = null;
    public String cancelText = null;
    public DialogInterface.OnClickListener negativeListener = null;
    public DialogInterface.OnClickListener positiveListener = null;
    /**
     * Width starts at 0 and height at 300. The constructors replace them with a dimension resource
     * and WRAP_CONTENT, so these defaults remain only if that setup throws early.
     */
    public int width = 0;
    public int height = 300;
    public final Context context;

    public MessageDialog(Context context) {
        super(context, R.style.uez9);
        this.context = context;
        try {
            // The window's attributes are changed and then written back with setAttributes, which
            // is what applies the new size to the window.
            WindowManager.LayoutParams lp = super.getWindow().getAttributes();
            Resources r = context.getResources();
            width = r.getDimensionPixelSize(R.dimen.oq0p);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = width;
            lp.height = height;
            super.getWindow().setAttributes(lp);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        } catch (Exception ev) {
            // A setup failure is shown in an alert instead of being thrown, leaving the dialog
            // built with whatever size had been set so far.
            showAlert(context, ev.getLocalizedMessage());
        }
    }

    /**
     * variant is not read. This form differs from the first only in letting outside touches and
     * Back cancel the dialog.
     */
    public MessageDialog(Context context, int variant) {
        super(context, R.style.uez9);
        this.context = context;
        try {
            WindowManager.LayoutParams lp = super.getWindow().getAttributes();
            Resources r = context.getResources();
            width = r.getDimensionPixelSize(R.dimen.oq0p);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = width;
            lp.height = height;
            super.getWindow().setAttributes(lp);
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
        } catch (Exception ev) {
            showAlert(context, ev.getLocalizedMessage());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View contentView = View.inflate(context, R.layout.b3j6, null);
        TextView cancel = contentView.findViewById(R.id.uas_);
        TextView textView = contentView.findViewById(R.id.h_cn);
        TextView confirm = contentView.findViewById(R.id.uz1b);
        TextView textMsg = contentView.findViewById(R.id.wh_f);
        // Both message fields are read only here, so changing them after the dialog is first
        // created does not update the views.
        textMsg.setText(Html.fromHtml(htmlMessage));
        textView.setText(message);
        // Each button gets a ButtonClickListener built with this dialog and an index, 0 for cancel
        // and 1 for confirm.
        cancel.setOnClickListener(new ButtonClickListener(this, 0));
        confirm.setOnClickListener(new ButtonClickListener(this, 1));

        cancel.setText(cancelText);
        confirm.setText(confirmText);
        // The content takes the width and height decided in the constructor.
        addContentView(contentView, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public final void show() {
        // The context is cast to an Activity. A finishing or destroyed activity cannot host a new
        // window, so show returns without displaying anything.
        Activity thisActivity = (Activity) context;
        if (thisActivity != null) {
            if (thisActivity.isFinishing()) {
                return;
            }
            if (thisActivity.isDestroyed()) {
                return;
            }
        }

        super.show();
    }
    @Override
    public final void dismiss() {
        try {
            // Exceptions from the base dismiss are ignored, so callers can dismiss without
            // guarding against failures.
            super.dismiss();
        } catch (Exception ignored) {}
    }

    public static void showAlert(final Context context, String msg)
    {
        // A null context produces no alert at all.
        if (context == null) return;
        AlertDialog.Builder aldialog  = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.jgeu))
                .setMessage(msg)
                .setIcon(R.drawable.m460)
                .setPositiveButton(context.getString(R.string.iefi), new DismissListener());
        AlertDialog dialog = aldialog.create();
        // The window type is set to a normal application window before the alert is shown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
