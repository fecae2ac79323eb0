/*
 * Opens the text a span covers, read from the clicked TextView at click time, as an e-mail, phone
 * or web address, and draws that span in the configured theme colour without underline.
 */
package com.selvara.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Clickable link without underline, in the theme colour. The target is the text the span covers
 * in the clicked TextView, so one instance can be shared by several texts.
 */
public class LinkSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
        // Views that are not TextViews, text without spans, or a span no longer attached make the
        // click do nothing.
        if (!(widget instanceof TextView)) {
            return;
        }
        CharSequence text = ((TextView) widget).getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        int start = spanned.getSpanStart(this);
        int end = spanned.getSpanEnd(this);
        if (start < 0 || end <= start) {
            return;
        }
        String target = spanned.subSequence(start, end).toString().trim();
        Uri uri;
        // Text with an @ and no scheme is treated as an e-mail address.
        if (target.contains("@") && !target.contains("://")) {
            uri = Uri.parse("mailto:" + target);
        } else if (target.matches("[+\\d][\\d\\s-]{4,}")) {
            uri = Uri.parse("tel:" + target.replaceAll("[\\s-]", ""));
        } else {
            uri = Uri.parse(target.contains("://") ? target : "https://" + target);
        }
        try {
            widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            RLog.w("LinkSpan", "no activity for " + uri);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // A theme colour that parseColor rejects falls back to the paint's default link colour.
        try {
            ds.setColor(android.graphics.Color.parseColor(GlobInfo.getThemeColor(null)));
        } catch (IllegalArgumentException e) {
            ds.setColor(ds.linkColor);
        }
        ds.setUnderlineText(false);
    }
}
