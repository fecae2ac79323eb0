package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Micro loupe mode (shooting mode 23): the macro check with the micro loupe.
 */
public class LupeMicroScanMode extends MacroScanMode {

    public LupeMicroScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, R.string.s2i_scan_mode_lupe_micro, ScanModel.ENUM_SCAN_STATE_LUPE_MICRO, 23, 23);
    }
}
