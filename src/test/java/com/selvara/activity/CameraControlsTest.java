/*
 * Exercises the camera screen's navigation buttons and checks each effect where it lands: the
 * camera driver's flash mode, the tone generator, the started intents and the stored GlobInfo
 * config. Each test opens the camera through CameraHost.openFromMain after the @Before has made
 * the device ready. The @After exits the client manager and clears sticky EventBus events, so the
 * next test starts clean. Every button press goes through the click helper, which looks the button
 * up by content description inside the navigation view. Debug and pro variants are switched on by
 * writing config values before the screen is opened.
 */
package com.selvara.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.testing.CameraHost;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.GlobInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen's controls: flash, sound, settings, help, refresh (debug), Camera1 ⇄ Camera2 (pro). */
public class CameraControlsTest extends ServiceTestBase {

    @Before
    public void device() {
        // Runs before each test, so the device is prepared through CameraHost before any activity
        // is built.
        CameraHost.deviceReady();
    }

    @After
    public void closeApp() {
        S2iClientManager.exit();
        // The default bus is a process-wide singleton, so sticky decode messages would otherwise
        // outlive the test and be read by the next one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The navigation button of that type (NavigationSettingView names each by its ButtonType). */
    static void click(Activity cam, String type) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any content description that contains the type, ignoring case,
        // so the search is limited to the navigation view.
        cam.findViewById(com.S2i.s2i.R.id.v_camera_navigation)
                .findViewsWithText(found, type, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required, so a type that also matches a second button fails here;
        // the type is the assertion message.
        assertEquals(type, 1, found.size());
        // isShown needs the view and all its ancestors visible, so a button hidden in this build
        // fails here instead of being clicked silently.
        assertTrue(type, found.get(0).isShown());
        found.get(0).performClick();
        // Lets the work posted by the click run before the caller asserts.
        CameraHost.idle();
    }

    @Test
    public void flashSoundSettingsAndHelpButtons() throws Exception {
        S2iCameraActivity cam = CameraHost.openFromMain();
        // The flash assertions below read the mode from this parameters object after each click.
        Camera.Parameters driver = CameraHost.cameraView(cam).camera.getParameters();
        click(cam, "FLASH");
        // First FLASH press turns the torch on, and the second press turns it off again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, driver.getFlashMode());
        click(cam, "FLASH");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, driver.getFlashMode());

        click(cam, "SOUND");
        // Reset after the first SOUND press, so only tones from the next play are counted; muted
        // means the list stays empty.
        ShadowToneGenerator.reset();
        cam.currentScanMode.getSoundPlayer().play();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        // Second SOUND press unmutes, so one play records exactly one tone.
        click(cam, "SOUND");
        cam.currentScanMode.getSoundPlayer().play();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        click(cam, "SETTING");
        // getNextStartedActivity removes the intent it returns, so the HELP check below reads the
        // next intent, not the settings one.
        assertEquals(S2iSettingActivity.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
        click(cam, "HELP");
        Intent help = shadowOf(cam).getNextStartedActivity();
        assertEquals(S2iHelpDetailActivity.class.getName(), help.getComponent().getClassName());
        // The extra "1" is the page key; HelpScreensTest's pages table maps it to the macro help
        // page.
        assertEquals("1", help.getStringExtra("help"));
    }

    @Test
    public void refreshRunsClientInitAgainInDebugMode() throws Exception {
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true); // as the settings' hidden unlock leaves it
        S2iCameraActivity cam = CameraHost.openFromMain();
        // Keeps a reference to the current response, because the wait below compares by identity.
        ClientinitResponseModel first = S2iClientManager.mClientInit;
        click(cam, "REFRESH");
        // Done once the field holds a different object, meaning a new client init answer arrived
        // after REFRESH; an identical answer still counts.
        waitFor(() -> S2iClientManager.mClientInit != first);
    }

    @Test
    public void cameraButtonSwitchesBetweenCamera1AndCamera2() throws Exception {
        GlobInfo.setConfigValue("S2I_PRO", "true"); // the professional build shows the camera button
        // a device-specific config: with the general one ("通用") the client init itself picks Camera2
        JsonObject config = service.getData().root().getAsJsonArray("deviceConfigs").get(0).getAsJsonObject();
        // service is static and shared by the class's tests, so the original name is saved to be
        // put back.
        String general = config.get("name").getAsString();
        config.addProperty("name", "Pixel 7");
        S2iCameraActivity cam;
        try {
            cam = CameraHost.openFromMain();
        } finally {
            // Restored in finally so later tests see the general config even if opening the screen
            // throws.
            config.addProperty("name", general);
        }
        // The default passed is the opposite of the expected value, so a missing key fails the
        // check instead of passing.
        assertFalse(GlobInfo.getConfigValue("cameraVersion", true));
        click(cam, "CAMERA");
        // The Camera1 screen finishes itself when switching.
        assertTrue(cam.isFinishing());
        assertTrue(GlobInfo.getConfigValue("cameraVersion", false));
        // Builds the Camera2 activity from the intent the Camera1 screen started.
        S2iCamera2Activity cam2 = CameraHost.startNext(cam);
        click(cam2, "CAMERA");
        assertTrue(cam2.isFinishing());
        assertFalse(GlobInfo.getConfigValue("cameraVersion", true));
        // Switching back starts the Camera1 activity again.
        assertEquals(S2iCameraActivity.class.getName(), shadowOf(cam2).getNextStartedActivity().getComponent().getClassName());
    }

    /** Debug pro build: the thresholds dialog answers an emptied field with a hint, and stays usable. */
    @Test
    public void thresholdsDialogWithAnEmptiedFieldShowsAHint() throws Exception {
        GlobInfo.setConfigValue("S2I_PRO", "true");
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        S2iCameraActivity cam = CameraHost.openFromMain();
        ArrayList<View> found = new ArrayList<>();
        // The thresholds button is found by its visible text anywhere in the window, not inside
        // the navigation view.
        cam.getWindow().getDecorView().findViewsWithText(found, "Thresholds", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AlertDialog thresholds = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) thresholds.findViewById(com.S2i.s2i.R.id.et_dist)).setText("");
        thresholds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraHost.idle();
        // The expected toast is the number hint the dialog shows for a blank field.
        assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
    }
}
