/*
 * Runs client init and login against the service from ServiceTestBase. Some tests go through the
 * real login and server-URL screens, and others call the request classes directly with an Answer
 * callback. Before each test the device id is reset, the static state in S2iClientManager is
 * cleared and the network is marked validated, because that static state carries over between
 * tests and the login screen does not send while offline. Each test waits with waitFor on the
 * condition its flow ends with, usually the activity finishing, and then checks the GlobInfo
 * config, the static client init and the service's device list.
 */
package com.selvara.net;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.S2i.s2i.R;
import com.google.gson.JsonElement;
import com.selvara.activity.S2iLoginActivity;
import com.selvara.activity.S2iSettingServerUrlActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Client init, login and their status codes against the decode service stand-in, through the screens' own
 * HttpClientCallback paths (AbsBaseActivity.onSuccess / onFailure), and cancelling through removeRequest().
 */
public class NetStatusTest extends ServiceTestBase {

    /** Outcome of one request. */
    static class Answer implements HttpClientCallback {
        /**
         * Each callback sets done after its other fields; being volatile, it publishes those
         * fields to the test thread that polls it.
         */
        volatile boolean done;
        int status;
        Object result;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            status = code;
            done = true;
        }
    }

    @Before
    public void freshDevice() {
        // Every test is a phone the service has not seen yet (the app's UUID derives from ANDROID_ID).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // These statics would otherwise carry an earlier test's client init and queued requests
        // into this test's asserts.
        S2iClientManager.mClientInit = null;
        S2iClientManager.runningRequestQueue.clear();
        // The phone is online: the login screen checks for a validated network before it sends.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The validated capability is attached to whatever network the shadow ConnectivityManager
        // reports as active.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    /**
     * Opens the login screen as if from settings, ticks the privacy box only when unticked (a
     * click on a ticked box would untick it), fills in both fields and taps login; it returns
     * without waiting, so a caller can either wait for the result or tear the screen down
     * mid-request.
     */
    private static ActivityController<S2iLoginActivity> loginFromSettings(String user, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), S2iLoginActivity.class)
                .putExtra("fromSetting", true);
        ActivityController<S2iLoginActivity> controller = Robolectric.buildActivity(S2iLoginActivity.class, intent).setup();
        S2iLoginActivity activity = controller.get();
        CheckBox privacy = activity.findViewById(R.id.cb_login_privacy_and_agreement);
        if (!privacy.isChecked()) {
            privacy.performClick();
        }
        ((EditText) activity.findViewById(R.id.slide_login_et_name)).setText(user);
        ((EditText) activity.findViewById(R.id.slide_login_et_pwd)).setText(password);
        activity.findViewById(R.id.slide_login_btn_login).performClick();
        return controller;
    }

    private static boolean serviceKnows(String uuid) {
        // Linear search of the devices array in the service's stored data for an entry whose uuid
        // matches.
        for (JsonElement device : service.getData().root().getAsJsonArray("devices")) {
            if (uuid.equals(device.getAsJsonObject().get("uuid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Login succeeds; the client init after it gets 467 (unregistered phone), is resent with retry and succeeds. */
    @Test
    public void loginThenClientInitIsResentOn467AndRegistersThePhone() {
        S2iLoginActivity activity = loginFromSettings("demo_user", "Selvara2024").get();

        // The screen finishing marks the end of the login and the client init that follows it.
        waitFor(activity::isFinishing);
        String uuid = GlobInfo.getUUID(activity, false);
        assertTrue(serviceKnows(uuid));
        // The statically stored client init must belong to this phone and carry device config id
        // 1.
        assertEquals(uuid, S2iClientManager.mClientInit.getUniqueDevice().getUuid());
        assertEquals(1, S2iClientManager.mClientInit.getUniqueDevice().getDevice().getDeviceConfig().getId());
        assertFalse(GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "").isEmpty()); // the login stands
    }

    /** A login token the service does not know gives 401 on client init: the server-URL screen logs out and inits again. */
    @Test
    public void staleTokenOnClientInitLogsOutAndInitsAgain() {
        Answer register = new Answer();
        // Registers the phone first, so the token set next is the only thing client init can
        // reject.
        new ClientInitNewRequest().doClientInit(register, true);
        waitFor(() -> register.done);
        GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "token-of-an-old-login");
        GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, true);
        S2iSettingServerUrlActivity activity = Robolectric.buildActivity(S2iSettingServerUrlActivity.class).setup().get();

        // Pressing back on the server-URL screen is what sends the client init carrying the
        // unknown token.
        activity.findViewById(R.id.navigation_btn_back).performClick();

        waitFor(activity::isFinishing);
        // Logout shows as an emptied token and auto login switched off, while the repeated init
        // still leaves a stored result.
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, ""));
        assertFalse(GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, true));
        assertNotNull(S2iClientManager.mClientInit);
    }

    /** Wrong password and a not activated account: the statuses the login screen branches on, with their texts. */
    @Test
    public void loginFailuresGiveTheirStatusAndPrompt() {
        Answer wrong = new Answer();
        Answer inactive = new Answer();
        Login login = new Login();
        login.setUsername("demo_user");
        // The same user as in the successful login, with a different password, which the service
        // answers with 401.
        login.setPassword("Selvara2025");
        new UserLoginRequest(login).login(wrong);
        Login newUser = new Login();
        newUser.setUsername("new_user");
        newUser.setPassword("Welcome123");
        // The two logins run at the same time, and the single wait below covers both.
        new UserLoginRequest(newUser).login(inactive);

        waitFor(() -> wrong.done && inactive.done);
        assertEquals(401, wrong.status);
        assertNull(wrong.result);
        assertEquals(422, inactive.status);
        Application app = RuntimeEnvironment.getApplication();
        // Each code with a text of its own maps to its own string resource; 422 uses the
        // login-specific text.
        assertEquals(app.getString(R.string.s2i_http_status_code_401), NetUtil.getHttpStatusCodePromptInfo(401));
        assertEquals(app.getString(R.string.s2i_http_status_code_login_422), NetUtil.getHttpStatusCodePromptInfo(422));
        assertEquals(app.getString(R.string.s2i_http_status_code_463), NetUtil.getHttpStatusCodePromptInfo(463));
        assertEquals(app.getString(R.string.s2i_http_status_code_467), NetUtil.getHttpStatusCodePromptInfo(467));
        assertEquals(app.getString(R.string.s2i_http_status_code_525), NetUtil.getHttpStatusCodePromptInfo(525));
        // Codes without a text of their own fall back to "ErrorCode：" plus the number; the colon
        // in the expected text is the full-width character.
        assertEquals("ErrorCode：503", NetUtil.getHttpStatusCodePromptInfo(503)); // a code without a text of its own
    }

    /** Leaving the login screen while its request runs (onDestroy -> removeRequest) cancels it: nothing is delivered. */
    @Test
    public void leavingTheScreenCancelsItsRequests() {
        ActivityController<S2iLoginActivity> controller = loginFromSettings("demo_user", "Selvara2024");
        // The tap has queued the login request, so the queue must be non-empty here or the cancel
        // check below would prove nothing.
        assertFalse(S2iClientManager.runningRequestQueue.isEmpty());

        // Going through pause and stop to destroy runs onDestroy, which must empty the queue.
        controller.pause().stop().destroy();

        assertTrue(S2iClientManager.runningRequestQueue.isEmpty());
        // A fixed 1.5 s wait gives a response that escaped cancelling time to arrive; after it,
        // neither a token nor a client init may have been stored.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, ""));
        assertNull(S2iClientManager.mClientInit);
    }
}
