/*
 * Shows one web page in an embedded WebView. onCreate reads the title and address from the
 * launching intent's extras, sets up the view and loads the address. Link clicks load in the same
 * view, the back key first walks the view's page history, and onDestroy releases the view.
 */
package com.selvara.yanbang;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvara.activity.AbsBaseActivity;
import com.selvara.util.RLog;

/**
 * Web page of the privacy policy or the user agreement, opened from the privacy screen with the
 * extras custom_title and custom_url.
 */
public class OemWebViewActivity extends AbsBaseActivity {

    private static final String TAG = OemWebViewActivity.class.getSimpleName();
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_web_view);
        String title = getIntent().getStringExtra("custom_title");
        String url = getIntent().getStringExtra("custom_url");
        // A missing title extra becomes an empty title rather than null.
        setCustomTitle(title == null ? "" : title);
        enableBackBtn();

        webView = findViewById(R.id.wv_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading the request's address here and returning true keeps every link navigation inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Links stay inside this page.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        // Covers both a missing extra (null) and an empty one; the page then stays blank and only
        // a log line records it.
        if (TextUtils.isEmpty(url)) {
            RLog.e(TAG, "no url to show");
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before onCreate assigned the view; the screen itself
        // closes only when the page history is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The field is not cleared after destroy, so nothing may use the view after this
            // point.
            webView.destroy();
        }
        super.onDestroy();
    }
}
