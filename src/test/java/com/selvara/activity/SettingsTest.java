/*
 * Checks the settings hub against the test service: each row's target screen and URL, the role
 * rule for the feedback list row, the version label, and logout. It also holds the static helpers
 * that SettingsAdminToolsTest imports. clientInit and login use the real request classes and block
 * with waitFor until the answer is stored; open builds a fresh settings screen. Run clientInit
 * before login and open, so the screen sees the service's software settings. login writes the
 * token, role and user id into GlobInfo.
 */
package com.selvara.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.JsonObject;
import com.selvara.fragment.S2iHistoryActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.ClientInitResponseHandler;
import com.selvara.net.UserLoginRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.GlobInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings hub: the rows and their screens, the role rule of the feedback list, the version label, logout. */
public class SettingsTest extends ServiceTestBase {

    @Test
    public void eachRowOpensItsScreen() {
        // a newer version on the service shows the update row
        JsonObject latest = service.getData().root().getAsJsonObject("software")
                .getAsJsonArray("softwareVersions").get(0).getAsJsonObject();
        // Raising the first listed version's code and url makes the row with id clear open this
        // download url.
        latest.addProperty("versionCode", 93);
        latest.addProperty("url", "https://www.example.com/s2i/download/3.10.2");
        GlobInfo.setConfigValue(GlobInfo.KEY_FEEDBACK_URL, "https://www.example.com/s2i/questionnaire");
        GlobInfo.setConfigValue(GlobInfo.KEY_FEEDBACK_LIST_URL, "https://www.example.com/s2i/feedback-list");
        clientInit();
        login("trace_admin", "Trace8899");

        S2iSettingActivity first = open();
        // The label shows the installed version, not the newer one the service offers.
        assertEquals(first.getString(R.string.s2i_version) + " 3.10.1",
                ((TextView) first.findViewById(R.id.c_version)).getText().toString());
        // Each row holds a view id, the activity it must start, and the expected webSiteUrl extra,
        // or null when no URL is checked.
        Object[][] rows = {
                {R.id.help, S2iHelpActivity.class, null},
                {R.id.clear, S2iWebViewActivity.class, "https://www.example.com/s2i/download/3.10.2"},
                {R.id.language, S2iLanguageActivity.class, null},
                {R.id.c_MZSM, S2iProtocolActivity.class, null},
                {R.id.user_agreement_in, S2iWebViewActivity.class, GlobInfo.getUserAgreement(first)},
                {R.id.ContactUs, S2iContactActivity.class, null},
                {R.id.history, S2iHistoryActivity.class, null},
                {R.id.ll_questionnaire, S2iWebViewActivity.class, "https://www.example.com/s2i/questionnaire"},
                {R.id.openLicenses, S2iOpenSourceLicensesActivity.class, null},
                {R.id.tv_recommended_modules, S2iWebViewActivity.class, "https://www.example.com/s2i/devices"},
                {R.id.tv_account_and_safety, S2iAccountSafetyActivity.class, null},
                {R.id.tv_setting_permission, S2iPermissionSettingActivity.class, null},
                {R.id.tv_feedback_list, S2iCustomTitleWebViewActivity.class, "https://www.example.com/s2i/feedback-list"},
                {R.id.tv_setting_filings, S2iCustomTitleWebViewActivity.class, "https://beian.miit.gov.cn/"},
        };
        for (Object[] row : rows) {
            // a fresh screen per row: the screen drops a second click within one second
            S2iSettingActivity settings = open();
            View view = settings.findViewById((int) row[0]);
            String name = settings.getResources().getResourceEntryName((int) row[0]);
            // The resource entry name is used in the messages, so a failure names the row.
            assertTrue(name + " shown", view.isShown());
            view.performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(name, ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[2] != null) {
                assertEquals(name, row[2], next.getStringExtra("webSiteUrl"));
            }
        }
    }

    @Test
    public void feedbackListOnlyForLoggedInRolesOtherThan0And8And9() {
        GlobInfo.setConfigValue(GlobInfo.KEY_FEEDBACK_LIST_URL, "https://www.example.com/s2i/feedback-list");
        clientInit();
        // The rows are hidden for demo_user and dealer01, and for role 9 set directly. They are
        // shown for trace_admin, and hidden again once auto-login is off, even though the role is
        // unchanged.
        login("demo_user", "Selvara2024");
        assertFalse(open().findViewById(R.id.tv_feedback_list).isShown());
        login("dealer01", "Dealer0101");
        assertFalse(open().findViewById(R.id.tv_feedback_list).isShown());
        GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 9);
        assertFalse(open().findViewById(R.id.tv_feedback_list).isShown());
        login("trace_admin", "Trace8899");
        assertTrue(open().findViewById(R.id.tv_feedback_list).isShown());
        GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
        assertFalse(open().findViewById(R.id.tv_feedback_list).isShown());
    }

    @Test
    public void logoutClearsTheLoginAndRerunsClientInit() {
        clientInit();
        login("trace_admin", "Trace8899");
        S2iSettingActivity settings = open();
        assertEquals(settings.getString(R.string.s2i_log_out),
                ((TextView) settings.findViewById(R.id.tv_user_state)).getText().toString());

        // cancel keeps the login
        settings.findViewById(R.id.ll_login).performClick();
        // Cancel closes the dialog without logging out.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grain_tip_btn_cancel).performClick();
        assertTrue(GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false));

        settings.findViewById(R.id.ll_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Holds the current init answer; a different object later shows that init ran again.
        ClientinitResponseModel before = S2iClientManager.mClientInit;
        dialog.findViewById(R.id.grain_tip_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The defaults "x" and -1 differ from the expected values, so these checks pass only if
        // the keys were written as empty strings and role 0.
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "x"));
        assertEquals(0, GlobInfo.getConfigValue(GlobInfo.USER_ROlE, -1));
        assertEquals("", GlobInfo.getConfigValue("userId", "x"));
        waitFor(() -> S2iClientManager.mClientInit != before);
        assertFalse(GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, true));
        assertEquals(settings.getString(R.string.s2i_settings_user_login),
                ((TextView) settings.findViewById(R.id.tv_user_state)).getText().toString());

        // logged out, the row leads to the login screen
        S2iSettingActivity again = open();
        again.findViewById(R.id.ll_login).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(S2iLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is told it was opened from settings through this extra.
        assertTrue(next.getBooleanExtra("fromSetting", false));
    }

    @Test
    public void logoutDialogLeftByBackOpensAgain() {
        clientInit();
        login("trace_admin", "Trace8899");
        S2iSettingActivity settings = open();
        settings.findViewById(R.id.ll_login).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Back dismisses the dialog, and idling the main looper completes the dismissal.
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        settings.findViewById(R.id.ll_login).performClick();
        // The next click shows a new dialog rather than reusing the dismissed one.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The settings screen as the camera screen opens it. */
    static S2iSettingActivity open() {
        return Robolectric.buildActivity(S2iSettingActivity.class).setup().get();
    }

    /** Client init against the service, as AbsBaseActivity runs it (resend with retry on 467). */
    static void clientInit() {
        // The wait below ends only when the response handler replaces mClientInit with a new
        // object.
        ClientinitResponseModel before = S2iClientManager.mClientInit;
        new ClientInitNewRequest().doClientInit(new HttpClientCallback() {
            @Override
            public void onSuccess(Object result) {
                new ClientInitResponseHandler().handleResponse((ClientinitResponseModel) result);
            }

            @Override
            public void onFailure(int code, String message) {
                // Code 467 resends the init with the second argument true; any other failure code
                // is ignored here.
                if (code == 467) {
                    new ClientInitNewRequest().doClientInit(this, true);
                }
            }
        }, false);
        waitFor(() -> S2iClientManager.mClientInit != before);
    }

    /** Password login at the service; the answer is stored as the login screen stores it. */
    static void login(String username, String password) {
        Login login = new Login();
        login.setUsername(username);
        login.setPassword(password);
        // A one-element array lets the anonymous callback hand its result to this method.
        Login[] answer = new Login[1];
        new UserLoginRequest(login).login(new HttpClientCallback() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = (Login) result;
            }

            @Override
            public void onFailure(int code, String message) {
                // Any login failure fails the test, naming the user and the code.
                throw new AssertionError("login " + username + ": " + code + " " + message);
            }
        });
        waitFor(() -> answer[0] != null);
        GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_NAME, username);
        GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, true);
        GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, answer[0].getToken());
        // The role id is cast to int; these tests read the role back with int defaults.
        GlobInfo.setConfigValue(GlobInfo.USER_ROlE, (int) answer[0].getUser().getRole().getId());
        GlobInfo.setConfigValue("userId", String.valueOf(answer[0].getUser().getId()));
    }
}
