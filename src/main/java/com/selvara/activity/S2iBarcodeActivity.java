/*
 * Shows a scanned code's content. It reads qrContent from the intent extras, redraws it as an 800
 * by 800 QR bitmap, and shows the text. When the text is an http or https URL it is underlined and
 * clickable, and a click opens it in S2iWebViewActivity. On destroy it recycles
 * BaseS2iCameraActivity.sharedBitmap and clears that reference.
 */
package com.selvara.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;

/**
 * 条码扫描识别结果界面。
 */
public class S2iBarcodeActivity extends AbsBaseActivity {

    private String qrContent = "";


    private void init() {
        TextView tvResult = findViewById(R.id.tv_qrResult);
        ImageView imgQr = findViewById(R.id.iv_qr);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // getString returns null when the key is absent. TextUtils.isEmpty treats null as
            // empty, so no bitmap is drawn, and URLUtil reports null as no URL.
            qrContent = bundle.getString("qrContent");
        }
        if (!TextUtils.isEmpty(qrContent)) {
            Bitmap mBitmap = ImageUtil.createQrCodeBitmap(qrContent, 800, 800);
            imgQr.setImageBitmap(mBitmap);
        }
        //qr content
        if (URLUtil.isHttpUrl(qrContent) || URLUtil.isHttpsUrl(qrContent)) {
            tvResult.setText(Html.fromHtml("<u>" + qrContent + "</u>", Html.FROM_HTML_MODE_COMPACT));
            tvResult.setOnClickListener(v -> openWebSite(qrContent));
        } else {
            tvResult.setText(qrContent);
        }
    }

    /**
     * 扫码结果跳转
     *
     * @param url 网址
     */
    protected void openWebSite(String url) {
        Intent webIntent = new Intent(this, S2iWebViewActivity.class); //新建Intent
        // The title goes in as a string resource id, an int extra, not as text.
        webIntent.putExtra("webSiteTitle", R.string.s2i_qr_scan_title);//设置标题
        webIntent.putExtra("webSiteUrl", url);//网址
        startActivity(webIntent); //页面跳转
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_barcode);
        init();
        setCustomTitle(getString(R.string.s2i_qr_scan_title));
        enableBackBtn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RLog.i("QRBMP", "S2iCameraActivity.mQrBmp=" + BaseS2iCameraActivity.sharedBitmap);
        // Nulling the field after recycle stops later readers from using a recycled bitmap.
        if (null != BaseS2iCameraActivity.sharedBitmap) {
            BaseS2iCameraActivity.sharedBitmap.recycle();
            BaseS2iCameraActivity.sharedBitmap = null;
        }

    }

}
