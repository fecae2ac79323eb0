package com.selvara.activity.ScanMode;

import android.widget.RelativeLayout;

import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.view.scan.ScanningView;

import java.util.ArrayList;
import java.util.List;

/**
 * The modes that check a code inside their own focus box and upload it without the macro tools
 * (custom, industry, seal, S2i QR): the check-mode toolbar, the default zoom and the neighbour
 * switch. A datagrid code type other than 0 is set on the detect param and sent with the decode
 * request; 0 keeps the base upload.
 */
abstract class CheckScanMode extends BaseScanMode {
    private final int codeType;

    CheckScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback, int codeType) {
        super(scanHost, hasBackButton, callback);
        this.codeType = codeType;
        setupNavigation();
    }

    /**
     * The mode's focus box, built anew with each setupNavigation.
     */
    protected abstract FocusView createFocusView();

    /**
     * The zoom the camera is set to on each resetNavigation.
     */
    protected int getStartZoom() {
        return Constants.getDeviceDefaultZoom();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        scanView = new ScanningView(context);
        focusView = createFocusView();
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
        currentZoom = getStartZoom();
        callback.setZoom(currentZoom);
        boolean flash = Constants.isFlash() || Constants.isFlashState();
        if (flash) {
            callback.turnOnFlash();
        } else {
            callback.turnOffFlash();
        }
        return new boolean[]{flash, false};
    }

    @Override
    public void initLayout(RelativeLayout parent) {
        addModeViews(parent);
        setRippleVisible(false);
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
        if (codeType != 0) {
            param.code_type = codeType;
        }
        return param;
    }

    @Override
    protected void submitDetect(String base64StrUpload, SlaviDetectResult result, List evList,
                                OpenCVDetectResult detectResult, boolean takePic, String qrCodeText,
                                boolean isUpload, String thumbnailImageBase64) {
        if (codeType == 0) {
            super.submitDetect(base64StrUpload, result, evList, detectResult, takePic, qrCodeText,
                    isUpload, thumbnailImageBase64);
            return;
        }
        host.onSendRequested(base64StrUpload, result, evList, detectResult, takePic,
                qrCodeText, codeType, isUpload, thumbnailImageBase64);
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
    public int getDpi() {
        return currentZoom;
    }
}
