/*
 * Modal dialog with the PrivacyThemeDialog style and a given layout; neither back press nor a
 * touch outside closes it, so only its own buttons can.
 */
package app.identity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.fffme.xzqymnq.mi.R;

public class PrivacyDialog extends Dialog {
    public Handler handler = null;
    public Context context = null;

    public PrivacyDialog(Context context, int layoutId) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(layoutId);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
