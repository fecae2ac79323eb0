/*
 * Shows the decoded result of a contract document as a list of trace rows with colored dividers.
 * initIntentData reads the DocumentDetail from the "pdfDetail" extra. addTraceItems then appends
 * the image, trace, contract, user and blockchain sections to itemDataList and calls
 * buildItemColors last. initRecyclerView draws a divider for each row in the color stored for that
 * position, with side margins only for grey rows. The view-file button opens the document's
 * download link in S2iPDFPreviewActivity, and any other click goes to the base class.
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
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.android.base.model.DocumentRole;
import com.selvara.util.DateFormatter;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同类的解码信息
 */
public class S2iContractDecActivity extends S2iDecodeBaseActivity {

    /**
     * Compared by reference in onClick to tell its clicks apart from the base class's clicks.
     */
    private Button viewFileButton;
    /**
     * Null when the intent has no "pdfDetail" extra. The contract section and the user section
     * both branch on this.
     */
    private DocumentDetail documentDetail;
    /**
     * Has one divider color for each title, description or info row, in itemDataList order, and
     * the decoration reads it by position. Rows of any other type add no entry.
     */
    private List<Integer> itemColors;

    /**
     * Leaves itemColors null when there are no rows. The paint provider then uses color 0.
     */
    private void buildItemColors() {
        if (itemDataList == null || itemDataList.size() == 0) {
            return;
        }

        itemColors = new ArrayList<>();
        for (TraceItemBaseData itemBaseData : itemDataList) {
            // Title rows get white, and description and info rows get grey color_f8f8f8.
            switch (itemBaseData.getItemType()) {
                case TYPE_TRACE_TITLE:
                    itemColors.add(Color.WHITE);
                    break;
                case TYPE_TRACE_DESCRIPTION:
                case TYPE_TRACE_INFO:
                    itemColors.add(getColor(R.color.color_f8f8f8));
                    break;
                default:
                    break;
            }
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_dec_trace);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterHelper.getAdapter());
        // Each divider is a 15dp stroke whose color comes from itemColors at the divider's
        // position.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .paintProvider((i, parent) -> {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(DensityUtil.dp2px(S2iContractDecActivity.this, 15.0F));
                    if (itemColors == null) {
                        // An ARGB value of 0 is fully transparent, so the dividers are invisible
                        // until colors exist.
                        paint.setColor(0);
                    } else {
                        paint.setColor(itemColors.get(i));
                    }
                    return paint;
                })
                .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {

                    // A grey row gets a 15dp inset on both sides and a white row gets none. The
                    // Integer is unboxed, so == compares the color values.
                    private int getDividerMargin(int position) {
                        if (itemColors.get(position) == getColor(R.color.color_f8f8f8)) {
                            return DensityUtil.dp2px(S2iContractDecActivity.this, 15.0F);
                        }
                        return 0;
                    }

                    @Override
                    public int dividerLeftMargin(int i, RecyclerView recyclerView) {
                        return getDividerMargin(i);
                    }

                    @Override
                    public int dividerRightMargin(int i, RecyclerView recyclerView) {
                        return getDividerMargin(i);
                    }
                })
                .build()
        );


        recyclerView.setAdapter(adapterHelper.getAdapter());
    }

    /**
     * Builds the contract section in this order: title, file name, encoded text, remarks, creation
     * time. Every row except remarks is optional. Without a document detail there is no section.
     */
    private ArrayList buildContractInfoItems() {
        ArrayList traceItemBaseDataList = new ArrayList<>();
        if (documentDetail == null) {
            return traceItemBaseDataList;
        }

        TraceItemTitleData title = new TraceItemTitleData();
        title.setTitle(getString(R.string.s2i_contract_title_info));
        title.setDrawableId(R.drawable.s2i_ic_decode_wdpj);
        traceItemBaseDataList.add(title);

        // 文件名去掉前36个字符后显示
        String fileName = documentDetail.getFileName();
        // Names of 36 characters or fewer get no row. For example, a 40-character name shows only
        // its last 4 characters.
        if(!TextUtils.isEmpty(fileName)&&fileName.length()>36){
            TraceItemInfoData nameInfo = new TraceItemInfoData();
            nameInfo.setKey(getString(R.string.s2i_document_name));
            nameInfo.setValue(documentDetail.getFileName().substring(36));
            traceItemBaseDataList.add(nameInfo);
        }
        String encodeText = documentDetail.getEncodeText();
        if(!TextUtils.isEmpty(encodeText)){
            TraceItemInfoData codeInfo = new TraceItemInfoData();
            codeInfo.setKey(getString(R.string.s2i_data_in_code));
            codeInfo.setValue(encodeText);
            traceItemBaseDataList.add(codeInfo);
        }
        String remarks = documentDetail.getDescription();
        TraceItemInfoData remarksInfo = new TraceItemInfoData();
        remarksInfo.setKey(getString(R.string.s2i_remarks_with_whitespace));
        // An empty or null description is shown as "无", so the remarks row is always present.
        if (TextUtils.isEmpty(remarks))
            remarks = "无";
        remarksInfo.setValue(remarks);
        traceItemBaseDataList.add(remarksInfo);
        // If the formatted date comes back empty, the creation-time row is skipped.
        String creationTime = DateFormatter.formatDate(documentDetail.getCreateTime());
        if (!TextUtils.isEmpty(creationTime)) {
            TraceItemInfoData creationTimeInfo = new TraceItemInfoData();
            creationTimeInfo.setKey(getString(R.string.s2i_creation_time));
            creationTimeInfo.setValue(creationTime);
            traceItemBaseDataList.add(creationTimeInfo);
        }

        // The last row here is always remarks or creation time, both info rows, so the section
        // always ends with bottom padding.
        if (traceItemBaseDataList.get(traceItemBaseDataList.size() - 1) instanceof TraceItemInfoData) {
            ((TraceItemInfoData) traceItemBaseDataList.get(traceItemBaseDataList.size() - 1)).setAddBottomPadding(true);
        }

        return traceItemBaseDataList;
    }

    private void setupViewFileButton() {
        viewFileButton = findViewById(R.id.btn_dec_trace_more);
        viewFileButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));
        viewFileButton.setText(R.string.s2i_view_e_file);
        viewFileButton.setVisibility(View.VISIBLE);
        viewFileButton.setOnClickListener(this);
    }

    /**
     * Always starts with the user title. With no document detail it falls back to the nanogrid
     * data from the decode response as a description row. Otherwise it adds company name and email
     * rows when they are non-empty.
     */
    private ArrayList buildUserInfoItems() {
        ArrayList traceItemBaseDataList = new ArrayList<>();

        TraceItemTitleData title = new TraceItemTitleData();
        title.setTitle(getString(R.string.s2i_contract_user_info));
        title.setDrawableId(R.drawable.s2i_ic_decode_yh);
        traceItemBaseDataList.add(title);

        if (documentDetail == null) {
            if (decodeResponse != null && decodeResponse.getNanogrid() != null) {
                TraceItemDescriptionData descriptionData = new TraceItemDescriptionData();
                descriptionData.setContent(decodeResponse.getNanogrid().getData());
                traceItemBaseDataList.add(descriptionData);
            }
        } else {
            DocumentRole user = documentDetail.getUser();
            if (user != null) {
                String userName = user.getCompanyName();
                if (!TextUtils.isEmpty(userName)) {
                    TraceItemInfoData nameInfo = new TraceItemInfoData();
                    nameInfo.setKey(getString(R.string.s2i_company_name));
                    nameInfo.setValue(userName);
                    traceItemBaseDataList.add(nameInfo);
                }

                String email = user.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    TraceItemInfoData emailInfo = new TraceItemInfoData();
                    emailInfo.setKey(getString(R.string.s2i_emai_with_whitespace));
                    emailInfo.setValue(email);
                    traceItemBaseDataList.add(emailInfo);
                }
            }
        }

        // The title guarantees at least one row, so get(size - 1) is safe. Padding is added only
        // when the last row is an info row, not the title or a description.
        if (traceItemBaseDataList.get(traceItemBaseDataList.size() - 1) instanceof TraceItemInfoData) {
            ((TraceItemInfoData) traceItemBaseDataList.get(traceItemBaseDataList.size() - 1)).setAddBottomPadding(true);
        }

        return traceItemBaseDataList;
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // Stays null when the extra is missing.
        documentDetail = (DocumentDetail) getIntent().getSerializableExtra("pdfDetail");
    }

    @Override
    protected TraceItemImageData createImageItem(String base64, int drawableId) {
        // The drawableId passed in is ignored, so image items always use the verified-PDF
        // drawable.
        return super.createImageItem(base64, R.drawable.s2i_seg_verified_pdf);
    }

    @Override
    protected void addTraceItems() {
        // 添加解码查询到的图片信息
        TraceItemImageData traceItemImageData = buildImageItem();
        // A null image item adds nothing to the list.
        if (traceItemImageData != null) {
            itemDataList.add(traceItemImageData);
        }

        //解码查询到的追溯信息
        ArrayList traceItemBaseDataList = buildTraceInfoItems();
        if (traceItemBaseDataList != null) {
            itemDataList.addAll(traceItemBaseDataList);
        }

        // The contract and user builders never return null, so their rows are added directly. The
        // blockchain builder's result is checked first.
        ArrayList contractInfoItems = buildContractInfoItems();
        itemDataList.addAll(contractInfoItems);
        ArrayList userInfoItems = buildUserInfoItems();
        itemDataList.addAll(userInfoItems);
        ArrayList blockChainItems = buildBlockChainItems();
        if (blockChainItems != null) {
            itemDataList.addAll(blockChainItems);
        }
        // Must run after every section is added so that the colors cover the whole list.
        buildItemColors();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_s2i_dec_trace);
        // Assigned after setContentView so that the view exists, and before super.initViews()
        // runs.
        voiceImageView = findViewById(R.id.base_dec_img_voice);
        super.initViews();

        // Called after super.initViews(), once the layout is in place.
        setupViewFileButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTraceData(true) is called before initRecyclerView in this method.
        initTraceData(true);
        initRecyclerView();
    }

    @Override
    public void onClick(View v) {
        if (v == viewFileButton) {
            // With no document detail the button does nothing. Otherwise the link is the doc
            // server, then "/documents/download/", then the document id.
            if (documentDetail != null) {
                startActivity(new Intent(this, S2iPDFPreviewActivity.class)
                        .putExtra("pdfLink", NetUtil.getDocServer() + "/documents/download/" + documentDetail.getId())
                );
            }
        } else {
            super.onClick(v);
        }
    }
}
