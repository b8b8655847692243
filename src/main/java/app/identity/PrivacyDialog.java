package app.identity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.fffme.xzqymnq.mi.R;

/**
 * Back presses and outside taps do nothing, so the user must choose a button.
 */
public class PrivacyDialog extends Dialog {
    public Handler handler = null;
    public Context context = null;

    public PrivacyDialog(Context context, int viewId) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(viewId);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
