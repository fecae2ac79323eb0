/*
 * Web page screen whose title bar shows the loaded page's title, and whose back key and back
 * button step back through the page history before closing.
 */
package com.selvara.activity;

import android.os.Bundle;

import com.S2i.s2i.R;

/**
 * 带自定义标题栏的web页面
 */
public class S2iCustomTitleWebViewActivity extends S2iWebViewActivity {

    @Override
    public void onBackPressed() {
        // 返回上一页
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the title-bar back button through onBackPressed, so both controls follow the page
        // history.
        findViewById(R.id.navigation_btn_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onPageTitleReceived(String title) {
        setCustomTitle(title);
    }
}
