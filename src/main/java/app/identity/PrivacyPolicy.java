/*
 * Gates app start on privacy consent. checkPrivacy reports at once when AdSwitch has recorded
 * agreement; otherwise it shows a modal dialog whose tip text links the agreement and policy
 * phrases to their pages. Accepting stores the agreement and reports (true, true). Exiting reports
 * (false, false) and finishes the host, so the context must be an Activity.
 */
package app.identity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fffme.xzqymnq.mi.R;
import com.google.extra.GameHelper;

public class PrivacyPolicy {
    public static String privacyUrl = "https://cdn.example/permission/privacy.html";
    public static String userAgreementUrl = "https://cdn.example/permission/user.html";
    public static Context appContext = null;

    public interface PrivacyCallback {
        /**
         * accepted says whether the user agreed; newlyAccepted is true only when the agreement
         * came from the dialog just shown.
         */
        void onResult(boolean accepted, boolean newlyAccepted);
    }

    public static void openPrivacyPolicy() {
        GameHelper.getInstance().openDialogWebView(privacyUrl, "\u300a\u9690\u79c1\u653f\u7b56\u300b", "");
    }

    public static void openUserAgreement() {
        GameHelper.getInstance().openUserAgreement(userAgreementUrl);
    }

    public static void checkPrivacy(Context context, PrivacyCallback cb) {
        // GameHelper is initialized on both paths so the open methods can use it later.
        GameHelper.getInstance().init(context);
        appContext = context;
        if (AdSwitch.isPrivacyAgreed()) {
            if (cb != null) {
                cb.onResult(true, false);
            }
        } else {
            showPrivacyDialog(context, cb);
        }
    }

    public static void showPrivacyDialog(final Context context, final PrivacyCallback listener) {
        final PrivacyDialog dialog = new PrivacyDialog(context, R.layout.dialog_privacy);
        final TextView tvTips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String appName = context.getResources().getString(com.ss.lib_ads.R.string.app_name);
        String tips = context.getResources().getString(R.string.privacy_tips, appName);
        String agreementKey = context.getResources().getString(R.string.privacy_tips_key1);
        // lastIndexOf links the last occurrence of each phrase. For example, tips "Read A and B"
        // with key "A" gives start 5 and end 6. A missing key gives start -1, and setSpan then
        // throws.
        int firstStart = tips.lastIndexOf(agreementKey);
        int firstEnd = agreementKey.length() + firstStart;
        String privacyKey = context.getResources().getString(R.string.privacy_tips_key2);
        int secondStart = tips.lastIndexOf(privacyKey);
        int secondEnd = privacyKey.length() + secondStart;
        // The statements are appended after tips, so offsets taken from tips still point at the
        // same characters, provided Html.fromHtml leaves the text before the phrases unchanged.
        SpannableStringBuilder str = new SpannableStringBuilder(Html.fromHtml(tips + "<br>" + "<br>" + context.getResources().getString(R.string.to_app_statement_content_1) + "<br>" + "<br>" + context.getResources().getString(R.string.to_app_statement_content_2) + "<br>" + "<br>" + context.getResources().getString(R.string.to_app_statement_content_3)));
        // Text inserted at either edge of a phrase is not linked.
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyPolicy.openUserAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn without underline and in the app's link color instead of the
                // default link style.
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.c_06afc8));
            }
        }, firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyPolicy.openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.c_06afc8));
            }
        }, secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight hides the tap background.
        tvTips.setHighlightColor(Color.TRANSPARENT);
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setText(str);
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 85% of the screen width, so a 1080 px display gives 918 px.
        lp.width = (int) (defaultDisplay.getWidth() * 0.85d);
        dialog.getWindow().setAttributes(lp);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // listener is used without a null check, so callers must pass one whenever the
                // dialog can appear.
                listener.onResult(false, false);
                ((Activity) context).finish();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Agreement is stored before the listener runs, so later checkPrivacy calls skip
                // the dialog.
                AdSwitch.setPrivacyAgreed();
                listener.onResult(true, true);
            }
        });
        dialog.show();
    }
}
