package com.selvara.activity.ScanMode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.RelativeLayout;

import com.S2i.s2i.R;
import com.selvara.activity.CameraEventListener;
import com.selvara.camera.FocusView;
import com.selvara.camera.S2iDocFocusView;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.s2iopencv.Rect;
import com.selvara.util.Constants;
import com.selvara.view.scan.ScanningView;

import java.util.ArrayList;
import java.util.List;

/**
 * Industry (document) mode (shooting mode 5): checks a document code inside the document grid and
 * sends it to the datagrid decode as code type 8, whose detect blocks mark the grid cells. While
 * the views are attached, the accelerometer moves the level dot of the focus view.
 */
public class IndustryScanMode extends BaseScanMode implements SensorEventListener {
    /** Datagrid code type of document codes; the camera screen sends it with decode type 1. */
    static final int CODE_TYPE = 8;

    private SensorManager sensorManager;

    public IndustryScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback);
        setupNavigation();
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        scanView = new ScanningView(context);
        focusView = new S2iDocFocusView(context);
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
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        setPreviewEnabled(false);
    }

    @Override
    public void removeViews(RelativeLayout parent) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.removeViews(parent);
    }

    @Override
    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.release();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] and values[1] are the X and Y acceleration in m/s²; the dot leaves the centre
        // as the phone tilts.
        if (focusView instanceof S2iDocFocusView) {
            ((S2iDocFocusView) focusView).setSensorX(event.values[0]);
            ((S2iDocFocusView) focusView).setSensorY(event.values[1]);
            focusView.postInvalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onFocusUpdate(int color, float alpha, boolean isThreshold) {
        if (focusView != null) {
            focusView.setRectColor(color, alpha, isThreshold);
        }
    }

    @Override
    public SlaviDetectParam createSlaviParam(Rect frame) {
        SlaviDetectParam param = super.createSlaviParam(frame);
        param.code_type = CODE_TYPE;
        return param;
    }

    @Override
    protected void submitDetect(String base64StrUpload, SlaviDetectResult result, List evList,
                                OpenCVDetectResult detectResult, boolean takePic, String qrCodeText,
                                boolean isUpload, String thumbnailImageBase64) {
        host.onSendRequested(base64StrUpload, result, evList, detectResult, takePic,
                qrCodeText, CODE_TYPE, isUpload, thumbnailImageBase64);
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
        return context.getString(R.string.s2i_scan_mode_industry);
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_DOC;
    }

    @Override
    public int getLayoutId() {
        return 5;
    }

    @Override
    public int getModeId() {
        return 5;
    }

    @Override
    public int getDpi() {
        return currentZoom;
    }
}
