package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.camera.S2iSealModeView;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * Seal mode (shooting mode 9): checks a seal code inside the round seal box and sends it to the
 * datagrid decode as code type 25. The score of each frame fills the ring of the box, and the zoom
 * chosen on the zoom bar is kept under "seal_mode_zoom".
 */
public class SealScanMode extends CheckScanMode {
    /** Datagrid code type of seal codes; the camera screen sends it with decode type 4. */
    static final int CODE_TYPE = 25;

    public SealScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, CODE_TYPE);
    }

    @Override
    protected FocusView createFocusView() {
        return new S2iSealModeView(context);
    }

    @Override
    protected int getStartZoom() {
        return GlobInfo.getConfigValue("seal_mode_zoom", Constants.getDeviceDefaultZoom());
    }

    @Override
    public void onZoomLevelChanged(int zoomPct) {
        currentZoom = zoomPct;
    }

    @Override
    public void onScoreUpdate(int state, int score) {
        // State 0 (no code) empties the ring.
        ((S2iSealModeView) focusView).setProgress(state == 0 ? 0 : score);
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
}
