package com.selvara.activity;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;

/**
 * Answer to the device-config upload the camera screen sends in Pro mode for a device that still
 * runs on the default config. A stored config is marked, so the upload is not sent again.
 */
public class DeviceConfigUploadCallback implements HttpClientCallback {
    private static final String TAG = "DeviceConfigUpload";
    private final BaseS2iCameraActivity activity;

    public DeviceConfigUploadCallback(BaseS2iCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        RLog.i(TAG, "uploadDeviceConfig success");
        GlobInfo.setConfigValue("isUploadConfig", true);
        ToastUtil.showToast("uploadDeviceConfig success");
    }

    @Override
    public void onFailure(int code, String message) {
        RLog.e(TAG, "uploadDeviceConfig fail " + code);
        GlobInfo.recordErrorMessage(activity, code, message);
        ToastUtil.showToast("uploadDeviceConfig fail");
    }
}
