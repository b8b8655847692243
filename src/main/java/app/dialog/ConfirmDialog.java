/*
 * Builds a two-button question dialog from a fixed layout, with chained setters for the text,
 * icon, button visibility and listener. The answer goes to the ButtonListener: positive from its
 * button, negative from any cancel.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fffme.xzqymnq.mi.R;

/**
 * A question with an icon, a title and two buttons. With the buttons hidden only the positive one
 * shows; cancelling the dialog counts as the negative answer.
 */
public class ConfirmDialog extends Dialog {
    public interface ButtonListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private ButtonListener listener;

    public ConfirmDialog(Context context) {
        // Uses the same theme as the web page dialogs of GameHelper.
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_confirm);
        // The positive button does not dismiss the dialog; the listener has to close it if it
        // should go away.
        findViewById(R.id.btn_confirm_positive).setOnClickListener(v -> {
            // Clicks before setListener do nothing.
            if (listener != null) {
                listener.onPositiveClick();
            }
        });
        // The negative button goes through cancel, so it and any other way of cancelling end in
        // the same listener call below.
        findViewById(R.id.btn_confirm_negative).setOnClickListener(v -> cancel());
        setOnCancelListener(d -> {
            // Checked at cancel time, so a listener set after the dialog was built still gets the
            // answer.
            if (listener != null) {
                listener.onNegativeClick();
            }
        });
    }

    public ConfirmDialog setMessage(String message) {
        ((TextView) findViewById(R.id.tv_confirm_message)).setText(message);
        // Each setter returns this, so calls can be chained, as in new
        // ConfirmDialog(ctx).setMessage(m).setListener(l).show().
        return this;
    }

    public ConfirmDialog setIconRes(int resId) {
        ((ImageView) findViewById(R.id.iv_confirm_icon)).setImageResource(resId);
        return this;
    }

    public ConfirmDialog setDialogTitle(String title) {
        ((TextView) findViewById(R.id.tv_confirm_title)).setText(title);
        return this;
    }

    public ConfirmDialog setButtonsHidden(boolean hidden) {
        // Only the negative button changes; the positive one stays visible whatever is passed.
        findViewById(R.id.btn_confirm_negative).setVisibility(hidden ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }
}
