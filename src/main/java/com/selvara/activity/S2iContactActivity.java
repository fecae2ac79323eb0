/*
 * Contact-us screen that colors the phone, website and email text with the app theme color and
 * makes each row clickable. The phone row opens the dialer with the configured number. The website
 * row, and the website text itself, open S2iWebViewActivity with the shown text as the
 * "webSiteUrl" extra. The email row opens a mail composer, or shows a toast when no app can take
 * it. init() looks up views from the layout, so it must run after setContentView.
 */
package com.selvara.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.LinkSpan;
import com.selvara.util.ToastUtil;

/**
 * 联系我们
 */
public class S2iContactActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Kept as a field because both the text listener and onClick read its current text as the page
     * to open.
     */
    private TextView websiteView;

    private void init() {

        setCustomTitle(this.getString(R.string.s2i_contact));
        enableBackBtn();
        TextView phone = this.findViewById(R.id.tv_phone);
        websiteView = this.findViewById(R.id.tv_website);
        TextView emailadress = this.findViewById(R.id.tv_email);
        LinearLayout lPhone = this.findViewById(R.id.ll_phone);
        LinearLayout lWebsite = this.findViewById(R.id.ll_website);
        LinearLayout lEmail = this.findViewById(R.id.ll_email);
        lPhone.setOnClickListener(this);
        lWebsite.setOnClickListener(this);
        lEmail.setOnClickListener(this);
        // Color.parseColor throws IllegalArgumentException unless the theme color is a form it
        // accepts, such as "#RRGGBB", so GlobInfo must return one here.
        phone.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        websiteView.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        emailadress.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        phone.setLinkTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        websiteView.setLinkTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        emailadress.setLinkTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));


        // Setting a listener makes the text view clickable, so it takes the tap itself instead of
        // passing it to ll_website. This listener therefore repeats the ll_website branch of
        // onClick.
        websiteView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("webSiteUrl", websiteView.getText());
            intent.setClass(this, S2iWebViewActivity.class);
            this.startActivity(intent);
        });

        // One LinkSpan instance is shared by all three texts. A text that is not already Spannable
        // gets no span.
        LinkSpan linkSpan = new LinkSpan();

        if (phone.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) phone.getText();
            // The range 0 to length with SPAN_INCLUSIVE_EXCLUSIVE covers the whole text.
            spannable.setSpan(linkSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (websiteView.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) websiteView.getText();
            spannable.setSpan(linkSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (emailadress.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) emailadress.getText();
            spannable.setSpan(linkSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Picks the action by view id, and ignores any id other than the three rows.
     */
    @Override
    public void onClick(View view) {
        // 调起拨号界面
        if (view.getId() == R.id.ll_phone) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
            // and no call permission is needed.
            Uri data = Uri.parse("tel:" + this.getString(R.string.s2i_contact_tel_num));
            intent.setData(data);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_website) {
            Intent intent = new Intent();
            // getText() returns a CharSequence, so the extra is stored as a CharSequence, not a
            // String.
            intent.putExtra("webSiteUrl", websiteView.getText());
            intent.setClass(this, S2iWebViewActivity.class);
            this.startActivity(intent);
        } else if (view.getId() == R.id.ll_email) {
            // 调起邮件地址
            try {
                // ACTION_SENDTO with a mailto: URI limits the choice to email apps. When none is
                // installed, startActivity throws ActivityNotFoundException, which the catch below
                // turns into a toast.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                Uri data = Uri.parse("mailto:" + this.getString(R.string.s2i_contact_email_addr));
                intent.setData(data);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(R.string.s2i_no_mail_android);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_contact_us);
        // Runs after setContentView so findViewById can find the layout's views.
        init();
    }
}
