package com.selvara.activity.ScanMode;

import android.widget.RelativeLayout;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.camera.MaskView;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.view.scan.MaskScanView;
import com.selvara.view.scan.ScanningView;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom mode: the only mode when the stored scan-code key asks for it (the mode strip is hidden
 * then). It checks the code inside the mask-shaped box, which idles in translucent black, and sends
 * it to the datagrid decode as code type 27.
 */
public class CustomScanMode extends BaseScanMode {
    /** Datagrid code type of custom codes; the camera screen sends it with decode type 1. */
    static final int CODE_TYPE = 27;

    public CustomScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback);
        setupNavigation();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        scanView = new ScanningView(context);
        // STAR is the mask MaskView itself falls back to.
        focusView = new MaskView(context, MaskScanView.MaskType.STAR);
        focusView.setButtonName(getTitle());
        focusView.setDetectParam(detectParam);
        initNavigationButtons();
    }

    @Override
    protected void initNavigationButtons() {
        super.initNavigationButtons();
        initCheckModeButtons();
    }

    @Override
    public boolean[] resetNavigation() {
        super.resetNavigation();
        showHintText(null, true);
        currentZoom = Constants.getDeviceDefaultZoom();
        callback.setFrameState(currentZoom);
        boolean flash = Constants.isFlash2() || Constants.isFlashState2();
        if (flash) {
            callback.stopScan();
        } else {
            callback.showLoading();
        }
        return new boolean[]{flash, false};
    }

    @Override
    public void initLayout(RelativeLayout parent) {
        addModeViews(parent);
        setPreviewEnabled(false);
    }

    @Override
    public void onFocusUpdate(int color, float alpha, boolean isThreshold) {
        if (focusView != null) {
            focusView.setRectColor(color, alpha, isThreshold);
        }
    }

    @Override
    public SlaviDetectParam createSlaviParam(Rect frame) {
        SlaviDetectParam param = super.createSlaviParam(frame);
        param.code_type = CODE_TYPE;
        return param;
    }

    @Override
    protected void submitDetect(String base64StrUpload, SlaviDetectResult result, List evList,
                                OpenCVDetectResult detectResult, boolean takePic, String qrCodeText,
                                boolean isUpload, String thumbnailImageBase64) {
        host.onSendRequested(base64StrUpload, result, evList, detectResult, takePic,
                qrCodeText, CODE_TYPE, isUpload, thumbnailImageBase64);
    }

    @Override
    public BaseScanMode findModeByIndex(int direction, ArrayList<BaseScanMode> modes) {
        return findNeighbourMode(direction, modes);
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.s2i_scan_mode_custom);
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_CUSTOM;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getModeId() {
        return 0;
    }

    @Override
    public int getDpi() {
        return currentZoom;
    }
}
