package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.camera.MaskView;
import com.selvara.view.scan.MaskScanView;

/**
 * Custom mode: the only mode when the stored scan-code key asks for it (the mode strip is hidden
 * then). It checks the code inside the mask-shaped box, which idles in translucent black, and sends
 * it to the datagrid decode as code type 27.
 */
public class CustomScanMode extends CheckScanMode {
    /** Datagrid code type of custom codes; the camera screen sends it with decode type 1. */
    static final int CODE_TYPE = 27;

    public CustomScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, CODE_TYPE);
    }

    @Override
    protected FocusView createFocusView() {
        // STAR is the mask MaskView itself falls back to.
        return new MaskView(context, MaskScanView.MaskType.STAR);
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
}
