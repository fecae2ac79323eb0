package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Smart loupe mode (shooting mode 22): the macro check with the smart loupe.
 */
public class LupeSmartScanMode extends MacroScanMode {

    public LupeSmartScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, R.string.s2i_scan_mode_lupe_smart, ScanModel.ENUM_SCAN_STATE_LUPE_SMART, 22, 22);
    }
}
