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

/**
 * Industry (document) mode (shooting mode 5): checks a document code inside the document grid and
 * sends it to the datagrid decode as code type 8, whose detect blocks mark the grid cells. While
 * the views are attached, the accelerometer moves the level dot of the focus view.
 */
public class IndustryScanMode extends CheckScanMode implements SensorEventListener {
    /** Datagrid code type of document codes; the camera screen sends it with decode type 1. */
    static final int CODE_TYPE = 8;

    private SensorManager sensorManager;

    public IndustryScanMode(ScanHost scanHost, boolean hasBackButton, CameraEventListener callback) {
        super(scanHost, hasBackButton, callback, CODE_TYPE);
    }

    @Override
    protected FocusView createFocusView() {
        return new S2iDocFocusView(context);
    }

    @Override
    public void initLayout(RelativeLayout parent) {
        super.initLayout(parent);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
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
}
