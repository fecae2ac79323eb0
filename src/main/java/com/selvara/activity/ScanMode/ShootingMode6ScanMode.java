package com.selvara.activity.ScanMode;

import android.widget.RelativeLayout;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.camera.S2iQrcodeFocusView;
import com.selvara.util.Constants;
import com.selvara.view.scan.ScanningView;

import java.util.ArrayList;

/**
 * S2i QR mode (shooting mode 6): checks a product code printed in QR form inside the QR-shaped focus
 * box and uploads it to the nanogrid decode like the macro mode does.
 */
public class ShootingMode6ScanMode extends BaseScanMode {

    public ShootingMode6ScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback);
        setupNavigation();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        scanView = new ScanningView(context);
        focusView = new S2iQrcodeFocusView(context);
        focusView.setButtonName(getTitle());
        focusView.setDetectParam(detectParam);
        initNavigationButtons();
    }

    @Override
    protected void initNavigationButtons() {
        super.initNavigationButtons();
        initCheckModeButtons();
    }

    @Override
    public boolean[] resetNavigation() {
        super.resetNavigation();
        showHintText(null, true);
        currentZoom = Constants.getDeviceDefaultZoom();
        callback.setFrameState(currentZoom);
        boolean flash = Constants.isFlash2() || Constants.isFlashState2();
        if (flash) {
            callback.stopScan();
        } else {
            callback.showLoading();
        }
        return new boolean[]{flash, false};
    }

    @Override
    public void initLayout(RelativeLayout parent) {
        addModeViews(parent);
        setPreviewEnabled(false);
    }

    @Override
    public void onFocusUpdate(int color, float alpha, boolean isThreshold) {
        if (focusView != null) {
            focusView.setRectColor(color, alpha, isThreshold);
        }
    }

    @Override
    public BaseScanMode findModeByIndex(int direction, ArrayList<BaseScanMode> modes) {
        return findNeighbourMode(direction, modes);
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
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

    @Override
    public int getDpi() {
        return currentZoom;
    }
}
