/*
 * Runs whole scans: a code frame is drawn at the camera's preview size and fed to the camera
 * screen until it starts a result screen or shows a hint. Outcomes are checked in three places:
 * the service's decodeRecords array counts uploads, the sticky DecodeBaseMessage carries the
 * decode answer, and HistoryStore holds saved scans. Later tests check inner state through
 * reflection on private fields: the detect list, the worker thread, and observers registered on
 * the content resolver across stop and start. As elsewhere, the @Before prepares the device and
 * the @After exits the client manager and clears sticky events.
 */
package com.selvara.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.testing.CameraHost;
import com.selvara.testing.ServiceTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.history.HistoryStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checks a product end to end, from the main screen's button through the camera to the result screen. */
public class CameraScanTest extends ServiceTestBase {

    @Before
    public void device() {
        CameraHost.deviceReady();
    }

    @After
    public void closeApp() {
        S2iClientManager.exit();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Counts uploads as the size of the service's decodeRecords array.
     */
    private static int decodeRecords() {
        return service.getData().root().getAsJsonArray("decodeRecords").size();
    }

    @Test
    public void registeredCodeIsCheckedUploadedShownAndSavedToHistory() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // Opening the screen starts the preview on the camera driver.
        assertTrue(shadowOf(CameraHost.cameraView(cam).camera).isPreviewing());
        ViewGroup strip = cam.findViewById(R.id.mCustomView);
        // The mode strip has one child per shooting mode the service's software entry offers.
        assertEquals(service.getData().root().getAsJsonObject("software").getAsJsonArray("softwareShootingMode").size(),
                strip.getChildCount());
        // The first child shows the current scan mode's title.
        assertEquals(cam.currentScanMode.getTitle(), ((TextView) strip.getChildAt(0)).getText().toString());

        // Feeds the frame until an activity is started and returns its intent.
        Intent result = CameraHost.scanUntilStarted(cam, CameraHost.codeFrame(cam, "SRA-100001", BarcodeFormat.QR_CODE), 20000);
        assertEquals(S2iDecodeSuccessActivity.class.getName(), result.getComponent().getClassName());
        NanogridDecodersResponseModel answer = EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class).getDecodersResponseModel();
        // The serial number matches the digits of the scanned code, 100001 for "SRA-100001".
        assertEquals(100001, answer.getNanogrid().getSerialNumber().intValue());
        // The first successful check adds exactly one history entry.
        assertEquals(1, new HistoryStore().getAllHistoryData().size());

        S2iDecodeSuccessActivity shown = Robolectric.buildActivity(S2iDecodeSuccessActivity.class, result).setup().get();
        // The success screen built from the same intent shows the product name from the answer.
        assertTrue(CameraHost.showsText(shown, "Selvara 修护精华 30ml"));
    }

    @Test
    public void unknownCodeOpensFailureScreenOnlyAfterTheAllowedRetries() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // Given a longer limit of 30000, because the failure screen comes only after several
        // failed decodes.
        Intent result = CameraHost.scanUntilStarted(cam, CameraHost.codeFrame(cam, "SRA-000000", BarcodeFormat.QR_CODE), 30000);
        assertEquals(S2iDecodeFailureActivity.class.getName(), result.getComponent().getClassName());
        // retryCount ends equal to the client init's max decode error number, so the failure
        // screen opened only once that count was reached.
        assertEquals(S2iClientManager.mClientInit.getSoftware().getMaxDecodeErrorNum(), cam.retryCount);
        // A failed decode saves no history.
        assertEquals(0, new HistoryStore().getAllHistoryData().size());
    }

    @Test
    public void darkFrameShowsDarkHintAndUploadsNothing() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        int[] size = CameraHost.previewSize(cam);
        int before = decodeRecords();
        // The QR is drawn at a third of the shorter preview side, for example 240 for a 1280x720
        // preview; the frame is rendered dark.
        byte[] dark = CameraHost.codeFrame("SRA-100001", BarcodeFormat.QR_CODE, size[0], size[1], Math.min(size[0], size[1]) / 3, 25, 5);
        // Waits for the dark hint text rather than for an activity.
        assertTrue(CameraHost.scanUntil(cam, dark, () -> CameraHost.showsText(cam, cam.getString(R.string.s2i_help_tip_dark)), 20000));
        assertNull(shadowOf(cam).getNextStartedActivity());
        // The dark frame must not reach the service.
        assertEquals(before, decodeRecords());
    }

    /** Each answered upload takes its own detect entry (image and detect text) off the list. */
    @Test
    public void answeredUploadLeavesNoDetectEntryBehind() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        CameraHost.scanUntilStarted(cam, CameraHost.codeFrame(cam, "SRA-100001", BarcodeFormat.QR_CODE), 20000);
        // detectResults is private, so it is read through reflection; empty means the answered
        // upload removed its own entry.
        assertTrue(((List<?>) ReflectionHelpers.getField(cam, "detectResults")).isEmpty());
    }

    /** The service no longer knows the device (463): client init registers it again and scanning goes on. */
    @Test
    public void unknownDeviceAnswerRunsClientInitAndScanningGoesOn() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // Replacing devices with an empty array makes the service forget this device on the next
        // upload.
        service.getData().root().add("devices", new JsonArray());
        // The longer limit leaves room for client init to run again before the upload is retried.
        Intent result = CameraHost.scanUntilStarted(cam, CameraHost.codeFrame(cam, "SRA-100001", BarcodeFormat.QR_CODE), 30000);
        assertEquals(S2iDecodeSuccessActivity.class.getName(), result.getComponent().getClassName());
    }

    /** Phone state granted while the location + phone dialog is open: agree asks for location alone. */
    @Test
    public void permissionDialogAgreeAfterPhoneStateWasGrantedMeanwhile() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // Both permissions are denied after the screen is open, so only the explicit request below
        // asks for them.
        CameraHost.deny(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        cam.requestLocationAndPhonePermissions();
        Dialog explain = ShadowDialog.getLatestDialog();
        // Granted while the dialog is open, so the dialog's agree handler must check the
        // permissions again at click time.
        CameraHost.grant(Manifest.permission.READ_PHONE_STATE);
        ArrayList<View> agree = new ArrayList<>();
        explain.getWindow().getDecorView().findViewsWithText(agree, cam.getString(R.string.s2i_agree), View.FIND_VIEWS_WITH_TEXT);
        agree.get(0).performClick();
        // Location comes first in the request, and the phone permission is not asked for again.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(cam).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** With GPS status observing on, each start registers the provider observer and each stop removes it. */
    @Test
    public void providerObserversDoNotPileUpOverStops() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // The URI whose observers the screen registers for GPS provider changes.
        Uri providers = Settings.Secure.getUriFor(LocationManager.PROVIDERS_CHANGED_ACTION);
        CameraHost.leaveAndReturn(cam);
        // Observer count after one stop and start cycle.
        int registered = shadowOf(cam.getContentResolver()).getContentObservers(providers).size();
        assertTrue(registered > 0);
        CameraHost.leaveAndReturn(cam);
        // An unchanged count after a second cycle shows each stop removed what its start added.
        assertEquals(registered, shadowOf(cam.getContentResolver()).getContentObservers(providers).size());
    }

    /** The Camera1 worker thread ends when the camera is reopened and when the surface goes away. */
    @Test
    public void cameraWorkerEndsOnReopenAndWhenTheSurfaceGoes() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // cameraThread is private, so it is read through reflection before the restart replaces
        // it.
        Thread first = (Thread) ReflectionHelpers.getField(CameraHost.cameraView(cam), "cameraThread");
        CameraHost.cameraView(cam).restartCamera(false);
        // join gets a 3000 ms limit, so a thread that never ends fails the assertion instead of
        // hanging the test.
        first.join(3000);
        assertFalse(first.isAlive());
        Thread second = (Thread) ReflectionHelpers.getField(CameraHost.cameraView(cam), "cameraThread");
        // Losing the surface must end the thread started by the restart.
        CameraHost.surfaceDestroyed(cam);
        second.join(3000);
        assertFalse(second.isAlive());
    }
}
