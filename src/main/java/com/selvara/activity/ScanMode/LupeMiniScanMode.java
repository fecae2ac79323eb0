package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Mini loupe mode (shooting mode 20): the macro check with the mini loupe.
 */
public class LupeMiniScanMode extends MacroScanMode {

    public LupeMiniScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, R.string.s2i_scan_mode_lupe_mini, ScanModel.ENUM_SCAN_STATE_LUPE_MINI, 20, 20);
    }
}
