/*
 * Exercises the hidden admin tools reached from the settings screen's version label, using
 * SettingsTest's static clientInit, login and open helpers against the test service from
 * ServiceTestBase. Tests tap the label, answer the debug key dialog, fill the detect settings
 * form, and add a server URL. Each outcome is checked in started intents, toasts, the values
 * GlobInfo returns and the service's stored data. Most tests run client init and a login first,
 * because the unlock and the upload button react to the software settings and the role those set.
 */
package com.selvara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvara.main.S2iClientManager;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.GlobInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import decodeservice.DecodeService;

import static com.selvara.activity.SettingsTest.clientInit;
import static com.selvara.activity.SettingsTest.login;
import static com.selvara.activity.SettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hidden admin tools: the unlock on the version label, the hub, server URL, detect thresholds, device config, params. */
public class SettingsAdminToolsTest extends ServiceTestBase {

    @Test
    public void tenTapsOnTheVersionOpenTheAdminHubAndItsTools() {
        clientInit();
        login("trace_admin", "Trace8899");
        S2iSettingActivity settings = open();
        // Nine taps start nothing. The tenth opens the hub and turns debug mode on for this role.
        tapVersion(settings, 9);
        assertNull(shadowOf(settings).getNextStartedActivity());
        tapVersion(settings, 1);
        Intent hubIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(S2iScanSettingActivity.class.getName(), hubIntent.getComponent().getClassName());
        assertTrue(GlobInfo.isDebug());

        // The hub is built from the intent the settings screen started, so it receives the same
        // extras.
        Activity hub = Robolectric.buildActivity(S2iScanSettingActivity.class, hubIntent).setup().get();
        // Each row pairs a hub entry's view id with the screen its click must start.
        Object[][] rows = {
                {R.id.tv_scan_setting_server_url, S2iSettingServerUrlActivity.class},
                {R.id.tv_scan_setting_detect, S2iDetectSettingActivity.class},
                {R.id.tv_scan_setting_view_params, S2iViewParamsActivity.class},
        };
        for (Object[] row : rows) {
            // getNextStartedActivity takes the intent off the queue, so each row checks only the
            // intent its own click started.
            hub.findViewById((int) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(),
                    shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unlockNeedsAnAllowedRoleInLoginModeOrTheKeyWithoutIt() {
        clientInit();
        // In login mode this dealer role gets nothing from ten taps: no screen opens and debug
        // stays off.
        login("dealer01", "Dealer0101");
        S2iSettingActivity settings = open();
        tapVersion(settings, 10);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(GlobInfo.isDebug());

        // without login mode the tenth tap asks for the debug key
        service.getData().root().getAsJsonObject("software").addProperty("login", false);
        clientInit();
        settings = open();
        tapVersion(settings, 10);
        // A wrong key shows the key error toast, starts nothing and leaves debug off.
        enterKey("WRONG_KEY");
        assertEquals(settings.getString(R.string.s2i_debug_key_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(GlobInfo.isDebug());

        // Another ten taps reopen the dialog. The right key opens the hub and switches debug on.
        tapVersion(settings, 10);
        enterKey("DEBUG_KEY");
        assertEquals(S2iScanSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(GlobInfo.isDebug());
    }

    @Test
    public void anAddedServerUrlTakesClientInitThere() throws Exception {
        // A second test service, renamed so the init answer shows which server replied.
        DecodeService other = DecodeService.start(0);
        try {
            other.getData().root().getAsJsonObject("software").addProperty("name", "other service");
            Activity screen = Robolectric.buildActivity(S2iSettingServerUrlActivity.class).setup().get();
            // The refresh image in the title bar opens the dialog for a new URL.
            screen.findViewById(R.id.nacigation_img_refrush).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.modify_et_url)).setText(other.getUrl());
            dialog.findViewById(R.id.modify_tip_btn_ok).performClick();

            ListView list = screen.findViewById(R.id.urlistView);
            // Lets the list lay out its rows before the children are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The new URL is expected as the fourth row, after the three rows already listed.
            View added = list.getChildAt(3);
            assertEquals(other.getUrl(), ((TextView) added.findViewById(R.id.itemText)).getText().toString());
            // The click saves WEB_URL, reruns client init against that server and finishes the
            // screen. The stored server list then holds only the added URL.
            added.findViewById(R.id.itemLinearLayout).performClick();
            assertEquals(other.getUrl(), GlobInfo.getConfigValue("WEB_URL", ""));
            waitFor(() -> S2iClientManager.mClientInit != null);
            assertEquals("other service", S2iClientManager.mClientInit.getSoftware().getName());
            assertTrue(screen.isFinishing());
            assertEquals(Collections.singletonList(other.getUrl()), GlobInfo.getServerUrlList());
        } finally {
            // Stopped in finally, so the second service is released even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void detectThresholdsSavedAreWhatGlobInfoReturnsAndTheParamsShow() {
        clientInit();
        Activity screen = Robolectric.buildActivity(S2iDetectSettingActivity.class).setup().get();
        // Inputs are found by the text of their label, through field(), rather than by view id.
        EditText sharpness = field(screen, R.string.s2i_detect_sharpness);
        field(screen, R.string.s2i_detect_reflection).setText("45");
        field(screen, R.string.s2i_detect_min_intensity).setText("25");
        field(screen, R.string.s2i_detect_min_snr).setText("7");
        EditText cameraId = field(screen, R.string.s2i_detect_camera_id);

        // Checks the validation order: empty sharpness, then zero sharpness, then camera id 2.
        // Each rejection shows its own toast, and stored sharpness stays 0.
        sharpness.setText("");
        screen.findViewById(R.id.device_config_save).performClick();
        assertEquals("请输入整数", ShadowToast.getTextOfLatestToast());
        sharpness.setText("0");
        screen.findViewById(R.id.device_config_save).performClick();
        assertEquals("清晰度不能为0", ShadowToast.getTextOfLatestToast());
        sharpness.setText("321");
        cameraId.setText("2");
        screen.findViewById(R.id.device_config_save).performClick();
        assertEquals("无效的镜头", ShadowToast.getTextOfLatestToast());
        assertEquals(0, GlobInfo.getLocalOpenCvSharpness());

        // With camera 1 the save goes through, and all five values read back from GlobInfo; min
        // SNR comes back as a float.
        cameraId.setText("1");
        screen.findViewById(R.id.device_config_save).performClick();
        assertEquals(321, GlobInfo.getLocalOpenCvSharpness());
        assertEquals(45, GlobInfo.getLocalOpenCvReflectionMax());
        assertEquals(25, GlobInfo.getMinIntensitive());
        assertEquals(7f, GlobInfo.getMinSNR(), 0f);
        assertEquals(1, GlobInfo.getLocalCameraId());

        Activity params = Robolectric.buildActivity(S2iViewParamsActivity.class).setup().get();
        String shown = ((TextView) params.findViewById(R.id.tv_view_opencv_params_detail)).getText().toString();
        // The shown text is passed as the assertion message, so a failure prints what the params
        // screen displayed.
        assertTrue(shown, shown.contains("min_sharpness:321\n") && shown.contains("max_reflection:45\n"));
    }

    @Test
    public void deviceConfigUploadReachesTheServiceForTheAdminUserOnly() {
        clientInit();
        login("demo_user", "Selvara2024");
        // For a user without the admin role the upload button is not shown.
        assertFalse(Robolectric.buildActivity(S2iDetectSettingActivity.class).setup().get()
                .findViewById(R.id.device_config_upload).isShown());

        JsonArray users = service.getData().root().getAsJsonArray("users");
        // A deep copy of the second stored user, with a new id and credentials, so the new account
        // keeps that user's role.
        JsonObject admin = users.get(1).getAsJsonObject().deepCopy();
        admin.addProperty("id", 99);
        admin.addProperty("username", "demo_admin");
        admin.addProperty("password", "Admin2024");
        users.add(admin);
        login("demo_admin", "Admin2024");
        Activity screen = Robolectric.buildActivity(S2iDetectSettingActivity.class).setup().get();
        field(screen, R.string.s2i_detect_sharpness).setText("321");
        field(screen, R.string.s2i_detect_reflection).setText("45");
        field(screen, R.string.s2i_detect_min_intensity).setText("25");
        View upload = screen.findViewById(R.id.device_config_upload);
        assertTrue(upload.isShown());
        // "-" is not an integer, so the upload is rejected with the same toast as an empty field.
        field(screen, R.string.s2i_detect_min_snr).setText("-");
        upload.performClick();
        assertEquals("请输入整数", ShadowToast.getTextOfLatestToast());
        field(screen, R.string.s2i_detect_min_snr).setText("7");
        // Counted before the click, so the test can prove that exactly one config was added.
        int configs = service.getData().root().getAsJsonArray("deviceConfigs").size();
        upload.performClick();
        // The flag becomes true once the upload is done. The further one-second wait lets a
        // duplicate upload, if one ran, show up in the count.
        waitFor(() -> GlobInfo.getConfigValue("isUploadConfig", false));
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);

        JsonArray stored = service.getData().root().getAsJsonArray("deviceConfigs");
        assertEquals(configs + 1, stored.size()); // uploaded once
        JsonObject uploaded = stored.get(configs).getAsJsonObject();
        assertEquals(321, uploaded.get("opencvMinSharpness").getAsInt());
        assertEquals(45, uploaded.get("opencvMaxReflection").getAsInt());
        assertEquals(25, uploaded.get("minIntensitive").getAsInt());
        assertEquals(7.0, uploaded.get("minSNR").getAsDouble(), 0.0);
        // The uploaded config is named after the device model.
        assertEquals(Build.MODEL, uploaded.get("name").getAsString());
        assertEquals(321, GlobInfo.getLocalOpenCvSharpness());
        assertEquals(25, GlobInfo.getMinIntensitive());
    }

    /**
     * Each tap is a separate click on the version label; the unlock counts them.
     */
    private static void tapVersion(Activity settings, int taps) {
        for (int i = 0; i < taps; i++) {
            settings.findViewById(R.id.c_version).performClick();
        }
    }

    /** Types the key into the debug key dialog and confirms. */
    private static void enterKey(String key) {
        // The cast fails if the latest dialog is not an AndroidX AlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The key input is found by walking the dialog's views rather than by id.
        EditText input = findEditText((ViewGroup) dialog.getWindow().getDecorView());
        input.setText(key);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread, such as the toast or starting the
        // hub, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null when the group
     * holds none.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            EditText found = child instanceof EditText ? (EditText) child
                    : child instanceof ViewGroup ? findEditText((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The input right below the label with this text on the detect settings form. */
    private static EditText field(Activity screen, int label) {
        // Labels and their inputs are sibling views under the same parent as et_dist, each label
        // directly followed by its input.
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.et_dist).getParent();
        // Stops before the last child, since a label there would have no input after it.
        for (int i = 0; i < form.getChildCount() - 1; i++) {
            View child = form.getChildAt(i);
            // EditText is excluded because it extends TextView and could hold the same text as the
            // label.
            if (child instanceof TextView && !(child instanceof EditText)
                    && screen.getString(label).contentEquals(((TextView) child).getText())) {
                return (EditText) form.getChildAt(i + 1);
            }
        }
        // Fails the test with the label text when the form has no such field.
        throw new AssertionError("no field labelled " + screen.getString(label));
    }
}
