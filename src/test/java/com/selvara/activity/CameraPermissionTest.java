/*
 * Runs the camera screen through two blocked states and checks both the blocking and the recovery.
 * A camera permission that is denied first shows the explanation dialog; agreeing sends a request
 * with code 0. The test then feeds the denial back by hand, which opens the no-permission screen
 * for a result and hides the preview. Result codes delivered back to the camera decide whether it
 * stays and shows the preview again or finishes. With GPS off, the GPS tip appears while frames
 * keep arriving, and no upload or result screen happens until location is restored and the screen
 * goes through a stop and start.
 */
package com.selvara.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.selvara.main.S2iClientManager;
import com.selvara.view.PermissionAccessDialog;
import com.selvara.testing.CameraHost;
import com.selvara.testing.ServiceTestBase;
import com.selvara.yanbang.S2iMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A denied camera permission leads to the no-permission screen and back; GPS off shows the GPS tip until it is on. */
public class CameraPermissionTest extends ServiceTestBase {

    @Before
    public void device() {
        CameraHost.deviceReady();
    }

    @After
    public void closeApp() {
        S2iClientManager.exit();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void deniedCameraOpensNoPermissionScreenAndGrantingThereBringsThePreviewBack() throws Exception {
        // Denied before the main screen opens, so the camera screen sees no permission from its
        // first start.
        CameraHost.deny(Manifest.permission.CAMERA);
        S2iMainActivity main = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
        main.findViewById(com.selvara.yanbang.R.id.ib_main_button).performClick();
        // Builds the camera activity from the intent the main button started.
        S2iCameraActivity cam = CameraHost.startNext(main);
        Dialog explain = ShadowDialog.getLatestDialog();
        // An explanation dialog comes before any system request.
        assertTrue(explain instanceof PermissionAccessDialog);
        ArrayList<View> agree = new ArrayList<>();
        explain.getWindow().getDecorView().findViewsWithText(agree, cam.getString(com.S2i.s2i.R.string.s2i_agree), View.FIND_VIEWS_WITH_TEXT);
        agree.get(0).performClick();
        // Agreeing sends the system request with request code 0, which the denial below reuses.
        assertEquals(0, shadowOf(cam).getLastRequestedPermission().requestCode);

        // Robolectric shows no system prompt, so the denial is delivered directly with the same
        // code 0.
        cam.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        CameraHost.idle();
        // Peeked rather than taken and kept in page, because receiveResult below finds the pending
        // request by this same intent.
        Intent page = shadowOf(cam).peekNextStartedActivityForResult().intent;
        assertEquals(S2iNoCameraPermissionActivity.class.getName(), page.getComponent().getClassName());
        // The preview is hidden while there is no camera permission.
        assertEquals(View.INVISIBLE, CameraHost.cameraView(cam).getVisibility());

        // granted on the no-permission screen: it closes and the camera screen shows its preview again
        S2iNoCameraPermissionActivity noPermission = CameraHost.startNext(cam);
        CameraHost.grant(Manifest.permission.CAMERA);
        noPermission.findViewById(com.S2i.s2i.R.id.btn_camera_permission_scan).performClick();
        // With the permission granted, the scan button closes the no-permission screen.
        assertTrue(noPermission.isFinishing());
        // A cancelled result keeps the camera screen open and makes the preview visible again.
        shadowOf(cam).receiveResult(page, Activity.RESULT_CANCELED, null);
        CameraHost.idle();
        assertFalse(cam.isFinishing());
        assertEquals(View.VISIBLE, CameraHost.cameraView(cam).getVisibility());

        // leaving the no-permission screen by its back button (RESULT_OK) closes the camera screen too
        shadowOf(cam).receiveResult(page, Activity.RESULT_OK, null);
        // An OK result finishes the camera screen.
        assertTrue(cam.isFinishing());
    }

    @Test
    public void gpsOffShowsGpsTipAndBlocksUploadUntilGpsIsOnAgain() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // GPS is turned off after the screen is open, so it is the running screen that reacts.
        CameraHost.gpsOff();
        byte[] frame = CameraHost.codeFrame(cam, "SRA-100002", BarcodeFormat.QR_CODE);
        // Number of decode records before scanning, to show later that none were uploaded.
        int records = service.getData().root().getAsJsonArray("decodeRecords").size();
        // Feeds the same QR frame until the GPS tip is shown, within the limit passed as 20000.
        assertTrue(CameraHost.scanUntil(cam, frame, () -> cam.gpsLayout.isShown(), 20000));
        CameraHost.scanFrames(cam, frame, 3); // frames go on while the tip is shown
        assertNull(shadowOf(cam).getNextStartedActivity());
        assertEquals(records, service.getData().root().getAsJsonArray("decodeRecords").size());

        cam.gpsSettingButton.performClick();
        // The tip's settings button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(cam).getNextStartedActivity().getAction());
        CameraHost.location(CameraHost.LATITUDE, CameraHost.LONGITUDE);
        // Location is set first, so on the way back the screen finds GPS on and hides the tip.
        CameraHost.leaveAndReturn(cam);
        assertFalse(cam.gpsLayout.isShown());
        // With the tip gone, scanning reaches the success screen again.
        Intent result = CameraHost.scanUntilStarted(cam, frame, 20000);
        assertEquals(S2iDecodeSuccessActivity.class.getName(), result.getComponent().getClassName());
    }
}
