package com.selvara.camera;

import android.content.Context;

import com.selvara.activity.CameraContract;

/**
 * Camera1 surface of the face-capture screen. It runs the same camera, preview, flash, zoom and
 * picture handling as CameraBase and reports to a CameraContract.CameraCallback.
 */
public class FaceCamera extends CameraBase {

    public FaceCamera(Context context) {
        super(context);
    }

    public void setCameraBaseInterface(CameraContract.CameraCallback callback) {
        super.setCameraBaseInterface(callback);
    }
}
