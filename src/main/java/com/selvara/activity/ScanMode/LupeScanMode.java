package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;

/**
 * Loupe mode (shooting mode 2): the macro check of a code seen through a clip-on loupe. The camera
 * screen shows the loupe cover while this mode is current.
 */
public class LupeScanMode extends MacroScanMode {

    public LupeScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, R.string.s2i_scan_mode_lupe, ScanModel.ENUM_SCAN_STATE_LUPE, 2, 2);
    }
}
