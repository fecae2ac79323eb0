/*
 * Handles the camera permission for S2iNoCameraPermissionActivity using request code 3. When the
 * permission is held or granted, finishIfCameraGranted runs. A refusal the system will no longer
 * explain sends the user to the app settings, and a refusal that still allows a rationale does
 * nothing.
 */
package com.selvara.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

abstract class NoCameraPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = { "android.permission.CAMERA" };

    static void onRequestPermissionsResult(S2iNoCameraPermissionActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.finishIfCameraGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.openAppSettings();
                }
                break;
        }
    }

    static void requestCameraPermission(S2iNoCameraPermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.finishIfCameraGranted();
        } else {
            ActivityCompat.requestPermissions(target,
                    CAMERA_PERMISSIONS, 3);
        }
    }
}
