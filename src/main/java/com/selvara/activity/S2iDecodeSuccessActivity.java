/*
 * Shows the result screen for a successful decode: a list of trace items, an optional button to a
 * marketing page and an optional red packet that opens a lottery page. addTraceItems assembles the
 * items in a fixed order and, as its last step, one divider colour per item, which the decoration
 * from initRecyclerView reads by position. initViews loads the layout, wires the red packet and
 * the more button from the decode response, and then calls the base initViews. onCreate runs
 * initTraceData(true) before attaching the list.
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
import com.selvara.adapterData.trace.TraceItemBaseData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.main.SelvaRaModule;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;
import com.selvara.util.ToastUtil;
import com.selvara.view.RedPacketView;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫码解析结果
 */
public class S2iDecodeSuccessActivity extends S2iDecodeBaseActivity {
    protected Button moreButton;
    /**
     * Marketing URL, possibly with the nanogrid data appended; set by initMoreButton and opened by
     * onClick.
     */
    private String moreUrl;
    private List<Integer> dividerColors;

    /**
     * Lottery page URL from the product; onOpenPacket may rewrite it once.
     */
    private String lotteryUrl;
    private RedPacketView redPacketView;

    private void buildDividerColors() {
        if (itemDataList == null || itemDataList.size() == 0) {
            return;
        }
        dividerColors = new ArrayList<>();

        // The theme colour string is parsed once and reused for every scan item.
        final int themeColor = Color.parseColor(GlobInfo.getThemeColor(this));
        for (TraceItemBaseData item : itemDataList) {
            // Types not listed here add no colour, so the list only has entries for the types
            // below.
            switch (item.getItemType()) {
                case TYPE_SCAN_INFO:
                case TYPE_SCAN_HISTORY:
                    dividerColors.add(themeColor);
                    break;
                case TYPE_TRACE_INFO:
                case TYPE_ADDRESS_INFO:
                case TYPE_REVIEW_DECODE_IMAGE_BUTTON:
                case TYPE_TRACE_DESCRIPTION:
                    dividerColors.add(getColor(R.color.color_f8f8f8));
                    break;
                case TYPE_BLOCKCHAIN:
                    // Block chain items supply their own divider colour.
                    TraceItemBlockChainData blockChain = (TraceItemBlockChainData) item;
                    dividerColors.add(blockChain.getBackgroundColor());
                    break;
                case TYPE_TRACE_TITLE:
                case TYPE_FLEE_IDENTIFY:
                case TYPE_SECURITY:
                    dividerColors.add(Color.WHITE);
                    break;
            }
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_dec_trace);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterHelper.getAdapter());

        // Each divider is a 15 dp stroke in its position's colour, and transparent while no
        // colours exist. Light grey dividers get a 15 dp inset on both sides; all others span the
        // full width.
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
                    // Compares against the resolved color_f8f8f8 value, the same one
                    // buildDividerColors stores for grey items.
                    private int marginFor(int pos) {
                        int F8F8F8 = getColor(R.color.color_f8f8f8);
                        if (dividerColors.get(pos) == F8F8F8) {
                            return DensityUtil.dip2px(S2iDecodeSuccessActivity.this, 15.0F);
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

    private void updateLotteryVisibility() {
        // Without a product, the red packet keeps the visibility set by the layout.
        if (decodeResponse == null || decodeResponse.getNanogrid() == null || decodeResponse.getNanogrid().getNanogridProduct() == null) {
            return;
        }
        lotteryUrl = decodeResponse.getNanogrid().getNanogridProduct().getLotteryWebsiteUrl();
        // The red packet appears only when both the lottery URL and getWechatId return non-empty
        // values.
        if (TextUtils.isEmpty(lotteryUrl) || TextUtils.isEmpty(GlobInfo.getWechatId(this))) {
            redPacketView.setVisibility(View.GONE);
        } else {
            redPacketView.setVisibility(View.VISIBLE);
        }
    }

    private void initMoreButton() {
        if (decodeResponse == null || decodeResponse.getNanogrid() == null || decodeResponse.getNanogrid().getNanogridProduct() == null) {
            return;
        }
        // When isConnectUrl is set, the nanogrid data is appended to the marketing URL, if there is one.
        moreUrl = decodeResponse.getNanogrid().getNanogridProduct().getMarketingUrl();
        if (GlobInfo.isConnectUrl(this) && !TextUtils.isEmpty(moreUrl))
            moreUrl = moreUrl + decodeResponse.getNanogrid().getData();

        // With no URL, the button keeps its layout state and moreButton stays null, so onClick
        // never matches it.
        if (TextUtils.isEmpty(moreUrl)){
            return;
        }

        moreButton = findViewById(R.id.btn_dec_trace_more);
        moreButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
        String moreButtonMessageZh =decodeResponse.getNanogrid().getNanogridProduct().getS2iSuccessButtonMessageZh();
        String moreButtonMessageEn =decodeResponse.getNanogrid().getNanogridProduct().getS2iSuccessButtonMessageEn();
        // The product's own label replaces the layout text only for the current language, and only
        // when it is non-empty; otherwise the default label stays.
        if (LanguageUtil.getCurrentLanguage() == SelvaRaModule.Language.S2I_LANGUAGE_ZH){
            if (!TextUtils.isEmpty(moreButtonMessageZh)){
                moreButton.setText(moreButtonMessageZh);
            }
        } else {
            if (!TextUtils.isEmpty(moreButtonMessageEn)){
                moreButton.setText(moreButtonMessageEn);
            }
        }
    }

    @Override
    protected void applyDebugVisibility() {
        super.applyDebugVisibility();
        // Outside debug mode, the debug panels are hidden, the empty view is shown and release
        // setup runs.
        if (!GlobInfo.isDebug()) {
            findViewById(R.id.s2i_empty_view).setVisibility(View.VISIBLE);
            debugInfoView.setVisibility(View.GONE);
            debugOptionsView.setVisibility(View.GONE);
            setupReleaseMode();
        }
    }

    @Override
    protected void addTraceItems() {
        // Items are added in display order: image, warning, top block chain, history, alerts,
        // decode, info, scan, security, bottom block chain, then trace items. Any builder may
        // return null, and a null result is simply left out.
        TraceItemImageData topImgData = buildImageItem();
        if (topImgData !=null) {
            itemDataList.add(topImgData);
        }

        if (buildWarningItem() != null) {
            itemDataList.add(buildWarningItem());
        }

        TraceItemBlockChainData topBlockChainData = buildTopBlockChainItem();
        if (topBlockChainData != null) {
            itemDataList.add(topBlockChainData);
        }

        TraceItemHistoryData traceItemHistoryData = buildHistoryItem();
        if (traceItemHistoryData != null) {
            itemDataList.add(traceItemHistoryData);
        }

        ArrayList<TraceItemBaseData> alertItems = buildAlertItems(true);
        if (alertItems !=null) {
            itemDataList.addAll(alertItems);
        }

        ArrayList<TraceItemBaseData> decodeItems = buildDecodeItems();
        if (decodeItems != null) {
            itemDataList.addAll(decodeItems);
        }

        ArrayList<TraceItemBaseData> infoItems = buildInfoItems();
        if (infoItems != null) {
            itemDataList.addAll(infoItems);
        }

        ArrayList<TraceItemBaseData> scanItems = buildScanItems();
        if (scanItems != null) {
            itemDataList.addAll(scanItems);
        }

        ArrayList<TraceItemBaseData> securityItems =  buildSecurityItems();
        if (securityItems!=null) {
            itemDataList.addAll(securityItems);
        }

        TraceItemBlockChainData bottomBlockChainData = buildBottomBlockChainItem();
        if (bottomBlockChainData != null) {
            itemDataList.add(bottomBlockChainData);
        }

        // Trace items are added only for roles other than 0, 8 and 9, and only when scan items
        // were built too. When no role is stored, the default is 0, so none are added.
        int role = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
        if (role != 0 && role != 9 && role != 8) {
            ArrayList<TraceItemBaseData> traceItems = buildTraceItems();
            if (scanItems != null && traceItems != null) {
                itemDataList.addAll(traceItems);
            }
        }

        // Colours are derived last, in one pass over the finished list.
        buildDividerColors();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_s2i_dec_trace);
        // This needs the content view set above, because it looks up views in it.
        applyDebugVisibility();
        voiceImageView = findViewById(R.id.base_dec_img_voice);
        redPacketView = findViewById(R.id.ll_red_packet);
        redPacketView.setListener(new RedPacketView.OnChildClickListener() {
            @Override
            public void onClose() {
                redPacketView.setVisibility(View.GONE);
            }

            @Override
            public void onOpenPacket() {
                // Without nanogrid data there is nothing to build the serial from, so the packet
                // is reported as no longer valid.
                if (decodeResponse == null || decodeResponse.getNanogrid() == null) {
                    ToastUtil.showToast("此红包已失效");
                    return;
                }
                ToastUtil.showToast("点击了红包");
                Intent intent = new Intent(S2iDecodeSuccessActivity.this, S2iWebViewActivity.class);
                intent.putExtra("webSiteTitle", "中奖啦!!");
                // A URL ending in '?' has that character dropped and the global serial number,
                // built from client id, serial number and product id, appended. For example,
                // "…/draw?" becomes "…/draw" followed by the serial. Because the field itself is
                // rewritten, a second tap finds no trailing '?' and reuses the same URL.
                if (lotteryUrl.endsWith("?")) {
                    lotteryUrl = lotteryUrl.substring(0, lotteryUrl.length() - 1) + Constants.getGlobalSerialNumber(decodeResponse.getNanogrid().getClientId(), decodeResponse.getNanogrid().getSerialNumber(), decodeResponse.getNanogrid().getProductId());
                }
                intent.putExtra("webSiteUrl", lotteryUrl);
                startActivity(intent);
            }
        });
        // Both methods read decodeResponse and run before super.initViews.
        initMoreButton();
        updateLotteryVisibility();
        super.initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // moreButton is null unless initMoreButton found a URL, so this only matches a visible
        // more button.
        if (v == moreButton) {
            Intent intent = new Intent(this, S2iWebViewActivity.class);
            intent.putExtra("webSiteTitle", R.string.s2i_product_details);
            intent.putExtra("webSiteUrl", moreUrl);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initRecyclerView reads adapterHelper and dividerColors, so it runs after
        // initTraceData(true).
        initTraceData(true);
        initRecyclerView();
    }

}
