/*
 * Shows a web page where the user closes their account, and reports the result back to the calling
 * screen. onCreate builds the page URL from the theme color, stored user id, token and login name,
 * and exposes a JavaScript bridge to the page. When the page calls the bridge, the stored login
 * values are cleared and the cancelled flag is set. Both the system back key and the title-bar
 * back button return RESULT_OK only after that flag has been set.
 */
package com.selvara.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

/**
 * 注销账号页面
 */
public class S2iCancelAccountWebActivity extends AbsBaseActivity {

    /**
     * Set only by the JavaScript bridge; read on exit to decide whether RESULT_OK is set before
     * finishing.
     */
    private boolean cancelled;

    @Override
    public void onBackPressed() {
        if(cancelled){
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_web_view);

        enableBackBtn();
        findViewById(R.id.navigation_btn_back).setOnClickListener(v -> {
            if(cancelled){
                setResult(Activity.RESULT_OK);
            }
            finish();
        });
        setCustomTitle(getString(R.string.s2i_account_cancel));
        WebView webView = findViewById(R.id.wv_web);
        // The page reaches the bridge as window.cancelResult.onCancelSuccess(), which only works
        // because JavaScript is enabled on the next lines.
        webView.addJavascriptInterface(new CancelResultBridge(), "cancelResult");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 支持js
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String themeColor = GlobInfo.getThemeColor(this);
        // A value such as "#1A2B3C" is sent as "1A2B3C" in the color query parameter.
        if(!TextUtils.isEmpty(themeColor)&&themeColor.startsWith("#")){
            themeColor = themeColor.substring(1);
        }
        String userId = GlobInfo.getConfigValue("userId", "");
        String token = GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "");
        String loginName = GlobInfo.getLoginNameByLoginType(true);
        loginName = "username:" + loginName;
        String url = NetUtil.getCancelAccountServer() + "color=" + themeColor+"&id="+userId+"&token="+token+"&username="+loginName;
        webView.loadUrl(url);
    }

    public class CancelResultBridge{
        @JavascriptInterface
        public void onCancelSuccess(){
            // 退出登录
            cancelled = true;
            // Runs on the WebView's JavaScript bridge thread, not the main thread, and clears the
            // auto-login flag, token, role and user id.
            GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
            GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
            GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
            GlobInfo.setConfigValue("userId", "");
        }
    }
}
