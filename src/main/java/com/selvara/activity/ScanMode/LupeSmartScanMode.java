package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Smart loupe mode (shooting mode 22): the macro check with the smart loupe.
 */
public class LupeSmartScanMode extends MacroScanMode {

    public LupeSmartScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback);
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        focusView.setButtonName(getTitle());
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.s2i_scan_mode_lupe_smart);
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_LUPE_SMART;
    }

    @Override
    public int getLayoutId() {
        return 22;
    }

    @Override
    public int getModeId() {
        return 22;
    }
}
