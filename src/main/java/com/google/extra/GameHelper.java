/*
 * Shows a web page with a title in a themed dialog, using the context stored by the one shared
 * instance. openUserAgreement fills in a title from the app's strings.
 */
package com.google.extra;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.fffme.xzqymnq.mi.R;

/**
 * Opens the game's web pages, such as the user agreement and the privacy policy, in a dialog over
 * the activity given to init.
 */
public class GameHelper {
    private static final GameHelper instance = new GameHelper();
    /**
     * Has to be set by init before any page opens, since every view and the dialog are built from
     * it.
     */
    private Context context;

    public static GameHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Shows the page at url under the given title; extra is not used by this shell.
     */
    public void openDialogWebView(String url, String title, String extra) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        WebView webView = new WebView(context);
        // -1 is MATCH_PARENT for both width and height, so the page fills the space under the
        // title.
        layout.addView(webView, new LinearLayout.LayoutParams(-1, -1));
        webView.loadUrl(url);
        Dialog dialog = new Dialog(context, R.style.PrivacyThemeDialog);
        dialog.setContentView(layout);
        dialog.show();
    }

    public void openUserAgreement(String url) {
        // The title comes from the privacy_tips_key1 string, and extra is passed empty.
        openDialogWebView(url, context.getString(R.string.privacy_tips_key1), "");
    }
}
