/*
 * Hosts a WebView that opens an address passed in the intent and routes links by scheme. http and
 * https links stay in the view, WeChat mini-program links go to the WeChat SDK and the page
 * closes, tel links open the dialer, and other schemes go to any app that can view them. The
 * intent also supplies the cache mode and the title, which is a string resource id or literal text
 * when "usetitle" is "yes". Subclasses can override onBeforeLoad, run just before the first load,
 * and onPageTitleReceived, run for each received page title.
 */
package com.selvara.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class S2iWebViewActivity extends AbsBaseActivity {

    /**
     * Holds the normalised start address after init, and subclasses can read it.
     */
    protected String url;
    /**
     * Created from the layout in init and destroyed in onDestroy.
     */
    protected WebView webView;

    private void exitPage() {
        finish();
    }

    protected void init() {
        enableBackBtn();
        //返回按钮
        findViewById(R.id.navigation_btn_back).setOnClickListener(view -> exitPage());

        webView = findViewById(R.id.wv_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String link = request.getUrl().toString();

                if (link.startsWith("weixin://wap/miniapp/")) {
                    String wechatId = GlobInfo.getWechatId(S2iWebViewActivity.this);
                    if (TextUtils.isEmpty(wechatId)) {
                        // Without a configured WeChat app id the link is not handled here, and the
                        // WebView is left to load it.
                        return false;
                    }
                    IWXAPI api = WXAPIFactory.createWXAPI(S2iWebViewActivity.this, wechatId);

                    String[] split = link.split("/");

                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    try {
                        req.userName = split[4]; // 填小程序原始id
                        req.path = link.split("/" + split[5], 2)[1];                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                        req.miniprogramType = Integer.parseInt(split[5]);// 可选打开 开发版，体验版和正式版
                    } catch (Exception e) {
                        // A link without the id or type segment, or whose type is no number, is not opened.
                        e.printStackTrace();
                        return false;
                    }

                    // 发送到微信
                    api.sendReq(req);

                    // The web page closes once the request is sent.
                    finish();
                    return true;
                } else if (link.startsWith("http://") || link.startsWith("https://")) {
                    //内部跳转
                    view.loadUrl(link);
                    // Loading http and https links in this same view keeps navigation inside the
                    // app.
                    return true;
                } else if (link.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // When no dialer exists, control reaches return false and the WebView
                        // handles the link.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // The same fallback applies to other schemes when no app accepts the view
                        // intent.
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Downloads are not saved here. The URL is passed to an external app, and nothing happens
        // if none can take it.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The user decides for each page that asks; the answer is not kept.
                new AlertDialog.Builder(S2iWebViewActivity.this, R.style.dialog_uvc)
                        .setTitle(R.string.s2i_permission_location_title)
                        .setMessage(origin)
                        .setPositiveButton(R.string.s2i_agree, (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton(R.string.s2i_btn_cancel, (dialog, which) -> callback.invoke(origin, false, false))
                        .setCancelable(false)
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                onPageTitleReceived(title);
            }
        });
        // The cache mode comes from the "cacheMode" extra, or LOAD_DEFAULT when the extra is
        // absent.
        webView.getSettings().setCacheMode(getIntent().getIntExtra("cacheMode", WebSettings.LOAD_DEFAULT));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The "webSiteTitle" extra is read here as a resource id and below as text when usetitle
        // is "yes". A value of 0 falls back to the product-details title.
        int pageTitle = getIntent().getIntExtra("webSiteTitle", 0);
        url = getIntent().getStringExtra("webSiteUrl");
        String usetitle = getIntent().getStringExtra("usetitle");
        RLog.i("WST", "webviewURL11=" + url);
        if (!StringUtils.isEmpty(url)) {
            if (url.length() > 0 && !url.contains("http")) {
                url = "https://" + url;
            }
        }
        RLog.i("WST", "webviewURL=" + url);
        if (0 == pageTitle) pageTitle = R.string.s2i_product_details;

        if ("yes".equals(usetitle)) {
            setCustomTitle(getIntent().getStringExtra("webSiteTitle"));
        } else {
            setCustomTitle(getString(pageTitle));
        }

        // One fixed site host swaps the title for the contact-website string, overriding either
        // title set above.
        if (url != null && url.contains("www.vendor.example")) {
            setCustomTitle(getString(R.string.s2i_contact_website));
        }

        if (url != null && url.contains("file:///android_asset/")) {
            url = url.replace("https://", "");
        }
        // Hook for subclasses, run after all settings and before the first load.
        onBeforeLoad();
        webView.loadUrl(url);

        // The network check only warns, because the load has already been requested.
        if (!NetUtil.checkNetworkState()) {
            new AlertDialog.Builder(this, R.style.dialog_uvc)
                    .setPositiveButton(R.string.s2i_btn_confirm, null)
                    .setMessage(R.string.s2i_login_net_disconnect)
                    .show();
        }

    }

    protected void onPageTitleReceived(String title) {

    }

    protected void onBeforeLoad() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_web_view);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after the base teardown. webView is set in init, which onCreate always calls.
        webView.destroy();
    }
}
