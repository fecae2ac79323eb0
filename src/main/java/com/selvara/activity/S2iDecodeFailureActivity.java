/*
 * Shows the result screen for a failed decode as a list of trace items with coloured dividers and
 * two buttons. addTraceItems fills itemDataList with an optional image item, the alert items and a
 * final failure item that pairs the scanned image with a reference image. onCreate then runs
 * initTraceData(false), derives one divider colour per item and attaches a divider decoration to
 * the shared adapter. initViews sets up the feedback and detail buttons, and onClick routes their
 * taps.
 */
package com.selvara.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.adapterData.trace.TraceItemBaseData;
import com.selvara.adapterData.trace.TraceItemFailureData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫码解析结果
 */
public class S2iDecodeFailureActivity extends S2iDecodeBaseActivity {
    /**
     * Divider colour for each list position, read by the decoration's paint and margin providers;
     * it stays null until buildDividerColors runs on a non-empty item list.
     */
    private List<Integer> dividerColors;
    private Button feedbackButton;
    private Button detailButton;

    @Override
    protected void addTraceItems() {
        TraceItemImageData topImgData = buildImageItem();
        if (topImgData !=null){
            itemDataList.add(topImgData);
        }

        ArrayList<TraceItemBaseData> alertItems = buildAlertItems(false);
        if (alertItems!=null) {
            itemDataList.addAll(alertItems);
        }
        // The failure item always comes last, after any image and alert items.
        itemDataList.add(buildFailureItem());
    }

    protected TraceItemFailureData buildFailureItem() {
        TraceItemFailureData data = new TraceItemFailureData();
        // The scanned image is passed as base64, and the reference image is set next as a URI.
        data.setBase64String(decodeImageBase64);
        // The reference image is the server decode path joined to imageBaseUrl. It is used only
        // when every link from decodeResponse down to a non-empty decode path is present.
        if (decodeResponse != null && decodeResponse.getNanogrid() != null && decodeResponse.getNanogrid().getNanogridProduct() != null && decodeResponse.getNanogrid().getNanogridProduct().getNanogridProductPrintingArchive() != null &&!TextUtils.isEmpty(decodeResponse.getNanogrid().getNanogridProduct().getNanogridProductPrintingArchive().getDecodePath())) {
            data.setCompareImage(imageBaseUrl + decodeResponse.getNanogrid().getNanogridProduct().getNanogridProductPrintingArchive().getDecodePath());
        } else {
            // The fallback icon follows the scan mode. S2I_QRCODE gets the QR code icon. Every
            // other mode gets the selvara icon, including a missing scan_mode_name, which defaults
            // to MACRO.
            String uriStr = "res://" + getPackageName() + "/" + (getIntent().getIntExtra("scan_mode_name", BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.ordinal()) == BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_QRCODE.ordinal() ? R.drawable.s2i_qrcode_icon : R.drawable.s2i_selvara_icon);
            data.setCompareImage(uriStr);
        }
        // Uses the same default as the fallback above, so a missing extra is stored as MACRO.
        data.setScanMode(getIntent().getIntExtra("scan_mode_name", BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.ordinal()));
        return data;
    }

    private void buildDividerColors() {
        if (itemDataList == null || itemDataList.size() == 0) {
            return;
        }
        dividerColors = new ArrayList<>();
        // Only title, failure and description items add a colour; items of any other type add no
        // entry.
        for (TraceItemBaseData item : itemDataList) {
            switch (item.getItemType()) {
                case TYPE_TRACE_TITLE:
                case TYPE_FAILURE:
                    // 只有溯源标题和失败原因底部是白色的
                    dividerColors.add(Color.WHITE);
                    break;
                case TYPE_TRACE_DESCRIPTION:
                    dividerColors.add(getColor(R.color.color_f8f8f8));
                    break;
            }
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_dec_trace);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each divider is a 15 dp stroke in the colour listed for its position, and transparent
        // when no colours were built.
        final HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .paintProvider((pos, params) -> {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(DensityUtil.dip2px(this, 15.0F));
                    if (dividerColors == null) {
                        paint.setColor(Color.TRANSPARENT);
                    } else {
                        paint.setColor(dividerColors.get(pos));
                    }
                    return paint;
                })
                .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                    // Light grey dividers are inset 15 dp on both sides, while white ones span the
                    // full width. The stored colour is compared with the resolved color_f8f8f8
                    // value.
                    private int marginFor(int pos) {
                        int F8F8F8 = getColor(R.color.color_f8f8f8);
                        if (dividerColors.get(pos) == F8F8F8) {
                            return DensityUtil.dip2px(S2iDecodeFailureActivity.this, 15.0F);
                        }
                        return 0;
                    }

                    @Override
                    public int dividerLeftMargin(int pos, RecyclerView parent) {
                        return marginFor(pos);
                    }

                    @Override
                    public int dividerRightMargin(int pos, RecyclerView parent) {
                        return marginFor(pos);
                    }
                })
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapterHelper.getAdapter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colours are built from itemDataList as it stands after initTraceData(false), and the
        // decoration that reads them is attached only after that.
        initTraceData(false);
        buildDividerColors();
        initRecyclerView();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_s2i_dec_failure);
        voiceImageView = findViewById(R.id.base_dec_img_voice);

        feedbackButton = findViewById(R.id.new_dec_result_btn_feedback);
        // Feedback needs a configured feedback URL and a decode record with a positive id;
        // otherwise the button is hidden and gets no listener.
        if (!TextUtils.isEmpty(Constants.getFeedbackUrl()) && this.decodeResponse != null && this.decodeResponse.getId() > 0) {
            feedbackButton.setVisibility(View.VISIBLE);
            feedbackButton.setOnClickListener(this);
        } else {
            feedbackButton.setVisibility(View.GONE);
        }

        detailButton = findViewById(R.id.new_dec_result_btn_detail);
        // The detail button is tinted with the configured theme colour string.
        detailButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));
        detailButton.setOnClickListener(this);
        super.initViews();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Both buttons reach this method through the listener set in initViews, and the base class
        // handles every click first.
        if (v == detailButton) {
            finish();
        }  else if (v == feedbackButton) {
            // This branch only runs when initViews found a positive decode id, so decodeResponse
            // is non-null here.
            Intent intent = new Intent(this, FeedbackWebActivity.class);
            intent.putExtra("webSiteUrl", Constants.getFeedbackUrl());
            intent.putExtra("webSiteTitle", R.string.s2i_complaint_and_feedback);
            intent.putExtra("decodeId", decodeResponse.getId());
            startActivity(intent);
        }
    }
}
