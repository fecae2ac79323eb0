/*
 * Completes a phone login with the SMS code the login screen just sent. onCreate reads the extras
 * and starts the 60-second resend countdown. validate sends a type 1 login with the number and
 * code. On success it stores the token, role, user id and phone, then calls doClientInitRequest,
 * whose answer arrives in this class's onSuccess and onFailure overrides. loginBusy and the
 * loading dialog stay on from the tap until that answer or a login failure arrives. Back reopens
 * the login screen with the same extras.
 */
package com.selvara.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.UserLoginRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;

import dialog.LoadingDialogs;

/**
 * Second step of the phone login: the SMS code sent to the number is entered and the user logs in
 * with it (Login type 1: mobile number and code). Like the login screen, a successful login stores
 * the token, role and user id, runs the client init again and then returns or starts the camera.
 */
public class S2iLoginValidateActivity extends AbsBaseActivity {

    private static final String TAG = "S2iLoginValidateActivity";
    /** Seconds before another code can be asked for. */
    private static final int RESEND_SECONDS = 60;
    /** Login type of the phone login, as stored under "login_type". */
    private static final int LOGIN_TYPE_PHONE = 1;

    /**
     * Built at field initialisation with this activity as its context.
     */
    private final LoadingDialogs dialogFactory = new LoadingDialogs(this);
    private Dialog loadingDialog;
    /**
     * These flags record where the flow started. They are passed back to the login screen and
     * decide whether the camera starts after login.
     */
    private boolean fromSetting;
    private String phoneNumber;
    private boolean firstLogin;
    private boolean fromServerUrl;
    private boolean fromIntegral;
    private EditText codeInput;
    private TextView resendView;
    /**
     * Replaced on each restart and cancelled in onDestroy, so ticks do not touch views after the
     * screen is gone.
     */
    private CountDownTimer resendTimer;
    /**
     * True while a login or its client init is running. It is cleared on any failure or after the
     * init succeeds.
     */
    private boolean loginBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_login_validate);
        readIntentExtras();
        enableBackBtn();
        // The toolbar back button reopens the login screen instead of only finishing.
        findViewById(R.id.navigation_btn_back).setOnClickListener(v -> backToLogin());
        setCustomTitle(getString(R.string.s2i_login_phone));

        ((TextView) findViewById(R.id.tv_validate_phone)).setText(getString(R.string.s2i_validate_code_sent, phoneNumber));
        codeInput = findViewById(R.id.et_validate_code);
        Button loginButton = findViewById(R.id.btn_validate_login);
        loginButton.setOnClickListener(v -> validate());
        resendView = findViewById(R.id.tv_validate_resend);
        resendView.setOnClickListener(v -> requestCode());
        // The login screen has just sent a code.
        startResendCountdown();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, every flag stays false and phoneNumber stays null.
        if (bundle != null) {
            fromSetting = bundle.getBoolean("fromSetting");
            phoneNumber = bundle.getString("phoneNumber");
            firstLogin = bundle.getBoolean("firstLogin", false);
            fromServerUrl = bundle.getBoolean("fromServerUrl", false);
            fromIntegral = bundle.getBoolean("fromIntegral", false);
        }
    }

    private void validate() {
        String code = codeInput.getText().toString().trim();
        // A second tap while a login is running is ignored.
        if (loginBusy) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(getString(R.string.s2i_validate_code_hint));
            return;
        }
        loginBusy = true;
        showLoading();
        Login login = new Login();
        login.setType(LOGIN_TYPE_PHONE);
        login.setMobileNumber(phoneNumber);
        login.setSmsCode(code);
        UserLoginRequest loginRequest = new UserLoginRequest(login);
        S2iClientManager.runningRequestQueue.add(loginRequest);
        loginRequest.login(new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                Login loginResponse = (Login) response;
                // 登录成功后存储登录信息
                GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, true);
                GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, loginResponse.getToken());
                // The role defaults to 0 when the user or the role is missing, and the id is cast
                // to int.
                GlobInfo.setConfigValue(GlobInfo.USER_ROlE, loginResponse.getUser() == null || loginResponse.getUser().getRole() == null
                        ? 0 : (int) loginResponse.getUser().getRole().getId());
                GlobInfo.setConfigValue("login_type", LOGIN_TYPE_PHONE);
                if (loginResponse.getUser() != null) {
                    GlobInfo.setConfigValue("userId", String.valueOf(loginResponse.getUser().getId()));
                }
                GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_PHONE, phoneNumber);
                ToastUtil.showToast(getString(R.string.s2i_login_success));
                // The loading dialog and loginBusy stay on until the client init answers in
                // onSuccess or onFailure.
                doClientInitRequest();
            }

            @Override
            public void onFailure(int code, String caption) {
                // A failed login removes any stored login data, so auto-login does not use a stale
                // token.
                clearLogin();
                dismissLoading();
                loginBusy = false;
                showResultFailDialog(code);
            }
        });
    }

    /**
     * Asks for a new code, as the login screen does: a login with only the mobile number.
     */
    private void requestCode() {
        // Carries no type and no code, only the number.
        Login login = new Login();
        login.setMobileNumber(phoneNumber);
        UserLoginRequest request = new UserLoginRequest(login);
        S2iClientManager.runningRequestQueue.add(request);
        // Disabled while the request runs. On failure it is enabled again, and on success the
        // countdown restarts.
        resendView.setEnabled(false);
        request.login(new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                startResendCountdown();
            }

            @Override
            public void onFailure(int code, String caption) {
                resendView.setEnabled(true);
                showResultFailDialog(code);
            }
        });
    }

    private void startResendCountdown() {
        resendView.setEnabled(false);
        // The old timer is cancelled so that two timers do not write to the same view.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // Runs 60 000 ms and ticks each second. The integer division shows whole seconds, so 59
        // 999 ms shows 59.
        resendTimer = new CountDownTimer(RESEND_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendView.setText(getString(R.string.s2i_validate_resend_countdown, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                resendView.setEnabled(true);
                resendView.setText(R.string.s2i_validate_resend);
            }
        }.start();
    }

    /**
     * Client init after the login: the screen ends as the login screen does.
     */
    @Override
    public void onSuccess(Object object) {
        RLog.i(TAG, "Login clientInit成功");
        super.onSuccess(object);
        dismissLoading();
        loginBusy = false;
        // Opened from settings, the server URL screen or the points page: only return there.
        if (!(fromSetting || fromServerUrl || fromIntegral)
                && (Constants.isForceLogin() || firstLogin || Constants.getOtgMode() == Constants.otgMode.ONLY_OTG_MODE)) {
            SelvaRaModule.startS2iCamera(GlobInfo.getConfigValue("S2iSDK", S2iClientManager.SDK));
        }
        // RESULT_OK is set whether or not the camera was started.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(int errorCode, String caption) {
        super.onFailure(errorCode, caption);
        // A failed client init undoes the login stored in validate.
        clearLogin();
        dismissLoading();
        loginBusy = false;
    }

    private void clearLogin() {
        GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
        GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
        GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
        GlobInfo.setConfigValue("userId", "");
    }

    @Override
    public void onBackPressed() {
        backToLogin();
    }

    /**
     * The login screen finished when it opened this one, so going back opens it again.
     */
    private void backToLogin() {
        // Calls removeRequest before the login screen is opened again.
        removeRequest();
        Intent intent = new Intent(this, S2iLoginActivity.class);
        intent.putExtra("fromSetting", fromSetting);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("firstLogin", firstLogin);
        intent.putExtra("fromServerUrl", fromServerUrl);
        intent.putExtra("fromIntegral", fromIntegral);
        startActivity(intent);
        finish();
    }

    private void showLoading() {
        // Only one dialog is shown at a time, so a second call does nothing.
        if (loadingDialog == null) {
            loadingDialog = dialogFactory.createLoadingDialog(getString(R.string.s2i_login_in_android));
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before super.onDestroy so no tick runs on a destroyed screen.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        dismissLoading();
        super.onDestroy();
    }
}
