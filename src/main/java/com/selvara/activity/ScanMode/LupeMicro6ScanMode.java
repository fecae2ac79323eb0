package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Micro loupe 6 mode (shooting mode 24): the macro check with the micro loupe 6.
 */
public class LupeMicro6ScanMode extends MacroScanMode {

    public LupeMicro6ScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, R.string.s2i_scan_mode_lupe_micro6, ScanModel.ENUM_SCAN_STATE_LUPE_MICRO6, 24, 24);
    }
}
