package com.selvara.activity.ScanMode;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.camera.S2iQrcodeFocusView;

/**
 * S2i QR mode (shooting mode 6): checks a product code printed in QR form inside the QR-shaped focus
 * box and uploads it to the nanogrid decode like the macro mode does.
 */
public class ShootingMode6ScanMode extends CheckScanMode {

    public ShootingMode6ScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, 0);
    }

    @Override
    protected FocusView createFocusView() {
        return new S2iQrcodeFocusView(context);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.s2i_scan_mode_s2i_qr);
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_S2I_QRCODE;
    }

    @Override
    public int getLayoutId() {
        return 6;
    }

    @Override
    public int getModeId() {
        return 6;
    }
}
