/*
 * Runs the login screen, which supports two modes: username with password, or mobile number with
 * an SMS code. In phone mode the number is typed in groups of 3, 4 and 4 digits. The login button
 * is enabled only while the fields hold well-formed input, and a login is only sent once the
 * privacy box is checked. A username or WeChat login stores the token, role and user id in
 * GlobInfo, then hands off to the base activity's client init; its onSuccess/onFailure overrides
 * here decide whether to close the screen or clear the session. A phone login instead opens the
 * code validation screen and passes along the same launch flags this screen was started with.
 */
package com.selvara.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.selvara.bean.login.UserBean;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.UserActivateRequest;
import com.selvara.net.UserLoginRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.okhttp.nanogrid.model.User;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;
import com.selvara.util.LoginUtil;
import com.selvara.util.LoginViewUtil;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;
import com.selvara.util.ToastUtil;
import dialog.LoadingDialogs;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class S2iLoginActivity extends AbsBaseActivity implements View.OnClickListener {

    private static final String TAG = "S2iLoginActivity";
    protected LoadingDialogs dialogFactory = new LoadingDialogs(this);
    /**
     * Holds the progress dialog while a request runs; it is null when no dialog is showing, and
     * the null checks before creating one stop a second dialog from stacking.
     */
    protected Dialog loadingDialog = null;
    /**
     * Holds the number without spaces, as set by loginByPhone, or the value passed in the launch
     * extras.
     */
    protected String phoneNumber;
    /**
     * When false, initViews returns before any view lookup, so every view field stays null.
     */
    protected boolean backEnabled = true;
    protected boolean firstLogin = false;
    protected boolean fromServerUrl = false;
    protected boolean fromIntegral = false;
    /**
     * Blocks attemptLogin while set; it is raised after a login is accepted and cleared by
     * dismissLoadingDialog and finishWithResult.
     */
    private boolean loginBusy = false;
    /**
     * Decides whether back navigation leaves the SDK module or asks for a double-press exit, and
     * is passed on to startS2iCamera.
     */
    private boolean sdkEnabled = true;
    private boolean fromSetting = false;
    private EditText nameInput;
    private EditText passwordInput;
    private Button loginButton;
    /**
     * True selects username and password mode; false selects phone and SMS code mode. It is read
     * from the "login_type" config, where 1 means phone.
     */
    private boolean usernameLogin = true;
    private Group passwordGroup;
    private TextView loginModeText;
    private ImageView usernameClear;
    private ImageView passwordClear;
    private ImageView passwordToggle;
    /**
     * True during the 2-second window after the first back press in confirmExit.
     */
    private boolean exitPending = false;
    /**
     * True shows the password as plain text; togglePasswordVisibility reads it to pick the
     * transformation and icon.
     */
    private boolean passwordVisible = false;
    private AppCompatCheckBox privacyCheckBox;

    /**
     * Shared by both input fields, so an edit in either one re-runs the button and clear-icon
     * checks.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateLoginButtonState(editable);
        }
    };
    private ImageButton wechatButton;
    private String userName;
    private String password;

    /**
     * 通过手机号码登录
     */
    private void loginByPhone() {
        // Strips every space, so a formatted "138 1234 5678" becomes "13812345678" before
        // validation; an invalid number only shows a toast and sends nothing.
        Login userLogin = new Login();
        this.phoneNumber = nameInput.getText().toString().trim()
                .replace(" ", "");
        if (!isValidPhone(phoneNumber)) {
            ToastUtil.showToast(getString(R.string.s2i_validate_phone));
            return;
        }
        userLogin.setMobileNumber(phoneNumber);
        requestSmsLogin(userLogin);
    }

    private void initViews() {
        // Every later view lookup and listener depends on passing this check.
        if (!backEnabled) {
            return;
        }

        enableBackBtn();
        ImageButton backButton = findViewById(R.id.navigation_btn_back);
        backButton.setOnClickListener(this);
        setBackButtonColor(Color.BLACK);
        if (Constants.isForceLogin()) {
            backButton.setVisibility(View.GONE);
        }
        TextView pageTitle = findViewById(R.id.page_title);
        // Chinese and Japanese titles join the welcome text and app name with no space; all other
        // languages put a space between them.
        String titleFormat = (LanguageUtil.getCurrentLanguage() == SelvaRaModule.Language.S2I_LANGUAGE_ZH
                || LanguageUtil.getCurrentLanguage() == SelvaRaModule.Language.S2I_LANGUAGE_JP) ? "%s%s" : "%s %s";
        pageTitle.setText(String.format(titleFormat, getString(R.string.s2i_welcome_login), getString(R.string.app_name)));
        //用户名(账号登录)
        nameInput = findViewById(R.id.slide_login_et_name);
        //密码(账号登录)
        passwordInput = findViewById(R.id.slide_login_et_pwd);
        passwordGroup = findViewById(R.id.group_password_layout);
        //密码可见性切换
        passwordToggle = findViewById(R.id.slide_login_img_pwd);
        //删除密码
        passwordClear = findViewById(R.id.pwd_delete);
        //清除用户名
        usernameClear = findViewById(R.id.slide_login_img_username);
        //登录按钮
        loginButton = findViewById(R.id.slide_login_btn_login);
        //登录方式
        loginModeText = findViewById(R.id.change_login_mode);
        //微信登录
        if (Constants.hasWechatUnionId()) {
            wechatButton = findViewById(R.id.ib_login_wechat);
        }

        // Tints both the login button and the cursor drawable with the configured theme color.
        int s2iSettingColor = Color.parseColor(GlobInfo.getThemeColor(this));
        // The button starts half transparent and unclickable; updateLoginButtonState enables it
        // once the input is valid.
        loginButton.setAlpha(0.5f);
        loginButton.setClickable(false);
        loginButton.setOnClickListener(this);
        GradientDrawable drawable = (GradientDrawable) loginButton.getBackground();
        drawable.setColor(s2iSettingColor);
        GradientDrawable cursorDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.s2i_cursor_color);
        if (cursorDrawable != null) {
            cursorDrawable.setColor(s2iSettingColor);
        }
        nameInput.addTextChangedListener(textWatcher);
        // Handles Delete when the text is "ddd " (4 chars) or "ddd dddd " (9 chars): a space just
        // before the cursor is removed first.
        nameInput.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (nameInput.getText().length() == 4 || nameInput.getText().length() == 9) {
                    //获取当前光标位置
                    int start = nameInput.getSelectionStart();
                    Editable editable = nameInput.getText();
                    //删除光标前边的空格，删除1个字符
                    if (start > 0 && editable.charAt(start - 1) == ' ') {
                        editable.delete(start - 1, start);
                        nameInput.setText(editable);
                        //设置光标在原来空格位置，即下个字符位置
                        nameInput.setSelection(start - 1);
                    }
                }
            }
            // Returning false lets the normal delete still run after the space removal.
            return false;
        });
        passwordInput.addTextChangedListener(textWatcher);
        passwordClear.setOnClickListener(this);
        usernameClear.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);

        if (Constants.hasWechatUnionId()) {
            wechatButton.setOnClickListener(this);
        }

        // 初始清除按钮隐藏
        usernameClear.setVisibility(View.GONE);
        passwordClear.setVisibility(View.GONE);
        // 手机号登录
        if (Constants.isMobilePhoneLogin()) {
            loginModeText.setVisibility(View.VISIBLE);
        } else {
            loginModeText.setVisibility(View.GONE);
            usernameLogin = true;
        }
        if (Constants.hasWechatUnionId()) {
            wechatButton.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_type).setVisibility(View.VISIBLE);
        }

        loginModeText.setOnClickListener(this);

        privacyCheckBox = findViewById(R.id.cb_login_privacy_and_agreement);
        // If either link is missing, the box is hidden and pre-checked, so the privacy check in
        // onClick always passes.
        if (TextUtils.isEmpty(GlobInfo.getPrivacyUrl(this))
                || TextUtils.isEmpty(GlobInfo.getUserAgreement(this))) {
            privacyCheckBox.setVisibility(View.GONE);
            privacyCheckBox.setChecked(true);
        } else {
            privacyCheckBox.setVisibility(View.VISIBLE);
            privacyCheckBox.setButtonTintList(ColorStateList.valueOf(Color.GRAY));
            privacyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    privacyCheckBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));
                } else {
                    privacyCheckBox.setButtonTintList(ColorStateList.valueOf(Color.GRAY));
                }
            });
            String privacyString = getString(R.string.s2i_login_privacy_and_agreement);
            // The marker words are looked up in a Chinese context when the app language is
            // Chinese, otherwise in the device's first locale, so they match the wording of the
            // sentence.
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(LanguageUtil.isCurrentChinese() ? Locale.CHINESE : getResources().getConfiguration().getLocales().get(0));
            Context configurationContext = createConfigurationContext(configuration);
            String privacyFlag = configurationContext.getString(R.string.s2i_privacy_compare);
            String userAgreementFlag = configurationContext.getString(R.string.s2i_user_agreement_compare);
            // Both markers must appear in the sentence; a -1 index would give setSpan a negative
            // start, and setSpan throws on that.
            int privacyStart = privacyString.indexOf(privacyFlag);
            int userAgreementStart = privacyString.indexOf(userAgreementFlag);
            int privacyEnd = privacyStart + privacyFlag.length();
            int userAgreementEnd = userAgreementStart + userAgreementFlag.length();
            ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.RED);
            ForegroundColorSpan userAgreementColor = new ForegroundColorSpan(Color.RED);
            ClickableSpan userAgreementSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openWebPage(R.string.s2i_user_agreement, GlobInfo.getUserAgreement(S2iLoginActivity.this));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.clearShadowLayer();
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openWebPage(R.string.s2i_privacy_title, GlobInfo.getPrivacyUrl(S2iLoginActivity.this));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.clearShadowLayer();
                    ds.setUnderlineText(false);
                }
            };

            SpannableString privacyStyleString = new SpannableString(privacyString);
            privacyStyleString.setSpan(privacySpan,
                    privacyStart,
                    privacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyStyleString.setSpan(userAgreementSpan,
                    userAgreementStart,
                    userAgreementEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyStyleString.setSpan(privacyColor,
                    privacyStart,
                    privacyEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            privacyStyleString.setSpan(userAgreementColor,
                    userAgreementStart,
                    userAgreementEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent
            // highlight stops the tapped link from being shaded.
            privacyCheckBox.setHighlightColor(getColor(android.R.color.transparent));
            privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            privacyCheckBox.setText(privacyStyleString);
        }
        LoginViewUtil.adjustLayout(this, findViewById(R.id.cl_login_content), privacyCheckBox);
        // Passing true clears the saved value for the login mode that is not active.
        refreshLoginMode(true);
    }

    private void attemptLogin() {
        // Only proceeds while no login is in progress; with no network it shows a toast and sends
        // no request.
        if (loginBusy) {
            return;
        }

        // 对网络判断
        if (NetUtil.checkNetworkState()) {
            doLogin();
        } else {
            ToastUtil.showToast(getString(R.string.s2i_login_net_disconnect));
            loginBusy = false;
        }
    }

    private void doLogin() {
        // The name is trimmed at both ends only, so in phone mode the grouping spaces are still
        // there, and they are stored that way in USER_LOGIN_PHONE.
        userName = nameInput.getText().toString().trim();
        if (usernameLogin) {
            if (loadingDialog == null) {
                loadingDialog = dialogFactory
                        .createLoadingDialog(getString(R.string.s2i_login_in_android));
                loadingDialog.show();
            }
            // The password is saved to config before the request, whatever the outcome.
            password = passwordInput.getText().toString().trim();
            GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_NAME, userName);
            GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_PWD, password);
            loginWithUsername();
        } else {
            GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_PHONE, userName);
            loginByPhone();
        }
    }

    private void togglePasswordVisibility() {
        // True switches to plain text with the "display" icon; false masks the text with the
        // "hide" icon.
        if (passwordVisible) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.s2i_icon_display));
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.s2i_icon_hide));
        }
        // Puts the cursor back at the end after the transformation changes.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    private void showPrivacyDialog() {
        // Unlike initViews, the markers come from the current resources, with no locale override.
        String proCollectDialogString = getString(R.string.s2i_login_privacy_and_agreement_dialog);
        String privacyFlag = getString(R.string.s2i_privacy_compare);
        String userAgreementFlag = getString(R.string.s2i_user_agreement_compare);
        int privacyStart = proCollectDialogString.indexOf(privacyFlag);
        int userAgreementStart = proCollectDialogString.indexOf(userAgreementFlag);
        int privacyEnd = privacyStart + privacyFlag.length();
        int userAgreementEnd = userAgreementStart + userAgreementFlag.length();
        ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan userAgreementColor = new ForegroundColorSpan(Color.RED);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebPage(R.string.s2i_user_agreement, GlobInfo.getUserAgreement(S2iLoginActivity.this));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.clearShadowLayer();
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebPage(R.string.s2i_privacy_title, GlobInfo.getPrivacyUrl(S2iLoginActivity.this));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.clearShadowLayer();
                ds.setUnderlineText(false);
            }
        };

        SpannableString privacyStyleString = new SpannableString(proCollectDialogString);
        privacyStyleString.setSpan(privacySpan,
                privacyStart,
                privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyStyleString.setSpan(userAgreementSpan,
                userAgreementStart,
                userAgreementEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyStyleString.setSpan(privacyColor,
                privacyStart,
                privacyEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        privacyStyleString.setSpan(userAgreementColor,
                userAgreementStart,
                userAgreementEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Agreeing only ticks the box; the user must press login again.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(privacyStyleString)
                .setPositiveButton(R.string.s2i_agree, (dialog, which) -> privacyCheckBox.setChecked(true))
                .setNegativeButton(R.string.s2i_btn_cancel, null)
                .show();
    }

    private void formatPhoneInput(Editable editable) {
        // Example: typing the fourth digit "1381" puts a space at index 3, giving "138 1"; the
        // ninth character in "138 12345" puts a space at index 8, giving "138 1234 5".
        StringBuffer stringBuffer = new StringBuffer(editable);
        //判断长度
        if (editable.length() >= 4) {
            //判断index == 3 是否是空格 不是空格就强行给它插进去
            if (!(editable.toString().toCharArray()[3] == ' ')) {
                stringBuffer.insert(3, ' ');
                // setText triggers the text watcher again, which comes back here; the loop stops
                // once indexes 3 and 8 already hold spaces.
                setTextKeepCursor(stringBuffer);
            }
            //判断index == 8 是否是空格 不是空格就强行给它插进去
        }
        if (editable.length() >= 9) {
            if (!(editable.toString().toCharArray()[8] == ' ')) {
                stringBuffer.insert(8, ' ');
                setTextKeepCursor(stringBuffer);
            }
        }
    }

    private void refreshLoginMode(boolean loadSavedCredentials) {
        // Loads the saved login name into the field and empties the password field.
        nameInput.setText(GlobInfo.getLoginNameByLoginType(false).trim());
        if (loadSavedCredentials) {
            if (usernameLogin) {
                GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_PHONE, "");
            } else {
                GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_NAME, "");
            }
        }
        passwordInput.setText("");
        if (usernameLogin) {
            // Username mode accepts up to 100 characters and shows the password group.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            passwordGroup.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(nameInput.getText().toString())) {
                nameInput.setHint(getString(R.string.s2i_enter_name));
            }
            loginButton.setText(getString(R.string.s2i_login));
            loginModeText.setText(getString(R.string.s2i_login_phone));
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            togglePasswordVisibility();
        } else {
            // 13 characters fit 11 digits plus the two grouping spaces.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            if (!TextUtils.isEmpty(this.phoneNumber)) {
                // Requires phoneNumber to have at least 11 characters, or substring throws; it
                // shows as "138 1234 5678".
                nameInput.setText(String.format("%s %s %s",
                        phoneNumber.substring(0, 3),
                        phoneNumber.substring(3, 7),
                        phoneNumber.substring(7, 11)));
            } else {
                nameInput.setHint(getString(R.string.s2i_input_phone));
            }
            passwordGroup.setVisibility(View.GONE);
            loginButton.setText(getString(R.string.s2i_get_validate_code));
            loginModeText.setText(getString(R.string.s2i_password_code));
            nameInput.setInputType(InputType.TYPE_CLASS_PHONE);
            passwordInput.setText(null);
            nameInput.requestFocus();
        }
        nameInput.setSelection(nameInput.getText().length());
    }

    private void autoFillAndLogin() {
        // Runs only when GlobInfo.isPro() is true, and fills fixed values before triggering the
        // button.
        nameInput.setText("demo_user");
        passwordInput.setText("YOUR_PASSWORD");
        // The click still goes through onClick, so the privacy box must be checked for a login to
        // start.
        loginButton.performClick();
    }

    private void loginWithUsername() {
        // A username login uses type 0, both on the request and as the login type stored on
        // success.
        Login userLogin = new Login();
        userLogin.setUsername(userName);
        userLogin.setPassword(password);
        userLogin.setType(0);
        requestLogin(userLogin, 0);
    }

    protected void confirmExit() {
        // The first back press shows a toast and opens a 2000 ms window; a second press inside
        // that window exits the module and the process.
        if (!exitPending) {
            exitPending = true;
            ToastUtil.showToast(getString(R.string.s2i_msg_exit));
            // The Timer clears the flag on its own background thread once 2 seconds pass.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            S2iClientManager.exit();
            System.exit(0);
            finish();
        }
    }

    protected void readIntentExtras() {

        // Each flag defaults to false when the extras are absent, and startNextActivity passes
        // them all on.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            fromSetting = bundle.getBoolean("fromSetting");
            phoneNumber = bundle.getString("phoneNumber");
            firstLogin = bundle.getBoolean("firstLogin", false);
            fromServerUrl = bundle.getBoolean("fromServerUrl", false);
            fromIntegral = bundle.getBoolean("fromIntegral", false);
        }

        // 按此标志启动SDK中的view
        sdkEnabled = GlobInfo.getConfigValue("S2iSDK", S2iClientManager.SDK);

        // 读取配置，手机或账号登录
        usernameLogin = GlobInfo.getConfigValue("login_type", 0) != 1;
    }

    protected void finishWithResult() {
        // Clears the busy flag and dialog, then closes with RESULT_OK.
        loginBusy = false;
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        setResult(RESULT_OK);
        finish();
    }

    protected void resetLoginForm() {
        // Posted to the UI thread so network callbacks can call it; it also clears loginBusy
        // through dismissLoadingDialog.
        runOnUiThread(() -> {
            passwordInput.setText("");
            passwordInput.setHint(getString(R.string.s2i_enter_pwd));
            dismissLoadingDialog();
        });
    }

    protected void navigateAfterLogin() {
        // Screens opened from settings, a server URL or points just close with RESULT_OK; a forced
        // login, a first login or ONLY_OTG_MODE opens the camera instead.
        if (fromSetting || fromServerUrl || fromIntegral) {
            setResult(RESULT_OK);
            finish();
        } else if (Constants.isForceLogin() || firstLogin || Constants.getOtgMode() == Constants.otgMode.ONLY_OTG_MODE) {
            SelvaRaModule.startS2iCamera(sdkEnabled);
        }
    }

    @Override
    public void onClick(View view) {
        // A login or WeChat attempt with the privacy box unchecked shows the consent dialog
        // instead.
        int viewId = view.getId();
        if (viewId == R.id.slide_login_btn_login) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
            }
            if (privacyCheckBox.isChecked()) {
                attemptLogin();
            } else {
                showPrivacyDialog();
            }
        } else if (viewId == R.id.navigation_btn_back) {
            finish();
        } else if (viewId == R.id.slide_login_img_username) {
            nameInput.setText("");
            if (usernameLogin) {
                nameInput.setHint(R.string.s2i_enter_name);
            } else {
                nameInput.setHint(R.string.s2i_input_phone);
            }
        } else if (viewId == R.id.slide_login_img_pwd) {
            passwordVisible = !passwordVisible;
            togglePasswordVisibility();
        } else if (viewId == R.id.change_login_mode) {
            // The stored value is the new mode: leaving username mode (true) stores 1, which is
            // phone; leaving phone mode stores 0.
            int loginType = usernameLogin ? 1 : 0;
            usernameLogin = !usernameLogin;
            passwordVisible = false;
            GlobInfo.setConfigValue("login_type", loginType);
            refreshLoginMode(false);
        } else if (viewId == R.id.pwd_delete) {
            passwordInput.setText("");
            passwordInput.setHint(getString(R.string.s2i_enter_pwd));
            // Clearing the password also masks it again and resets the toggle icon.
            passwordVisible = false;
            passwordToggle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.s2i_icon_hide));
        } else if (viewId == R.id.ib_login_wechat) {
            if (privacyCheckBox.isChecked()) {
                // Its result arrives through the listener registered in onCreate.
                LoginUtil.getInstance().login(this, 0);
            } else {
                showPrivacyDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A WeChat success stores the nickname as the user name, then runs the server login with
        // type 2; a failure just shows its message.
        LoginUtil.getInstance().setLoginListener(new LoginUtil.LoginListener() {
            @Override
            public void onLoginSuccess(UserBean userBean) {
                GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_NAME, userBean.getNickname());
                loginWithWechat(userBean);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showToast(msg);
            }
        });
        setContentView(R.layout.activity_s2i_login_s2i);
        readIntentExtras();
        initViews();
        // This runs after initViews, so the fields and button already exist when they are
        // auto-filled.
        if (GlobInfo.isPro()) {
            autoFillAndLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onFailure(int errorCode, String caption) {

        // 467 is handled only by the base class; every other code clears the stored session below.
        super.onFailure(errorCode, caption);
        // 467: the base class resends the client init to register this phone; the login stands.
        if (errorCode == 467) {
            return;
        }

        // 登录失败进行存储
        GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
        // Unlike requestLogin's failure path, which stores empty strings, this stores null for the
        // token and user id.
        GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, null);
        GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
        GlobInfo.setConfigValue("userId", null);

        // loginBusy is set true here, but resetLoginForm's queued dismissLoadingDialog sets it
        // back to false.
        loginBusy = true;
        resetLoginForm();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts; repeats from a held key are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Forced, first-time, server-URL and points entries can't just go back: SDK mode exits
            // the module, and otherwise a double press is needed.
            if (Constants.isForceLogin() || firstLogin || fromServerUrl || fromIntegral) {
                if (sdkEnabled) {
                    S2iClientManager.exitModule();
                    finish();
                } else {
                    confirmExit();
                }
            } else {
                finish();
                return true;
            }
        }
        // False leaves back in the gated branch and all other keys to default handling.
        return false;
    }

    @Override
    public void onSuccess(Object object) {
        RLog.i(TAG, "Login clientInit成功");
        // The base class handles success first, then the screen either navigates or finishes, and
        // finishWithResult always closes it.
        super.onSuccess(object);
        navigateAfterLogin();
        finishWithResult();
    }

    protected void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Also clears loginBusy, so the next login attempt is allowed.
        loginBusy = false;
    }

    protected void updateLoginButtonState(Editable s) {
        //输入改变时,刷新登录按钮状态
        if (nameInput.getText().toString().length() > 0) {
            //可见
            usernameClear.setVisibility(View.VISIBLE);
            // In phone mode the button is enabled only at exactly 11 digits once spaces are
            // removed, and the early return skips the password checks.
            if (!usernameLogin) {
                formatPhoneInput(s);
                if (nameInput.getText().toString().trim().replace(" ", "").length() == 11) {
                    loginButton.setClickable(true);
                    loginButton.setAlpha(1.0f);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setAlpha(0.5f);
                }
                return;
            }
        } else {
            usernameClear.setVisibility(View.GONE);
        }
        // In username mode the button needs a name of 4 to 16 characters and a password of 8 to
        // 16; for example "abcd" with "12345678" enables it.
        if (!"".equals(passwordInput.getText().toString())) {
            //可见
            passwordClear.setVisibility(View.VISIBLE);
        } else {
            passwordClear.setVisibility(View.GONE);
        }
        //用户名或者密码都有值的时候,设置为有效
        if (nameInput.getText().toString().length() >= 4
                && nameInput.getText().toString().length() <= 16
                && passwordInput.getText().toString().length() > 7
                && passwordInput.getText().toString().length() <= 16) {
            loginButton.setClickable(true);
            loginButton.setAlpha(1.0f);
        } else {
            loginButton.setClickable(false);
            loginButton.setAlpha(0.5f);
        }
    }

    public static boolean isValidPhone(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // matches() must cover the whole string: a 3-digit prefix from these groups, then exactly
        // 8 digits, for 11 in all; "13812345678" passes.
        String regex = "(13[0-9]|14[0,5-6,7,9]|15[0-3,5-9]|16[2,5-7]|17[0-3,5-8]|18[0-9]|19[1,3,5-9])\\d{8}";
        return str.matches(regex);
    }

    private void showActivateDialog(int loginType, String activateId) {
        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.dialog_uvc)
                .setMessage(R.string.s2i_account_activate_again)
                .setPositiveButton(R.string.s2i_btn_confirm, (dialog, which) -> {
                    // Login type 1 activates by mobile number; any other type activates by the
                    // WeChat id.
                    User user = new User();
                    if (loginType == 1) {
                        user.setMobilephone(activateId);
                    } else {
                        user.setWechatOpenid(activateId);
                    }
                    UserActivateRequest activateRequest = new UserActivateRequest(user);
                    activateRequest.activate(new AccountActivateCallback(S2iLoginActivity.this));
                })
                .setNegativeButton(R.string.s2i_btn_cancel, null)
                .show();
    }

    private void setTextKeepCursor(StringBuffer stringBuffer) {
        // Moves the cursor to the end of the rebuilt text; any exception from setText or
        // setSelection is printed and ignored.
        try {
            nameInput.setText(stringBuffer.toString());
            nameInput.setSelection(stringBuffer.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWithWechat(UserBean userBean) {
        Login userLogin = new Login();
        userLogin.setType(2);
        userLogin.setCity(userBean.getCity());
        userLogin.setCountry(userBean.getCountry());
        userLogin.setNickname(userBean.getNickname());
        userLogin.setProvince(userBean.getProvince());
        // A WeChat sex value of 0 maps to 2, and any other value maps to 1.
        userLogin.setSex(userBean.getSex() == 0 ? 2 : 1);
        userLogin.setWechatOpenid(userBean.getId());
        requestLogin(userLogin, 2);
    }

    protected void requestLogin(Login userLogin, int loginType) {
        UserLoginRequest loginRequest = new UserLoginRequest(userLogin);
        // The request joins the shared running queue before it is sent.
        S2iClientManager.runningRequestQueue.add(loginRequest);
        HttpClientCallback httpInterface = new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                handleLoginResult((Login) response);
            }

            @Override
            public void onFailure(int code, String caption) {
                // A failed login resets the stored mode to username (0) and clears the saved
                // session.
                GlobInfo.setConfigValue("login_type", 0);
                // 登录失败进行存储
                GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
                GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
                GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
                GlobInfo.setConfigValue("userId", "");
                runOnUiThread(() -> {
                    // Only a WeChat login (type 2) with a 422 status offers activation; everything
                    // else shows the failure dialog.
                    if (loginType == 2 && code == 422) {
                        showActivateDialog(loginType, userLogin.getWechatOpenid());
                    } else {
                        showResultFailDialog(code);
                    }
                });
                resetLoginForm();
            }

            // The role is stored as 0 when the response has no user or no role, and userId is
            // saved only when a user is present.
            private void handleLoginResult(Login loginResponse) {
                // 登录成功后存储登录信息
                GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, true);
                GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, loginResponse.getToken());
                GlobInfo.setConfigValue(GlobInfo.USER_ROlE, loginResponse.getUser() == null || loginResponse.getUser().getRole() == null
                        ? 0 : (int) loginResponse.getUser().getRole().getId());
                GlobInfo.setConfigValue("login_type", loginType);
                if (loginResponse.getUser() != null) {
                    GlobInfo.setConfigValue("userId", String.valueOf(loginResponse.getUser().getId()));
                }
                // Set before the client init so a repeat tap can't start a second login.
                loginBusy = true;
                ToastUtil.showToast(getString(R.string.s2i_login_success));
                doClientInitRequest();
            }
        };
        loginRequest.login(httpInterface);
    }

    protected void requestSmsLogin(Login userLogin) {
        // Reuses any loading dialog that is already showing.
        if (loadingDialog == null) {
            loadingDialog = dialogFactory.createLoadingDialog(getString(R.string.s2i_login_in_android));
            loadingDialog.show();
        }
        UserLoginRequest loginRequest = new UserLoginRequest(userLogin);
        S2iClientManager.runningRequestQueue.add(loginRequest);
        HttpClientCallback httpInterface = new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                handleLoginResult((Login) response);
            }

            @Override
            public void onFailure(int code, String caption) {
                runOnUiThread(() -> {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // A 422 offers to activate the account by the typed phone number.
                    if (code == 422) {
                        showActivateDialog(1, phoneNumber);
                    } else {
                        showResultFailDialog(code);
                    }
                });
            }

            private void handleLoginResult(Login loginResponse) {
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // A successful request moves on to code entry with the number that was sent, and
                // this screen is closed.
                startNextActivity(S2iLoginValidateActivity.class, userLogin.getMobileNumber());
            }
        };
        loginRequest.login(httpInterface);
    }

    protected void startNextActivity(Class<?> cls, String mobileNumber) {
        // Forwards the same launch flags that readIntentExtras reads, so the next screen keeps how
        // login was entered.
        Intent intent = new Intent();
        intent.setClass(S2iLoginActivity.this, cls);
        intent.putExtra("fromSetting", fromSetting);
        intent.putExtra("phoneNumber", mobileNumber);
        intent.putExtra("firstLogin", firstLogin);
        intent.putExtra("fromServerUrl", fromServerUrl);
        intent.putExtra("fromIntegral", fromIntegral);

        startActivity(intent);
        finish();
    }

    private void openWebPage(int titleId, String webPageUrl) {
        // The title is passed as a string resource id, not as text.
        Intent intent = new Intent(this, S2iWebViewActivity.class);
        intent.putExtra("webSiteTitle", titleId);
        intent.putExtra("webSiteUrl", webPageUrl);
        startActivity(intent);
    }
}
