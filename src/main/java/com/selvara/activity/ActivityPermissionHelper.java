/*
 * Runs the camera, fine-location and phone-state runtime permission flows of a
 * BaseS2iCameraActivity. Each request method calls the target's granted callback at once if the
 * permission is already held; otherwise it asks the system with a fixed request code. The activity
 * must pass its permission result into onRequestPermissionsResult, which maps that code back to
 * the same permission and picks the granted, denied or never-ask callback on the target.
 */
package com.selvara.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

abstract class ActivityPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = { "android.permission.CAMERA" };
    private static final String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION" };
    private static final String[] PHONE_STATE_PERMISSIONS = { "android.permission.READ_PHONE_STATE" };

    /**
     * Request codes 0, 1 and 2 must match the ones used in the request methods below, and any
     * other code is ignored. A refusal after which the system would no longer show a rationale is
     * reported as never-asked; any other refusal is reported as a plain denial.
     */
    static void onRequestPermissionsResult(BaseS2iCameraActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onCameraPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.onCameraPermissionNeverAsked();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onLocationPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                    target.onLocationPermissionNeverAsked();
                } else {
                    target.onLocationPermissionDenied();
                }
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.sendPendingUpload();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PHONE_STATE_PERMISSIONS)) {
                    target.onPhonePermissionNeverAsked();
                } else {
                    target.onPhonePermissionDenied();
                }
                break;
        }
    }

    static void requestCameraPermission(BaseS2iCameraActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.onCameraPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target,
                    CAMERA_PERMISSIONS, 0);
        }
    }

    static void requestLocationPermission(BaseS2iCameraActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, LOCATION_PERMISSIONS)) {
            target.onLocationPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(target, LOCATION_PERMISSIONS, 1);
        }
    }

    /**
     * Phone-state access gates the pending upload: once the permission is granted, here or in the
     * result handler, sendPendingUpload runs.
     */
    static void requestPhoneStatePermission(BaseS2iCameraActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PHONE_STATE_PERMISSIONS)) {
            target.sendPendingUpload();
        } else {
            ActivityCompat.requestPermissions(target, PHONE_STATE_PERMISSIONS, 2);
        }
    }
}
