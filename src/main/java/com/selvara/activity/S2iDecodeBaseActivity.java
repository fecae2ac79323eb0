package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.chad.library.adapter4.QuickAdapterHelper;
import com.selvara.adapterData.trace.TraceItemBaseData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.S2iScanHistoryMessage;
import com.selvara.eventbus.message.ScaleImageMessage;
import com.selvara.okhttp.nanogrid.model.DecodeInfo;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.NetUtil;
import com.selvara.util.SoundPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Common part of the decode result screens. The camera screen posts the answer as a sticky
 * DecodeBaseMessage (subclasses may subscribe to further messages); the rows are built from it by
 * addTraceItems and shown through adapterHelper. Order in onCreate: register (the sticky messages
 * arrive), initIntentData, initViews; the subclass then calls initTraceData.
 */
public abstract class S2iDecodeBaseActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the ResultViewState (Serializable).
     */
    public static final String EXTRA_RESULT_VIEW_STATE = "result_view_state";

    /**
     * Where the result comes from: a scan just made, or a scan opened from the history.
     */
    public enum ResultViewState {
        VIEW_STATE_FROM_CAPTURE,
        VIEW_STATE_FROM_HISTORY
    }

    protected static final int TYPE_TRACE_TITLE = TraceItemBaseData.TYPE_TRACE_TITLE;
    protected static final int TYPE_TRACE_DESCRIPTION = TraceItemBaseData.TYPE_TRACE_DESCRIPTION;
    protected static final int TYPE_TRACE_INFO = TraceItemBaseData.TYPE_TRACE_INFO;
    protected static final int TYPE_FAILURE = TraceItemBaseData.TYPE_FAILURE;
    protected static final int TYPE_SCAN_INFO = TraceItemBaseData.TYPE_SCAN_INFO;
    protected static final int TYPE_SCAN_HISTORY = TraceItemBaseData.TYPE_SCAN_HISTORY;
    protected static final int TYPE_ADDRESS_INFO = TraceItemBaseData.TYPE_ADDRESS_INFO;
    protected static final int TYPE_REVIEW_DECODE_IMAGE_BUTTON = TraceItemBaseData.TYPE_REVIEW_DECODE_IMAGE_BUTTON;
    protected static final int TYPE_BLOCKCHAIN = TraceItemBaseData.TYPE_BLOCKCHAIN;
    protected static final int TYPE_FLEE_IDENTIFY = TraceItemBaseData.TYPE_FLEE_IDENTIFY;
    protected static final int TYPE_SECURITY = TraceItemBaseData.TYPE_SECURITY;

    /**
     * A false-epic score above this marks a suspicious code (the same limit the camera screen uses
     * for its strict re-upload).
     */
    private static final double FALSE_EPIC_LIMIT = 0.3;

    protected List<TraceItemBaseData> itemDataList = new ArrayList<>();
    protected QuickAdapterHelper adapterHelper;
    protected NanogridDecodersResponseModel decodeResponse;
    /** The uploaded image of the decode, base64. */
    protected String decodeImageBase64;
    /** Origin of the service; the archive's decode paths are relative to it. */
    protected String imageBaseUrl;
    protected ImageView voiceImageView;
    protected View debugInfoView;
    protected View debugOptionsView;
    protected TextView debugInfoTextView;
    protected View uploadImageLayout;
    protected ImageView uploadImageView;
    protected TextView detectResultTextView;
    /** Image and on-device check text of the debug panel. */
    protected String imageBase64String;
    protected String detectResult;
    protected String headImageUrl;
    protected ResultViewState resultViewState;
    protected boolean isSuccess;

    private TraceItemAdapter traceItemAdapter;
    private DecodeBaseMessage decodeMessage;
    private boolean releaseMode;
    private String debugText;
    private SoundPlayer soundPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sticky messages posted before this screen started are delivered here.
        EventBus.getDefault().register(this);
        initIntentData();
        traceItemAdapter = new TraceItemAdapter();
        traceItemAdapter.setOnItemClickListener((adapter, view, position) -> onTraceItemClick(adapter.getItem(position)));
        adapterHelper = new QuickAdapterHelper.Builder(traceItemAdapter).build();
        initViews();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDecodeBaseMessage(DecodeBaseMessage message) {
        if (message == null) {
            return;
        }
        decodeMessage = message;
        decodeResponse = message.getDecodersResponseModel();
        decodeImageBase64 = message.getImageBase64String();
        // A subclass message (e.g. DocResultMessage) may have set the debug values already.
        if (imageBase64String == null) {
            imageBase64String = message.getImageBase64String();
        }
        if (detectResult == null) {
            detectResult = message.getDetectResult();
        }
    }

    /**
     * Reads the intent: where the result comes from and the scan mode.
     */
    protected void initIntentData() {
        Serializable state = getIntent().getSerializableExtra(EXTRA_RESULT_VIEW_STATE);
        resultViewState = state instanceof ResultViewState ? (ResultViewState) state : ResultViewState.VIEW_STATE_FROM_CAPTURE;
        imageBaseUrl = NetUtil.getServiceOrigin();
    }

    /**
     * The subclass sets its layout (and voiceImageView) first, then calls this.
     */
    protected void initViews() {
        if (voiceImageView == null) {
            voiceImageView = findViewById(R.id.base_dec_img_voice);
        }
        if (voiceImageView != null) {
            voiceImageView.setOnClickListener(this);
        }
        findDebugViews();
        setCustomTitle(getString(R.string.s2i_result_title));
        enableBackBtn();
        showProductInfo();
        showMerchantQrCode(decodeResponse != null && decodeResponse.getResultCode() == 2);
        if (GlobInfo.isDebug() && !releaseMode) {
            showDebugInfo();
            if (uploadImageLayout != null && !TextUtils.isEmpty(imageBase64String)) {
                showUploadImage();
            }
        }
    }

    private void findDebugViews() {
        if (debugInfoView == null) {
            debugInfoView = findViewById(R.id.ll_dec_debug_info);
            debugOptionsView = findViewById(R.id.ll_dec_debug_options);
            debugInfoTextView = findViewById(R.id.tv_dec_debug_info);
            uploadImageLayout = findViewById(R.id.ll_dec_upload_image);
            uploadImageView = findViewById(R.id.iv_dec_upload_image);
            detectResultTextView = findViewById(R.id.tv_dec_detect_result);
        }
    }

    /**
     * The debug panels are shown in debug mode only.
     */
    protected void applyDebugVisibility() {
        findDebugViews();
        int visibility = GlobInfo.isDebug() ? View.VISIBLE : View.GONE;
        if (debugInfoView != null) {
            debugInfoView.setVisibility(visibility);
        }
        if (debugOptionsView != null) {
            debugOptionsView.setVisibility(visibility);
        }
    }

    /**
     * Release mode: no debug text and no uploaded image are filled in.
     */
    protected void setupReleaseMode() {
        releaseMode = true;
    }

    /**
     * Builds the rows (addTraceItems) and hands them to the list.
     */
    protected void initTraceData(boolean isSuccess) {
        this.isSuccess = isSuccess;
        itemDataList.clear();
        addTraceItems();
        traceItemAdapter.submitList(new ArrayList<>(itemDataList));
    }

    /**
     * Default rows: image, alert and decode rows.
     */
    protected void addTraceItems() {
        TraceItemImageData image = buildImageItem();
        if (image != null) {
            itemDataList.add(image);
        }
        ArrayList<TraceItemBaseData> alertItems = buildAlertItems(isSuccess);
        if (alertItems != null) {
            itemDataList.addAll(alertItems);
        }
        ArrayList<TraceItemBaseData> decodeItems = buildDecodeItems();
        if (decodeItems != null) {
            itemDataList.addAll(decodeItems);
        }
    }

    // ---------------------------------------------------------------- rows

    /**
     * The top image: the uploaded image with the result stamp, or the not-found image. It closes
     * like a section title (white divider below it).
     */
    protected TraceItemImageData buildImageItem() {
        TraceItemImageData item;
        if (isSuccess && !TextUtils.isEmpty(decodeImageBase64)) {
            item = createImageItem(decodeImageBase64, R.drawable.s2i_doc_decode_success);
        } else {
            item = buildNotFoundImageItem();
        }
        if (item != null) {
            item.setItemType(TYPE_TRACE_TITLE);
        }
        return item;
    }

    /**
     * Image row of a drawable (first) and, when there is one, the uploaded image.
     */
    protected TraceItemImageData createImageItem(String base64, int drawableId) {
        TraceItemImageData item = new TraceItemImageData();
        List<String> images = new ArrayList<>();
        images.add(resourceUri(drawableId));
        if (!TextUtils.isEmpty(base64)) {
            images.add(base64);
        }
        item.setImages(images);
        return item;
    }

    protected TraceItemImageData buildNotFoundImageItem() {
        TraceItemImageData item = new TraceItemImageData();
        item.setImages(Collections.singletonList(resourceUri(R.drawable.s2i_seg_notfound)));
        return item;
    }

    /**
     * A warning when the answer marks the code as suspicious, else null.
     */
    protected TraceItemBaseData buildWarningItem() {
        if (decodeResponse == null || decodeResponse.getFalseEpicValue() <= FALSE_EPIC_LIMIT) {
            return null;
        }
        TraceItemDescriptionData warning = new TraceItemDescriptionData();
        warning.setItemType(TYPE_FLEE_IDENTIFY);
        warning.setContent(getString(R.string.s2i_result_warning));
        return warning;
    }

    /**
     * The answer carries no block chain record, so there is no block chain row.
     */
    protected TraceItemBlockChainData buildTopBlockChainItem() {
        return null;
    }

    protected TraceItemBlockChainData buildBottomBlockChainItem() {
        return null;
    }

    /**
     * Scan count of this code (from the decode record) leading to the scan records of the code.
     */
    protected TraceItemHistoryData buildHistoryItem() {
        Nanogrid nanogrid = nanogrid();
        if (nanogrid == null || nanogrid.getSerialNumber() == null) {
            return null;
        }
        TraceItemHistoryData item = new TraceItemHistoryData();
        List<DecodeInfo> infos = decodeResponse.getDecodeRecord() == null ? null : decodeResponse.getDecodeRecord().getDecodeInfos();
        long first = decodeResponse.getCreateTime();
        if (infos != null) {
            for (DecodeInfo info : infos) {
                if (info.getCreateTime() > 0 && (first <= 0 || info.getCreateTime() < first)) {
                    first = info.getCreateTime();
                }
            }
        }
        item.setScanCount(infos == null || infos.isEmpty() ? 1 : infos.size());
        item.setFirstScanTime(first > 0 ? formatTime(first) : "");
        item.setSerialNumber(String.valueOf(nanogrid.getSerialNumber()));
        item.setActivationTime(nanogrid.getTimestamp() > 0 ? formatTime(nanogrid.getTimestamp()) : "");
        return item;
    }

    /**
     * The verdict: genuine, or not genuine followed by the system information of the failure.
     */
    protected ArrayList<TraceItemBaseData> buildAlertItems(boolean isSuccess) {
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        TraceItemTitleData title = new TraceItemTitleData();
        title.setTitle(getString(isSuccess ? R.string.s2i_result_genuine : R.string.s2i_result_not_genuine));
        title.setDrawableId(isSuccess ? R.drawable.s2i_doc_decode_success : R.drawable.s2i_warn);
        items.add(title);
        if (!isSuccess) {
            // Result code 1 asks for a new picture: the image was not good enough.
            boolean blurred = decodeResponse != null && decodeResponse.getResultCode() == 1;
            ArrayList systemItems = buildSystemInfoItems(blurred);
            if (systemItems != null) {
                items.addAll(systemItems);
            }
        }
        return items;
    }

    protected ArrayList buildSystemInfoItems(boolean isImageBlurred) {
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        TraceItemTitleData title = new TraceItemTitleData();
        title.setTitle(getString(R.string.s2i_system_info));
        title.setDrawableId(R.drawable.s2i_ic_decode_xt);
        items.add(title);
        TraceItemDescriptionData description = new TraceItemDescriptionData();
        description.setContent(getString(isImageBlurred ? R.string.s2i_result_image_blurred : R.string.s2i_result_code_not_found));
        items.add(description);
        return items;
    }

    /**
     * What the code holds: its content, global serial number and production date.
     */
    protected ArrayList<TraceItemBaseData> buildDecodeItems() {
        Nanogrid nanogrid = nanogrid();
        if (nanogrid == null) {
            return null;
        }
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        items.add(titleItem(R.string.s2i_decode_info, R.drawable.s2i_ic_decode_wdpj));
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_data_in_code, nanogrid.getData());
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_serial_number, globalSerialNumber(nanogrid));
        if (nanogrid.getTimestamp() > 0) {
            addInfo(items, TYPE_TRACE_INFO, R.string.s2i_production_date, formatDate(nanogrid.getTimestamp()));
        }
        return closeSection(items);
    }

    /**
     * The product: its name and its brand owner.
     */
    protected ArrayList<TraceItemBaseData> buildInfoItems() {
        Nanogrid nanogrid = nanogrid();
        if (nanogrid == null) {
            return null;
        }
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        items.add(titleItem(R.string.s2i_product_details, R.drawable.s2i_ic_decode_yh));
        if (nanogrid.getNanogridProduct() != null) {
            addInfo(items, TYPE_TRACE_INFO, R.string.s2i_product_name, nanogrid.getNanogridProduct().getName());
        }
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_brand_owner, nanogrid.getBrandOwnerName());
        return closeSection(items);
    }

    /**
     * This scan: time, place (opens the map) and the uploaded image (opens it full screen).
     */
    protected ArrayList<TraceItemBaseData> buildScanItems() {
        if (decodeResponse == null) {
            return null;
        }
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        items.add(titleItem(R.string.s2i_scan_info, R.drawable.s2i_ic_decode_xt));
        if (decodeResponse.getCreateTime() > 0) {
            addInfo(items, TYPE_SCAN_INFO, R.string.s2i_scan_time, formatTime(decodeResponse.getCreateTime()));
        }
        addInfo(items, TYPE_ADDRESS_INFO, R.string.s2i_scan_address, scanAddress());
        if (!TextUtils.isEmpty(decodeImageBase64)) {
            TraceItemInfoData review = new TraceItemInfoData();
            review.setItemType(TYPE_REVIEW_DECODE_IMAGE_BUTTON);
            review.setKey(getString(R.string.s2i_review_decode_image));
            review.setValue("");
            items.add(review);
        }
        return items.size() > 1 ? closeSection(items) : null;
    }

    /**
     * The answer carries no security section.
     */
    protected ArrayList<TraceItemBaseData> buildSecurityItems() {
        return null;
    }

    /**
     * The earlier decodes of this code (decode record of the answer), one row each.
     */
    protected ArrayList<TraceItemBaseData> buildTraceItems() {
        if (decodeResponse == null || decodeResponse.getDecodeRecord() == null
                || decodeResponse.getDecodeRecord().getDecodeInfos() == null
                || decodeResponse.getDecodeRecord().getDecodeInfos().isEmpty()) {
            return null;
        }
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        items.add(titleItem(R.string.s2i_trace_info, R.drawable.s2i_ic_decode_wdpj));
        for (DecodeInfo info : decodeResponse.getDecodeRecord().getDecodeInfos()) {
            TraceItemInfoData row = new TraceItemInfoData();
            row.setKey(info.getCreateTime() > 0 ? formatTime(info.getCreateTime()) : "");
            row.setValue(getString(info.getResultCode() == 2 ? R.string.s2i_icon_history_pass : R.string.s2i_icon_history_fail));
            items.add(row);
        }
        return closeSection(items);
    }

    /**
     * Trace information of a document result: brand owner, serial number, time and place of the
     * decode (rows of the title/info types only).
     */
    protected ArrayList buildTraceInfoItems() {
        Nanogrid nanogrid = nanogrid();
        if (nanogrid == null) {
            return null;
        }
        ArrayList<TraceItemBaseData> items = new ArrayList<>();
        items.add(titleItem(R.string.s2i_trace_info, R.drawable.s2i_ic_decode_wdpj));
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_brand_owner, nanogrid.getBrandOwnerName());
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_serial_number, globalSerialNumber(nanogrid));
        if (decodeResponse.getCreateTime() > 0) {
            addInfo(items, TYPE_TRACE_INFO, R.string.s2i_scan_time, formatTime(decodeResponse.getCreateTime()));
        }
        addInfo(items, TYPE_TRACE_INFO, R.string.s2i_scan_address, scanAddress());
        return closeSection(items);
    }

    /**
     * The answer carries no block chain record.
     */
    protected ArrayList buildBlockChainItems() {
        return null;
    }

    // ------------------------------------------------------------- panels

    /**
     * The product name, when the answer has one, becomes the title.
     */
    protected void showProductInfo() {
        Nanogrid nanogrid = nanogrid();
        if (nanogrid != null && nanogrid.getNanogridProduct() != null
                && !TextUtils.isEmpty(nanogrid.getNanogridProduct().getName())) {
            setCustomTitle(nanogrid.getNanogridProduct().getName());
        }
    }

    /**
     * The answer carries no merchant QR code; subclasses that have one show it.
     */
    protected void showMerchantQrCode(boolean isQualified) {
    }

    protected void showDebugInfo() {
        buildDebugInfo();
        if (debugInfoTextView != null && !TextUtils.isEmpty(debugText)) {
            debugInfoTextView.setText(debugText);
        }
    }

    /**
     * Debug text: decode id, image quality, nano count and the on-device check.
     */
    protected void buildDebugInfo() {
        StringBuilder builder = new StringBuilder();
        if (decodeResponse != null) {
            builder.append("解码id:").append(decodeResponse.getId())
                    .append("    分值:").append(decodeResponse.getImageQuality())
                    .append("    纳米:").append(decodeResponse.getNanoCount());
        }
        if (!TextUtils.isEmpty(detectResult)) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(detectResult);
        }
        debugText = builder.toString();
    }

    protected void showUploadImage() {
        uploadImageLayout.setVisibility(View.VISIBLE);
        if (uploadImageView != null) {
            uploadImageView.setImageBitmap(ImageUtil.stringToBitmap(imageBase64String));
        }
        if (detectResultTextView != null) {
            detectResultTextView.setText(detectResult);
        }
    }

    /**
     * Whether a card shows a head image (set when the card names a person). The answer carries no
     * portrait, so the head image is the app's own icon.
     */
    protected void setShowHeadImage(boolean showHeadImage) {
        headImageUrl = showHeadImage ? resourceUri(R.drawable.s2i_selvara_icon) : null;
    }

    // ------------------------------------------------------------- clicks

    @Override
    public void onClick(View v) {
        if (v == voiceImageView) {
            playVoice();
        }
    }

    private void playVoice() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
            soundPlayer.enable();
        }
        soundPlayer.play();
    }

    /**
     * Rows that lead further: scan records, map, full-screen image, block chain.
     */
    protected void onTraceItemClick(TraceItemBaseData item) {
        if (item == null) {
            return;
        }
        switch (item.getItemType()) {
            case TYPE_SCAN_HISTORY: {
                TraceItemHistoryData history = (TraceItemHistoryData) item;
                S2iScanHistoryMessage message = new S2iScanHistoryMessage();
                message.setSerialNumber(history.getSerialNumber());
                message.setActivationTime(history.getActivationTime());
                EventBus.getDefault().postSticky(message);
                startActivity(new Intent(this, S2iDecTraceScanHistoryActivity.class).putExtra("isNormal", true));
                break;
            }
            case TYPE_ADDRESS_INFO: {
                Intent intent = new Intent(this, S2iIMapActivity.class);
                // A scan just made took place where the phone is now (when the phone has a fix).
                double latitude = GlobInfo.getLatitude();
                double longitude = GlobInfo.getLongitude();
                if (resultViewState == ResultViewState.VIEW_STATE_FROM_CAPTURE
                        && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
                    intent.putExtra("lat_lan", longitude + "," + latitude);
                }
                intent.putExtra("location_address", scanAddress());
                startActivity(intent);
                break;
            }
            case TYPE_REVIEW_DECODE_IMAGE_BUTTON: {
                ScaleImageMessage message = new ScaleImageMessage();
                message.setBase64String(decodeImageBase64);
                EventBus.getDefault().postSticky(message);
                startActivity(new Intent(this, S2iScaleImageActivity.class));
                break;
            }
            case TYPE_BLOCKCHAIN: {
                TraceItemBlockChainData blockChain = (TraceItemBlockChainData) item;
                EventBus.getDefault().postSticky(blockChain);
                startActivity(new Intent(this, S2iTraceBlockChainActivity.class).putExtra("block_data", blockChain.getTitle()));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A result left for good is dropped, so a later result screen cannot show it again.
        if (isFinishing() && decodeMessage != null
                && EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class) == decodeMessage) {
            EventBus.getDefault().removeStickyEvent(decodeMessage);
        }
        if (soundPlayer != null) {
            soundPlayer.disable();
        }
    }

    // ------------------------------------------------------------- helpers

    protected Nanogrid nanogrid() {
        return decodeResponse == null ? null : decodeResponse.getNanogrid();
    }

    protected String resourceUri(int resId) {
        return "res://" + getPackageName() + "/" + resId;
    }

    protected String globalSerialNumber(Nanogrid nanogrid) {
        if (nanogrid.getSerialNumber() == null) {
            return null;
        }
        return Constants.getGlobalSerialNumber(nanogrid.getClientId(), nanogrid.getSerialNumber(), nanogrid.getProductId());
    }

    protected String scanAddress() {
        if (decodeResponse == null) {
            return null;
        }
        String province = decodeResponse.getProvince() == null ? "" : decodeResponse.getProvince();
        String city = decodeResponse.getCity() == null || decodeResponse.getCity().equals(province) ? "" : decodeResponse.getCity();
        return province + city;
    }

    protected static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    protected static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    protected TraceItemTitleData titleItem(int titleRes, int drawableId) {
        TraceItemTitleData title = new TraceItemTitleData();
        title.setTitle(getString(titleRes));
        title.setDrawableId(drawableId);
        return title;
    }

    /**
     * Adds a key/value row of the given type when the value is not empty.
     */
    protected void addInfo(List<TraceItemBaseData> items, int type, int keyRes, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TraceItemInfoData info = new TraceItemInfoData();
        info.setItemType(type);
        info.setKey(getString(keyRes));
        info.setValue(value);
        items.add(info);
    }

    /**
     * A section of only its title is left out; otherwise its last info row gets the bottom
     * padding.
     */
    private ArrayList<TraceItemBaseData> closeSection(ArrayList<TraceItemBaseData> items) {
        if (items.size() <= 1) {
            return null;
        }
        TraceItemBaseData last = items.get(items.size() - 1);
        if (last instanceof TraceItemInfoData) {
            ((TraceItemInfoData) last).setAddBottomPadding(true);
        }
        return items;
    }
}
