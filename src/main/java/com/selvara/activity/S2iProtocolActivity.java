/*
 * Loads the privacy policy URL from GlobInfo into a WebView with JavaScript enabled. The back
 * arrow and back key both go back through WebView history before closing the screen. The
 * WebViewClient cancels links that lead back to the policy page and goes back in history instead.
 * Other links load in the WebView.
 */
package com.selvara.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;

public class S2iProtocolActivity extends AbsBaseActivity {
    private WebView webView;

    /**
     * Returns true, which consumes the load, only when url is non-empty, contains privacyUrl and
     * the WebView has history. For example: open the policy, follow a link to another page, then
     * tap a link back to the policy. The WebView goes back one entry instead of stacking a new
     * copy.
     */
    private boolean goBackIfMatch(String url, String privacyUrl) {
        if (TextUtils.isEmpty(url) || !url.contains(privacyUrl)
                || webView == null || !webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }


    /**
     * The arrow routes through onBackPressed so it steps back in web history first. It is tinted
     * with the title text color on a mutated copy; any error while tinting only prints a stack
     * trace.
     */
    @Override
    protected void enableBackBtn() {
        ImageButton btnBack = findViewById(R.id.navigation_btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> onBackPressed());
            try {
                int titleTextColor = Color.parseColor(GlobInfo.getTitleTextColor(this));
                Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.s2i_back);
                if (backDrawable != null) {
                    backDrawable = DrawableCompat.wrap(backDrawable).mutate();
                    DrawableCompat.setTint(backDrawable, titleTextColor);
                    btnBack.setImageDrawable(backDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_protocol);
        //titleをセットする
        setCustomTitle(getString(R.string.s2i_privacy));
        enableBackBtn();

        webView = findViewById(R.id.webview_protocol);
        // privacyUrl is kept here for the client's URL checks.
        String privacyUrl = GlobInfo.getPrivacyUrl(this);
        //プライバシーポリシーのURLを読み込む
        webView.loadUrl(privacyUrl);

        //webviewと連動させるオプションを設定する。
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older callback, used on platform versions without the WebResourceRequest
                // variant; both share the same check.
                return goBackIfMatch(url, privacyUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return goBackIfMatch(request.getUrl().toString(), privacyUrl);
            }
        });
        //JavaScriptを有効にする
        webView.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources when the activity is torn down.
        webView.destroy();
    }
}
