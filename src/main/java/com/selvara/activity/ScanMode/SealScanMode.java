package com.selvara.activity.ScanMode;

import android.widget.RelativeLayout;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.camera.S2iSealModeView;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.view.scan.ScanningView;

import java.util.ArrayList;
import java.util.List;

/**
 * Seal mode (shooting mode 9): checks a seal code inside the round seal box and sends it to the
 * datagrid decode as code type 25. The score of each frame fills the ring of the box, and the zoom
 * chosen on the zoom bar is kept under "seal_mode_zoom".
 */
public class SealScanMode extends BaseScanMode {
    /** Datagrid code type of seal codes; the camera screen sends it with decode type 4. */
    static final int CODE_TYPE = 25;

    public SealScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback);
        setupNavigation();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        scanView = new ScanningView(context);
        focusView = new S2iSealModeView(context);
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
        currentZoom = GlobInfo.getConfigValue("seal_mode_zoom", Constants.getDeviceDefaultZoom());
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
    public void onZoomLevelChanged(int zoomPct) {
        currentZoom = zoomPct;
    }

    @Override
    public void onZoomUpdate(int state, int score) {
        // State 0 (no code) empties the ring.
        ((S2iSealModeView) focusView).setProgress(state == 0 ? 0 : score);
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
        return context.getString(R.string.s2i_scan_mode_seal);
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE;
    }

    @Override
    public int getLayoutId() {
        return 9;
    }

    @Override
    public int getModeId() {
        return 9;
    }

    @Override
    public int getDpi() {
        return currentZoom;
    }
}
