/*
 * Opens the configured help video URL in a WebView under a back-enabled title bar. The page is set
 * up to fit the screen width, and pinch zoom is allowed.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;

/**
 * 使用帮助-视频
 */
public class S2iHelpVideoWebActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_module_help_video);
        enableBackBtn();
        setCustomTitle(getString(R.string.s2i_help_video));
        WebView webView = findViewById(R.id.s2i_help_video_webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        // Scripts are off for this page, while DOM storage is on.
        settings.setJavaScriptEnabled(false);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        // Built-in zoom with the on-screen buttons hidden leaves pinch-to-zoom as the only zoom
        // gesture.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Together with overview mode, the wide viewport scales the page to fit the screen width
        // when it first loads.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // This is the same URL that S2iHelpActivity checks for emptiness before offering the video
        // entry.
        webView.loadUrl(GlobInfo.getHelpVideoUrl(this));
    }
}
