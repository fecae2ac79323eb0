/*
 * WebView screen whose back arrow and back key step through web history and finish once there is
 * none. Once the user has moved past the first page, the title shows the page's own title. On the
 * first page it shows the string resource whose id came as the int "webSiteTitle" extra.
 */
package com.selvara.activity;

import android.os.Bundle;

import com.S2i.s2i.R;

public class S2iRealTimeChartWebViewActivity extends S2iWebViewActivity {

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the base back arrow at onBackPressed so it follows the same history rule.
        this.findViewById(R.id.navigation_btn_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onPageTitleReceived(String title) {
        if (webView.canGoBack()) {
            setCustomTitle(title);
        } else {
            // Expects "webSiteTitle" as a string resource id. If the extra is missing, the default
            // of 0 is passed to getString.
            setCustomTitle(getString(getIntent().getIntExtra("webSiteTitle", 0)));
        }
    }

}
