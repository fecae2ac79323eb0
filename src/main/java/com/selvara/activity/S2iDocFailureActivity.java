/*
 * Shows a failure page built on S2iDecodeFailureActivity, filled from a sticky DocResultMessage
 * that supplies the image, the detection text, a decode-info string and a message id. It overrides
 * the parent's hooks to hide the product info and merchant QR code, show the uploaded image, and
 * use local drawables for the not-found and seal-code images. buildDebugInfo splits the
 * decode-info string into a score and a thickness for the debug line.
 */
package com.selvara.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.S2i.s2i.R;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemFailureData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 防伪失败页面
 */
public class S2iDocFailureActivity extends S2iDecodeFailureActivity {

    /**
     * Underscore-separated pair; the first part is parsed as a double and the second as an int,
     * and it becomes "0_0" when the message carries none.
     */
    protected String decodeInfo;
    private String debugInfo;
    private long messageId;

    private TraceItemImageData buildImageTrace(int resId){
        TraceItemImageData traceItemImageData = new TraceItemImageData();
        String resImage = "res://" + getPackageName() + "/" + resId;
        traceItemImageData.setImages(Collections.singletonList(resImage));
        return traceItemImageData;
    }

    @Override
    protected void showDebugInfo() {
        buildDebugInfo();
        if(GlobInfo.isDebug()&&!TextUtils.isEmpty(debugInfo)){
            this.debugInfoTextView.setText(debugInfo);
        }
    }

    @Override
    protected void showProductInfo() {
        // Not shown on this page
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void showMerchantQrCode(boolean isQualified) {
        // Not shown on this page
    }

    @Override
    protected TraceItemImageData buildNotFoundImageItem() {
        return buildImageTrace(R.drawable.s2i_seg_notfound);
    }

    @Override
    protected void showUploadImage() {
        this.uploadImageLayout.setVisibility(View.VISIBLE);
        // Rebuilds the bitmap from the Base64 string taken from the sticky message.
        Bitmap bmp = ImageUtil.stringToBitmap(this.imageBase64String);
        this.uploadImageView.setImageBitmap(bmp);
        this.detectResultTextView.setText(this.detectResult);
    }

    @Override
    protected TraceItemFailureData buildFailureItem() {
        // Defaults to the macro mode ordinal; only the seal-code mode adds a compare image to the
        // parent's failure item.
        int scanModel = getIntent().getIntExtra("scan_mode_name", BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.ordinal());
        if(scanModel == BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE.ordinal()){
            TraceItemFailureData item = super.buildFailureItem();
            String sealCodeIcon = "res://" + getPackageName() + "/" + R.drawable.s2i_seal_code_icon;
            item.setCompareImage(sealCodeIcon);
            return item;
        }
        return super.buildFailureItem();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getDocData(DocResultMessage message) {
        if (message != null) {
            this.imageBase64String = message.getImageBase64String();
            this.detectResult = message.getDetectResult();
            decodeInfo = message.getDecodeInfo();
            messageId = message.getId();
            // The default gives the debug line a score of 0.00 and a thickness of 0 instead of no
            // line at all.
            if(TextUtils.isEmpty(decodeInfo)){
                decodeInfo = "0_0";
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ArrayList buildSystemInfoItems(boolean isImageBlurred) {
        ArrayList traceItemDataList = new ArrayList();
        // 系统信息
        TraceItemTitleData title = new TraceItemTitleData();
        title.setTitle(getString(R.string.s2i_system_info));
        title.setDrawableId(R.drawable.s2i_ic_decode_xt);
        traceItemDataList.add(title);
        // 系统信息描述
        TraceItemDescriptionData descriptionData = new TraceItemDescriptionData();
        descriptionData.setContent("图片模糊，请重新扫码。如反复验证都无法成功，请联系厂家或经销商协助鉴定");
        traceItemDataList.add(descriptionData);
        return traceItemDataList;
    }

    @Override
    protected void buildDebugInfo() {
        if(TextUtils.isEmpty(decodeInfo)){
            return;
        }
        // For example, "87.456_3" gives a score of 87.456, shown with the pattern "#0.00", and a
        // thickness of 3; a string without an underscore makes the second index throw.
        double score = Double.parseDouble(decodeInfo.split("_")[0]);
        int thickness = Integer.parseInt(decodeInfo.split("_")[1]);
        debugInfo = "解码id:"+messageId+"    分值:" + NumberUtil.formatNumber(score, "#0.00",true)+"    纳米:"+thickness;
    }
}
