package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Mini loupe 6 mode (shooting mode 21): the macro check with the mini loupe 6. The model list has no
 * own constant for it; it takes the hidden-QR-code one, which no other mode uses, so that
 * findModeByModel and the stored scan-code key tell it apart.
 */
public class LupeMini6ScanMode extends MacroScanMode {

    public LupeMini6ScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, R.string.s2i_scan_mode_lupe_mini6, ScanModel.ENUM_SCAN_STATE_HIDDEN_QRCODE, 21, 21);
    }
}
