/*
 * Tests drive the login screens against the HTTP service supplied by ServiceTestBase: password
 * login, phone number with SMS code, account activation, WeChat consent and its cancel callback,
 * the delete key, and account cancellation. Each screen test first runs client init through
 * openLogin, since the screen is built from that init answer. Taps are real touch events followed
 * by a main looper idle, so a view the screen disabled ignores them and posted work runs. Outcomes
 * are read from GlobInfo config (token, role, auto login, stored password) and from the intents,
 * dialogs and toasts the screens leave. waitFor from the base class is used wherever a network
 * answer arrives asynchronously.
 */
package com.selvara.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.testing.CameraHost;
import com.selvara.testing.ServiceTestBase;
import com.selvara.bean.login.UserBean;
import com.selvara.util.GlobInfo;
import com.selvara.util.LoginUtil;
import com.selvara.yanbang.S2iMainActivity;
import com.selvara.yanbang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (password, phone + SMS code, WeChat), activate, account and safety, cancel account. */
public class LoginTest extends ServiceTestBase {

    /**
     * Runs before each test, so every login check sees a validated active network.
     */
    @Before
    public void onlinePhone() {
        // A phone that is online: Robolectric's default network lacks the VALIDATED capability the login checks.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The capability is added on the shadow of the active network's capabilities, the object
        // the connectivity check reads.
        shadowOf(cm.getNetworkCapabilities(cm.getActiveNetwork())).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    @Test
    public void passwordLoginThenAccountPageThenCancelAccount() {
        S2iLoginActivity login = openLogin();
        // The service accepts these credentials, and their account is expected to come back with
        // role 2.
        fillIn(login, "trace_admin", "Trace8899");
        // Ticking the consent box first lets the login tap send a request instead of showing the
        // privacy dialog.
        tap(login, R.id.cb_login_privacy_and_agreement);
        tap(login, R.id.slide_login_btn_login);
        // The request is asynchronous, so the test waits until the screen finishes and then reads
        // its result code.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "").isEmpty()); // the client init after it was let in with it
        assertEquals(2, GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0));

        S2iAccountSafetyActivity safety = Robolectric.buildActivity(S2iAccountSafetyActivity.class).setup().get();
        assertEquals("trace_admin", text(safety, R.id.tv_username));
        tap(safety, R.id.tv_cancel_account);
        // The cancel screen's intent is kept, because the same intent is later used to deliver the
        // result back to the safety screen.
        Intent cancelIntent = shadowOf(safety).getNextStartedActivity();
        S2iCancelAccountWebActivity cancel = Robolectric.buildActivity(S2iCancelAccountWebActivity.class, cancelIntent).setup().get();
        WebView page = cancel.findViewById(R.id.wv_web);
        // Only the page name and the colour query are checked, so the host in the URL can vary
        // with the service.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("index.html?color="));
        ((S2iCancelAccountWebActivity.CancelResultBridge) shadowOf(page).getJavascriptInterface("cancelResult")).onCancelSuccess();
        tap(cancel, R.id.navigation_btn_back);
        // After the success callback, leaving by the back button reports RESULT_OK, clears the
        // token and turns auto login off.
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertFalse(GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, true));
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "x"));
        // Delivering that result to the safety screen makes it finish, closing the account page of
        // the cancelled account.
        shadowOf(safety).receiveResult(cancelIntent, Activity.RESULT_OK, null);
        assertTrue(safety.isFinishing());
    }

    @Test
    public void forcedLoginComesBeforeTheFirstScanThenTheCameraStarts() throws Exception {
        // forceLogin is written into the service's data before the main screen exists, so the
        // client init answer the camera receives carries it.
        service.getData().root().getAsJsonObject("software").addProperty("forceLogin", true);
        CameraHost.deviceReady();
        S2iMainActivity main = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
        main.findViewById(com.selvara.yanbang.R.id.ib_main_button).performClick();
        Activity cam = CameraHost.startNext(main);
        // The camera screen finishes on the init answer and starts the login screen before any
        // scan has run.
        waitFor(cam::isFinishing); // on the client init answer, before any scan
        S2iLoginActivity login = CameraHost.startNext(cam);
        fillIn(login, "trace_admin", "Trace8899");
        tap(login, R.id.cb_login_privacy_and_agreement);
        tap(login, R.id.slide_login_btn_login);
        Application app = RuntimeEnvironment.getApplication();
        // peekNextStartedActivity leaves the intent in place, so the following
        // getNextStartedActivity can read the camera start that follows the login.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(S2iCameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        S2iClientManager.exit();
    }

    @Test
    public void screenRefusesBadInputAndShowsTheServiceError() {
        S2iLoginActivity login = openLogin();
        tap(login, R.id.cb_login_privacy_and_agreement);
        // An empty name with consent ticked must be refused on the screen.
        fillIn(login, "", "Selvara2024");
        tap(login, R.id.slide_login_btn_login);
        // A name with a password the screen refuses must not reach the service either.
        fillIn(login, "demo_user", "Selva20");
        tap(login, R.id.slide_login_btn_login);
        assertNull(ShadowDialog.getLatestDialog());
        // The password is stored only just before a request, so null proves neither tap sent one.
        assertNull(GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_PWD, (String) null)); // stored just before a request

        // A second tap on the box clears it, so the next login tap shows the privacy dialog.
        tap(login, R.id.cb_login_privacy_and_agreement); // consent withdrawn: the login asks for it instead
        fillIn(login, "demo_user", "WrongPass1");
        tap(login, R.id.slide_login_btn_login);
        // Agreeing ticks the box but does not resume the login, so the button is tapped again.
        agreeInDialog(login);
        tap(login, R.id.slide_login_btn_login);
        String error = login.getString(R.string.s2i_http_status_code_401);
        // The service answers wrong passwords with HTTP 401, and the screen shows that status's
        // string in an alert dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && error.equals(message(ShadowDialog.getLatestDialog())));
        assertFalse(login.isFinishing());
        // The failed login leaves the token empty; the default "x" would show if nothing had been
        // written.
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "x"));
    }

    @Test
    public void phoneLoginSendsTheCodeThenLogsInWithTheRightCode() {
        S2iLoginActivity login = openLogin();
        // Switches to phone login, where the name field takes the phone number and no password is
        // needed.
        tap(login, R.id.change_login_mode);
        tap(login, R.id.cb_login_privacy_and_agreement);
        ((EditText) login.findViewById(R.id.slide_login_et_name)).setText("13900139000");
        tap(login, R.id.slide_login_btn_login);
        // Sending the code is asynchronous; the validate screen starts only once the service has
        // answered.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(S2iLoginValidateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900139000", next.getStringExtra("phoneNumber"));

        S2iLoginValidateActivity validate = Robolectric.buildActivity(S2iLoginValidateActivity.class, next).setup().get();
        ((EditText) validate.findViewById(R.id.et_validate_code)).setText("000000");
        tap(validate, R.id.btn_validate_login);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(validate.isFinishing());
        ((EditText) validate.findViewById(R.id.et_validate_code)).setText("135790");
        tap(validate, R.id.btn_validate_login);
        waitFor(validate::isFinishing);
        assertEquals(2, GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0));
        assertFalse(GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "").isEmpty());

        S2iAccountSafetyActivity safety = Robolectric.buildActivity(S2iAccountSafetyActivity.class).setup().get();
        // The number 13900139000 is shown with its first three and last four digits and four stars
        // in between, giving 139****9000.
        assertEquals("139****9000", text(safety, R.id.tv_phone));
    }

    @Test
    public void notActivatedAccountIsActivatedFromTheDialog() {
        S2iLoginActivity login = openLogin();
        tap(login, R.id.change_login_mode);
        tap(login, R.id.cb_login_privacy_and_agreement);
        ((EditText) login.findViewById(R.id.slide_login_et_name)).setText("13700137000");
        tap(login, R.id.slide_login_btn_login);
        String ask = login.getString(R.string.s2i_account_activate_again);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ask.equals(message(ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = login.getString(R.string.s2i_account_activate_succeeded);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // Once activated, the same tap sends the code and opens the validate screen.
        tap(login, R.id.slide_login_btn_login); // now the code is sent
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(S2iLoginValidateActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatNeedsConsentThenReportsWechatMissingAndAnswersReachTheScreen() throws Exception {
        // The init answer gets a WeChat union id before openLogin runs client init.
        service.getData().root().getAsJsonObject("software").addProperty("wechatUnionId", "wx-union-demo");
        S2iLoginActivity login = openLogin();
        // Without consent the first tap shows the privacy dialog instead of starting WeChat.
        tap(login, R.id.ib_login_wechat);
        agreeInDialog(login);
        tap(login, R.id.ib_login_wechat);
        // No WeChat app is installed under Robolectric, so the second tap reports it missing.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // What WeChat delivers to <package>.wxapi.WXEntryActivity when the user cancels the authorisation
        SendAuth.Resp resp = new SendAuth.Resp();
        // A cancelled authorisation is the answer whose handling is checked.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        // toBundle writes the response's fields into the extras the entry screen reads.
        resp.toBundle(answer);
        int sdkVersion = 0x28000000;
        // The extra names are the ones the WeChat SDK reads to accept a message; the checksum
        // comes from the SDK's own helper over the same version and package, so the entry screen
        // handles the answer.
        Intent intent = new Intent(login, WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        // Only create() is run, so onCreate handles the intent, and the idle lets its posted work
        // finish.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        // The cancel answer reaches the screen as its own toast text.
        assertEquals("您取消了登录", ShadowToast.getTextOfLatestToast());
    }

    /** Delete in the name field takes one character, and nothing at the start of the field. */
    @Test
    public void deleteKeyTakesOneCharacterAndNoneAtTheStart() {
        S2iLoginActivity login = openLogin();
        EditText name = login.findViewById(R.id.slide_login_et_name);
        name.setText("demo");
        // With the caret at 0, delete has nothing before it and must leave "demo" unchanged.
        name.setSelection(0);
        deleteKey(name);
        assertEquals("demo", name.getText().toString());
        // With the caret after the fourth character, one delete removes exactly the "o".
        name.setSelection(4);
        deleteKey(name);
        assertEquals("dem", name.getText().toString());
    }

    /** A login type other than WeChat (0) has no app here: the listener hears so. */
    @Test
    public void loginOfAnotherTypeReportsItsAppMissing() {
        // The singleton is cleared so this test's listener is the only one set on a fresh
        // instance.
        ReflectionHelpers.setStaticField(LoginUtil.class, "mInstance", null);
        List<String> failures = new ArrayList<>();
        LoginUtil.getInstance().setLoginListener(new LoginUtil.LoginListener() {
            @Override
            public void onLoginSuccess(UserBean userBean) {
            }

            @Override
            public void onFailure(int errorCode, String error) {
                failures.add(errorCode + " " + error);
            }
        });
        // Type 1 is not WeChat, which the comment above gives as type 0.
        LoginUtil.getInstance().login(RuntimeEnvironment.getApplication(), 1);
        // One failure arrives, with code 0 and the missing-app message.
        assertEquals(Collections.singletonList("0 请先安装应用"), failures);
    }

    private static void deleteKey(View view) {
        // A down and up pair is sent, as a hardware key press delivers both.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /** Client init as the program runs it (the service's answer decides the login options), then the login screen as Settings opens it. */
    private static S2iLoginActivity openLogin() {
        // Cleared first, so the wait below finishes on this init's answer rather than on one left
        // by an earlier test.
        S2iClientManager.mClientInit = null;
        // The safety screen runs client init as the program does, so the login screen is built
        // from the service's current answer.
        Robolectric.buildActivity(S2iAccountSafetyActivity.class).setup().get().doClientInitRequest();
        waitFor(() -> S2iClientManager.mClientInit != null);
        // The extra marks the screen as opened from Settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), S2iLoginActivity.class).putExtra("fromSetting", true);
        return Robolectric.buildActivity(S2iLoginActivity.class, intent).setup().get();
    }

    private static void fillIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.slide_login_et_name)).setText(name);
        ((EditText) login.findViewById(R.id.slide_login_et_pwd)).setText(password);
    }

    /** A finger tap: a view the screen made unclickable ignores it, as on a phone. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and at (1, 1), inside the view, make a click and not a long
        // press, and they pass through the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the click and any work it posted before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The privacy dialog the screen shows instead of logging in; agreeing ticks the box. */
    private static void agreeInDialog(Activity login) {
        // Checks the shown dialog is the privacy one before pressing its positive button.
        assertEquals(login.getString(R.string.s2i_login_privacy_and_agreement_dialog), message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(android.app.Dialog dialog) {
        // AlertDialog shows its message in android.R.id.message; a dialog without that view gives
        // null.
        TextView view = dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }
}
