package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Loupe plus mode (shooting mode 7): the macro check with the plus loupe. Its sort key is 8, because
 * 7 is the QR mode's.
 */
public class LupePlusScanMode extends MacroScanMode {

    public LupePlusScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, R.string.s2i_scan_mode_lupe_plus, ScanModel.ENUM_SCAN_STATE_LUPE_PLUS, 7, 8);
    }
}
