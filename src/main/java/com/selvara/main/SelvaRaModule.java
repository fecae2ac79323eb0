package com.selvara.main;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.selvara.activity.S2iCameraActivity;
import com.selvara.activity.S2iLoginActivity;
import com.selvara.callback.S2iClientInitBase;
import com.selvara.callback.S2iClientInitResult;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

/**
 * Entry point of the scan module for the app that embeds it.
 */
public class SelvaRaModule {

    private static final String TAG = "SelvaRaModule";

    public enum Language {
        S2I_LANGUAGE_ZH, S2I_LANGUAGE_EN, S2I_LANGUAGE_JP
    }

    /** Decode results for a host app (JSON texts built by Constants). */
    public interface SelvaRaResultInterface {
        void onSelvaRaResult(String result);

        void onSelvaRaError(String error);
    }

    /** Client init answers for a host app that drives detection itself (S2iCloudScanMode). */
    public interface S2iClientInitInterface {
        void onS2iClientInit(S2iClientInitResult result);

        void onS2iClientInitError(S2iClientInitBase result);
    }

    /** Host callback for decode results; null shows the results in the module's own screens. */
    public static SelvaRaResultInterface selvaRaResultInterface;
    /** Host callback for client init answers. */
    public static S2iClientInitInterface s2iClientInitInterface;

    /**
     * Initialises the module once per process: application, stored local settings, the screen
     * metrics the camera screens lay out with, and location.
     */
    public static void init(Application application) {
        S2iClientManager.ThisApplication = application;
        // A new process knows no client init and runs no request yet.
        S2iClientManager.mClientInit = null;
        S2iClientManager.runningRequestQueue.clear();
        GlobInfo.loadLocalSettings();

        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        GlobInfo.M_NSCREENWIDTH = width;
        GlobInfo.M_NSCREENHEIGHT = height;
        // The preview is a 4:3 picture across the screen width (portrait).
        GlobInfo.M_PREVIEWHEIGHT = Math.min(height, width * 4 / 3);
        GlobInfo.setConfigValue("ScreenWidth", width);
        GlobInfo.setConfigValue("ScreenHeight", height);

        Constants.setCameraType(GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled())
                ? "Camera2" : "Camera1");
        // Location runs from the start when the app already has the permission; the camera
        // screen restarts it once the permission is granted.
        S2iClientManager.getInstance().restartLocation(60, true);
        RLog.i(TAG, "init " + width + "x" + height + ", service " + S2iClientManager.getWebServiceUrl());
    }

    /**
     * Opens the camera screen: Camera2 or Camera1 by the stored camera version (default from the
     * device config). When the service forces login and nobody is logged in, the login screen
     * comes first; it starts the camera after a successful login.
     *
     * @param sdk the module runs embedded in a host app (back leaves the module at once)
     */
    public static void startS2iCamera(boolean sdk) {
        Application app = S2iClientManager.ThisApplication;
        if (app == null) {
            throw new IllegalStateException("SelvaRaModule.init was not called");
        }
        S2iClientManager.SDK = sdk;
        GlobInfo.setConfigValue("S2iSDK", sdk);

        Intent intent = new Intent();
        if (Constants.isForceLogin() && !GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
            intent.setClass(app, S2iLoginActivity.class);
            intent.putExtra("firstLogin", true);
        } else {
            boolean camera2 = GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled());
            Constants.setCameraType(camera2 ? "Camera2" : "Camera1");
            intent.setClass(app, camera2 ? S2iCamera2Activity.class : S2iCameraActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
