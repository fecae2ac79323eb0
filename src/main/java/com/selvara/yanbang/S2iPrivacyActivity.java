/*
 * Shows the privacy consent screen: body text in which the privacy-policy and user-agreement
 * phrases are red, tappable links that open a web page, plus Agree and Cancel buttons. Agree, or
 * agreeing in the dialog that Cancel opens, clears the PRIVACY_AGREE_FIRST flag and moves to the
 * main screen. Choosing close in that dialog only finishes this activity. A link tap first stores
 * a title and URL in two fields, and gotoWebView then reads them into the intent. Every key press
 * is swallowed, so Back cannot leave.
 */
package com.selvara.yanbang;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.githang.statusbar.StatusBarCompat;
import com.selvara.activity.AbsBaseActivity;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;
import com.selvara.util.StringUtils;

public class S2iPrivacyActivity extends AbsBaseActivity implements View.OnClickListener {


    private TextView bottomTextView;
    private TextView titleTextView;
    /**
     * Written by a link's onClick just before gotoWebView reads it, so it holds the last link
     * tapped.
     */
    private String customTitle;
    private String customUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        setContentView(R.layout.s2i_activity_privacy);

        initView();
        // initData must follow initView, since it writes into bottomTextView and titleTextView,
        // which are found there.
        initData();
    }

    private void initView() {
        Button btnAgree = findViewById(R.id.btn_privacy_agree);
        Button btnCancel = findViewById(R.id.btn_privacy_cancel);
        bottomTextView = findViewById(R.id.tv_privacy_bottom_text);

        btnAgree.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));

        btnAgree.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // setTextViewSpan replaces this with LinkMovementMethod, which extends
        // ScrollingMovementMethod, so the text still scrolls.
        bottomTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        titleTextView = findViewById(R.id.tv_privacy_title);

    }

    private void initData() {

        // In Chinese the detail string is formatted with the app name and then passed through
        // fullWidthToHalfWidth. In other languages it is used as is, with no name filled in.
        String targetString = LanguageUtil.isCurrentChinese() ? StringUtils.fullWidthToHalfWidth(getString(R.string.s2i_privacy_detail_android, getString(R.string.app_name))) : getString(R.string.s2i_privacy_detail_android);

        String privacyString = getString(R.string.s2i_privacy_compare);
        String userAgreementString = getString(R.string.s2i_user_agreement_compare);

        // Both phrases must occur in targetString: indexOf gives the start of the first match, and
        // the end is that start plus the phrase length.
        int privacyIndex = targetString.indexOf(privacyString), userAgreementIndex = targetString.indexOf(userAgreementString);

        // Example: a privacy phrase found at 40 with length 4 gives the range 40 to 44, end
        // exclusive.
        setTextViewSpan(targetString, privacyIndex, userAgreementIndex, privacyIndex + privacyString.length(), userAgreementIndex + userAgreementString.length());

        titleTextView.setText(String.format(getString(R.string.s2i_privacy_privacy_and_agreement_android), getString(R.string.app_name)));
    }

    private void setTextViewSpan(String totalString, int privacyIndex, int userAgreementIndex, int privacyLastIndex, int userAgreementLastIndex) {

        // Two separate ForegroundColorSpan objects are needed, because setting one span object
        // again on a Spannable moves it rather than adding a second range.
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.RED), userAgreementColor = new ForegroundColorSpan(Color.RED);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link drawing except for the shadow layer and the underline.
                ds.clearShadowLayer();
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {

                customTitle = getString(R.string.s2i_user_agreement);
                customUrl = GlobInfo.getUserAgreement(S2iPrivacyActivity.this);

                gotoWebView();
            }
        }, privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.clearShadowLayer();
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                customTitle = getString(R.string.s2i_privacy_title);
                customUrl = GlobInfo.getPrivacyUrl(S2iPrivacyActivity.this);

                gotoWebView();

            }
        };


        SpannableString spanText = new SpannableString(totalString);
        // The EXCLUSIVE and INCLUSIVE flags only govern how a span grows when text is inserted at
        // its edges. A SpannableString's text is fixed, so both kinds cover the same characters
        // here.
        spanText.setSpan(privacySpan, privacyIndex, privacyLastIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(userAgreementSpan, userAgreementIndex, userAgreementLastIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(privacyColor, privacyIndex, privacyLastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanText.setSpan(userAgreementColor, userAgreementIndex, userAgreementLastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // A transparent highlight keeps a tapped link from showing a colored background.
        bottomTextView.setHighlightColor(getColor(android.R.color.transparent));

        // LinkMovementMethod is what routes taps to the ClickableSpans; without it their onClick
        // never fires.
        bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bottomTextView.setText(spanText);
    }

    private void gotoWebView() {

        // OemWebViewActivity receives the page title and URL under the keys custom_title and
        // custom_url.
        Intent intent = new Intent(this, OemWebViewActivity.class);
        intent.putExtra("custom_title", customTitle);
        intent.putExtra("custom_url", customUrl);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_privacy_agree) {
            startApp();
        } else if (view.getId() == R.id.btn_privacy_cancel) {
            // Cancel does not close the screen directly. It opens a dialog that Back and outside
            // taps cannot dismiss, offering to agree after all or to close.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_uvc);

            builder.setMessage(getString(R.string.s2i_privacy_tip))
                    .setCancelable(false)
                    .setPositiveButton(R.string.s2i_privacy_agree_and_use, (dialog, id) -> {

                        dialog.dismiss();
                        startApp();

                    })
                    .setNegativeButton(R.string.s2i_close_app_android, (dialog, id) -> {

                        dialog.dismiss();
                        // Closing does not write PRIVACY_AGREE_FIRST, so the splash screen's check
                        // finds the same value as before.
                        finish();


                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // getButton is called after show() because AlertDialog creates its buttons only when
            // it is shown.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        }
    }

    private void startApp() {

        // Writing false makes the splash screen go straight to S2iMainActivity from then on.
        GlobInfo.setConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, false);

        Intent intent = new Intent(this, S2iMainActivity.class);
        startActivity(intent);
        // finish() keeps this screen from being left underneath the main screen.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
//        禁用返回键
        return false;
    }
}
