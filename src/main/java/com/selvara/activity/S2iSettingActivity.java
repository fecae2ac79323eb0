/*
 * Builds and refreshes the settings screen: onResume re-inflates the layout and calls init, which
 * shows or hides each row from GlobInfo config and Constants flags and wires its click listener.
 * Taps come back through onClick, which drops repeats within one second and routes each row by
 * view id to another screen or a web page. Login and logout go through the login row, the logout
 * dialog and the result launchers registered in onCreate, and they change shared GlobInfo values
 * that init reads on the next resume. Tapping the version row ten times can open scan settings,
 * depending on login mode, stored role and a key dialog.
 */
package com.selvara.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.update.UpdateDialogHelper;

import com.S2i.s2i.R;
import com.selvara.fragment.S2iHistoryActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.StringUtils;
import com.selvara.util.ToastUtil;
import com.selvara.view.BadgeView;

public class S2iSettingActivity extends AbsBaseActivity implements View.OnClickListener {

    private static final String TAG = "S2iSettingActivity";

    /**
     * Replaced with a new helper on every onResume; the update row's click calls its openWebsite.
     */
    private UpdateDialogHelper updateHelper = null;

    /**
     * Registered in onCreate because AndroidX requires launchers to be registered before the
     * activity is started; their callbacks then run when the launched screen returns.
     */
    private ActivityResultLauncher loginLauncher;
    private ActivityResultLauncher accountSafetyLauncher;
    private ActivityResultLauncher debugLauncher;

    /**
     * Non-null only while the logout dialog is built and open; showLogoutDialog uses this to avoid
     * stacking a second dialog.
     */
    private AlertDialog exitDialog;
    private LinearLayout questionnaireLayout;

    private TextView updateButton;
    private TextView tvVersion;
    private TextView tvUserName;
    private TextView tvUserState;
    private TextView tvAccountAndSafety;
    private TextView tvFeedbackList;

    // 版本号点击次数
    private int clickCount = 0;
    // 点击最大限制次数
    private final int clickLimit = 10;


    /**
     * 更新问卷调查的布局 margin
     */
    private void updateQuestionnaireMargin() {
        // Runs only when the questionnaire row shows and the feedback list row does not, so the
        // questionnaire then gets the 20dp gap. tvFeedbackList must already be assigned, which
        // init does before calling this.
        if (questionnaireLayout != null && questionnaireLayout.getVisibility() == View.VISIBLE
                && tvFeedbackList.getVisibility() != View.VISIBLE) {
            // Mutates the row's existing LayoutParams object in place rather than assigning a new
            // one.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) questionnaireLayout.getLayoutParams();
            params.topMargin = DensityUtil.dp2px(this, 20.0F);
        }
    }

    /**
     * 显示调试密钥
     */
    private void showDebugKeyDialog() {
        // The edit text is built in code and handed to the dialog, so its final parent is the
        // dialog's frame, not a layout file.
        final EditText editText = new EditText(this);
        /*添加长度限制*/
        final InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        // Caps input at 10 characters.
        editText.setFilters(filters);
        editText.setHint(R.string.s2i_debug_key_input);
        editText.setHintTextColor(getColor(R.color.gray_word));
        editText.setTextColor(getColor(R.color.word_black));
        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.dialog_uvc)
                .setPositiveButton(R.string.s2i_btn_confirm, (dialog, which) -> {
                    final Editable editable = editText.getText();
                    // TextUtils.equals compares the Editable's text with the literal; on a match
                    // the debug flag is stored before scan settings opens.
                    if (TextUtils.equals(editable, "DEBUG_KEY")) {
                        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
                        startActivity(new Intent(this, S2iScanSettingActivity.class));
                        dialog.dismiss();
                    } else {
                        ToastUtil.showToast(R.string.s2i_debug_key_error);
                        // On a wrong key the field is cleared and a toast is shown.
                        editText.setText(null);
                    }
                })
                .setNegativeButton(R.string.s2i_btn_cancel, null)
                .setTitle(R.string.s2i_debug_key_input)
                .setView(editText)
                .show();
        //弹出软键盘
        editText.requestFocus();
        // Runs after show(), when the view has been placed in the dialog's FrameLayout; if its
        // params are of another type the ClassCastException is caught and only logged.
        try {
            FrameLayout.LayoutParams paramsChild = (FrameLayout.LayoutParams) editText.getLayoutParams();
            if (paramsChild == null) {
                // Falls back to full-size params when the view has none yet, so the margins below
                // still apply.
                paramsChild = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
            // Insets the field 20dp from both dialog edges.
            paramsChild.leftMargin = DensityUtil.dp2px(this, 20.0F);
            paramsChild.rightMargin = DensityUtil.dp2px(this, 20.0F);
            editText.setLayoutParams(paramsChild);
        } catch (final Exception e) {
            RLog.e(e.getMessage());
        }
    }

    /**
     * 显示logout dialog
     */
    private void showLogoutDialog() {
        // While the dialog is already built this call does nothing; both buttons and Back null the
        // field so the next call builds a fresh one.
        if (exitDialog == null) {
            // Inflating against a throwaway LinearLayout without attaching lets the layout's root
            // params resolve; rl_exit is then looked up inside the inflated tree.
            RelativeLayout dialog_layout = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.dialog_s2i_exit_confirm, new LinearLayout(this), false)
                    .findViewById(R.id.rl_exit);
            exitDialog = new AlertDialog.Builder(this).create();
            // show() is called before setContentView so the dialog's window already exists and the
            // inflated layout replaces its default content.
            exitDialog.show();
            exitDialog.setContentView(dialog_layout);
            exitDialog.setCanceledOnTouchOutside(false);
            // Back (cancel) also clears the field, matching the buttons.
            exitDialog.setOnCancelListener(d -> exitDialog = null);
            Button btn_ok = dialog_layout.findViewById(R.id.grain_tip_btn_ok);
            Button btn_cancel = dialog_layout.findViewById(R.id.grain_tip_btn_cancel);
            btn_cancel.setOnClickListener(v -> {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                    exitDialog = null;
                }
            });
            btn_ok.setOnClickListener(v -> {
                if (exitDialog != null) {
                    // While a device is connected, logout is refused with a toast and the dialog
                    // stays open.
                    if (isConnected) {
                        ToastUtil.showToast(R.string.s2i_uvc_disconnect_tip_android);
                        return;
                    } else {
                        exitDialog.dismiss();
                        exitDialog = null;
                    }
                }
                // Clearing the name and restoring the arrow returns the row to its logged-out
                // look; bounds are set because setCompoundDrawables draws nothing for a drawable
                // without bounds.
                tvUserName.setText(null);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.s2i_right_arrow);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                tvUserName.setCompoundDrawables(null, null, drawable, null);
                // Clears auto login, token, role (to 0) and user id, so later reads of these keys
                // see a logged-out user.
                GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
                GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
                GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 0);
                GlobInfo.setConfigValue("userId", "");
                /*重新配置引擎*/
                doClientInitRequest();
                // Account row visibility follows login mode, not the just-cleared login state.
                if (Constants.isLogin()) {
                    tvAccountAndSafety.setVisibility(View.VISIBLE);
                    tvAccountAndSafety.setOnClickListener(this);
                } else {
                    tvAccountAndSafety.setVisibility(View.GONE);
                }

                // The feedback list needs auto login, now false, so it is hidden and the
                // questionnaire margin is recomputed.
                tvFeedbackList.setVisibility(View.GONE);
                updateQuestionnaireMargin();
            });
        }
    }

    /**
     * 处理版本号点击事件
     */
    private void onVersionClicked() {
        // In debug mode every tap opens scan settings directly and the counter is reset.
        if (GlobInfo.isDebug()) {
            clickCount = 0;
            startActivity(new Intent(this, S2iScanSettingActivity.class));
        } else {
            clickCount++;
            // Only the tenth non-debug tap acts, then the count restarts; e.g. taps 1 to 9 just
            // count, tap 10 resets to 0 and goes on below.
            if (clickCount == clickLimit) {
                clickCount = 0;
                if (Constants.isLogin()) {
                    int role = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
                    boolean autoLogin = GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
                    // In login mode the tenth tap unlocks only when auto login is set and the
                    // stored role is not 7, 8 or 9; otherwise nothing happens and the count is
                    // already back at 0.
                    if (autoLogin && role != 7
                            && role != 8
                            && role != 9) {
                        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
                        startActivity(new Intent(this, S2iScanSettingActivity.class));
                    }
                } else {
                    // Outside login mode the tenth tap asks for the debug key instead.
                    showDebugKeyDialog();
                }
            }
        }
    }

    private void updateVersionText() {
        String version;
        // Debug builds of the label read as "<version text> <name> (<code> <sdk label> 5.10.1)";
        // otherwise just "<version text> <name>".
        if (GlobInfo.isDebug()) {

            version = getResources().getText(R.string.s2i_version).toString() + " " + GlobInfo.getNativeVersionName(this)
                    + " (" + GlobInfo.getNativeVersionCode(this) + " "
                    + getResources().getString(R.string.s2i_debug_sdk_version_android)
                    + " 5.10.1)";
        } else {
            version = getResources().getText(R.string.s2i_version).toString() + " " + GlobInfo.getNativeVersionName(this);
        }
        tvVersion.setText(version);
    }

    /**
     * Must run after setContentView; onResume does that, so every view field here is rebound to
     * the fresh layout on each resume.
     */
    private void init() {
        final TextView tv_recommended_modules = findViewById(R.id.tv_recommended_modules);
        tvFeedbackList = findViewById(R.id.tv_feedback_list);
        findViewById(R.id.openLicenses).setOnClickListener(this);
        setCustomTitle(getString(R.string.s2i_settings));
        enableBackBtn();
        setBackButtonColor(Color.parseColor(GlobInfo.getTitleTextColor(this)));
        TextView historyView = findViewById(R.id.history);
        historyView.setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        // Help is hidden in OTG-only mode, though its listener is still set.
        if (Constants.getOtgMode() == Constants.otgMode.ONLY_OTG_MODE) {
            findViewById(R.id.help).setVisibility(View.GONE);
        }

        RLog.i(TAG, "getShowAboutAndProtocol " + GlobInfo.getShowAboutAndProtocol(this));
        findViewById(R.id.ContactUs).setOnClickListener(this);
        findViewById(R.id.c_MZSM).setOnClickListener(this);
        // Privacy and user agreement rows are hidden when their URL is empty, so onClick never
        // opens an empty page.
        if (TextUtils.isEmpty(GlobInfo.getPrivacyUrl(this))) {
            findViewById(R.id.c_MZSM).setVisibility(View.GONE);
        }
        findViewById(R.id.user_agreement_in).setOnClickListener(this);
        if (TextUtils.isEmpty(GlobInfo.getUserAgreement(this))) {
            findViewById(R.id.user_agreement_in).setVisibility(View.GONE);
        }
        if (!GlobInfo.getShowAboutAndProtocol(this)) {
            findViewById(R.id.ContactUs).setVisibility(View.GONE);
        }

        updateLanguageVisibility();

        // History is hidden when history status is set, unless debug mode is on.
        if (!GlobInfo.isDebug() && GlobInfo.getHistoryStatus(this)) {
            historyView.setVisibility(View.GONE);
        }

        updateButton = findViewById(R.id.clear);
        findViewById(R.id.language).setOnClickListener(this);
        tvVersion = findViewById(R.id.c_version);
        LinearLayout loginLayout = findViewById(R.id.ll_login);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserState = findViewById(R.id.tv_user_state);
        tvVersion.setOnClickListener(this);

        //判断是否有登录
        if (!Constants.isLogin()) {
            loginLayout.setVisibility(View.GONE);
        }
        // 不免登设置成登录模式，免登模式不显示
        else {
            // With auto login set, the row shows the stored login name and the logout label, with
            // no arrow.
            if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
                tvUserState.setText(R.string.s2i_log_out);
                tvUserName.setText(GlobInfo.getLoginNameByLoginType(true));
                tvUserName.setCompoundDrawables(null, null, null, null);
            }
            loginLayout.setOnClickListener(v -> {
                // The auto-login flag is read again at tap time, as logout or a login result may
                // have changed it since init.
                if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
                    if (isConnected) {
                        ToastUtil.showToast(R.string.s2i_uvc_disconnect_tip_android);
                        return;
                    }
                    showLogoutDialog();
                } else {
                    Intent intent = new Intent();
                    // The fromSetting extra tells the login screen it was opened from here; the
                    // result reaches loginLauncher.
                    intent.putExtra("fromSetting", true);
                    intent.setClass(this, S2iLoginActivity.class);
                    loginLauncher.launch(intent);
                }
            });
        }
        updateVersionText();
        updateButton.setOnClickListener(this);
        String feedUrl = GlobInfo.getFeedbackUrl(this);
        questionnaireLayout = findViewById(R.id.ll_questionnaire);

        if (questionnaireLayout != null) {

            LinearLayout.LayoutParams paramsRec = null;
            if (tv_recommended_modules != null) {
                paramsRec = (LinearLayout.LayoutParams) tv_recommended_modules.getLayoutParams();
            }
            //设置问卷URL为空，他就不显示
            if (TextUtils.isEmpty(feedUrl) || !StringUtils.isHttpUrl(feedUrl)) {
                questionnaireLayout.setVisibility(View.GONE);
                if (paramsRec != null) {
                    paramsRec.topMargin = DensityUtil.dp2px(this, 20.0F);
                }
            } else {
                questionnaireLayout.setVisibility(View.VISIBLE);
                questionnaireLayout.setOnClickListener(this);
                if (paramsRec != null) {
                    paramsRec.topMargin = DensityUtil.dp2px(this, 1.0F);
                }
            }
            if (tv_recommended_modules != null && paramsRec != null) {
                tv_recommended_modules.setLayoutParams(paramsRec);
            }
        }
        //如果推荐模组URL为空,就不显示
        if (tv_recommended_modules != null) {
            String supportUrl = Constants.getSupportDeviceUrlForDpi();
            if (TextUtils.isEmpty(supportUrl) || !StringUtils.isHttpUrl(supportUrl)) {
                tv_recommended_modules.setVisibility(View.GONE);
            } else {
                tv_recommended_modules.setVisibility(View.VISIBLE);
                tv_recommended_modules.setOnClickListener(this);
            }
        }
        //我的账号与安全
        tvAccountAndSafety = findViewById(R.id.tv_account_and_safety);
        if (Constants.isLogin()) {
            tvAccountAndSafety.setVisibility(View.VISIBLE);
            tvAccountAndSafety.setOnClickListener(this);
        } else {
            tvAccountAndSafety.setVisibility(View.GONE);
        }
        //权限管理
        findViewById(R.id.tv_setting_permission).setOnClickListener(this);

        boolean showFeedbackList = false;
        // The feedback list needs login mode, a non-empty list URL, auto login, and a role other
        // than 0, 8 or 9; e.g. role 0 after logout hides it.
        if (Constants.isLogin() && !TextUtils.isEmpty(GlobInfo.getFeedbackList(this))) {
            int role = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
            boolean autoLogin = GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false);
            if (autoLogin && role != 0 && role != 8 && role != 9) {
                showFeedbackList = true;
            }
        }
        tvFeedbackList.setVisibility(showFeedbackList ? View.VISIBLE : View.GONE);
        if (showFeedbackList) {
            tvFeedbackList.setOnClickListener(this);
        }
        // Called after the feedback list's visibility is set, since the margin depends on it.
        updateQuestionnaireMargin();
        //备案号
        TextView tvFilings = findViewById(R.id.tv_setting_filings);
        String recordNumber = Constants.getRecordNumber();
        // The filing number row shows only when a record number exists, formatted into its label
        // and made tappable.
        if (TextUtils.isEmpty(recordNumber)) {
            tvFilings.setVisibility(View.GONE);
        } else {
            tvFilings.setText(String.format("ICP备案号：%s", recordNumber));
            tvFilings.setVisibility(View.VISIBLE);
            tvFilings.setOnClickListener(this);
        }

    }


    private void updateLanguageVisibility() {
        // Called from init and again after a successful client callback, so the language row
        // follows the current multi-language flag.
        if (Constants.isMultiLanguage()) {
            findViewById(R.id.language).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.language_view)).setText(getString(R.string.s2i_settings_language_show));
        } else {
            findViewById(R.id.language).setVisibility(View.GONE);
        }
    }

    private long lastClickTime = 0;

    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // Allows a tap only after more than 1000 ms; e.g. lastClickTime 5000: a tap at 5800 (800)
        // is dropped, at 6000 (1000) dropped, at 6001 accepted and stored.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Badges the update row; onResume calls it after each rebuild so the badge attaches to the
     * current button.
     */
    public void showNewBadge() {
        BadgeView badge = new BadgeView(this);
        badge.setTargetView(updateButton);
        badge.setText("NEW");
        badge.setTextSize(10.0F);
        badge.setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        badge.setGravity(Gravity.CENTER_VERTICAL);
        badge.setBadgeMargin(0, 0, 20, 0);
        badge.setBackground(15, ContextCompat.getColor(this, R.color.red));
    }

    @Override
    public void onClick(View view) {
        // isClickAllowed runs first for every tap, so version taps also refresh lastClickTime
        // while never being dropped themselves, which lets the ten-tap count go as fast as the
        // user taps.
        if (!isClickAllowed() && view.getId() != R.id.c_version) {
            return;
        }

        if (view.getId() == R.id.help) {
            Constants.startHelpActivity(this);
        } else if (view.getId() == R.id.clear) {
            updateHelper.openWebsite();
        } else if (view.getId() == R.id.language) {
            startActivity(new Intent(this, S2iLanguageActivity.class));
        } else if (view.getId() == R.id.c_MZSM) {
            Intent intent = new Intent();
            intent.setClass(this, S2iProtocolActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.user_agreement_in) {
            Intent intent = new Intent();
            // The title is passed as a string resource id, not text.
            intent.putExtra("webSiteTitle", R.string.s2i_user_agreement);
            intent.putExtra("webSiteUrl", GlobInfo.getUserAgreement(this));
            intent.setClass(this, S2iWebViewActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.ContactUs) {
            Intent intent = new Intent();
            intent.setClass(this, S2iContactActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.history) {
            Intent intent = new Intent();
            intent.setClass(this, S2iHistoryActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.c_version) {
            onVersionClicked();
        } else if (view.getId() == R.id.ll_questionnaire) {
            Intent intent = new Intent(this, S2iWebViewActivity.class);
            intent.putExtra("webSiteTitle", R.string.s2i_questionnaire);
            String feedbackUrl = GlobInfo.getFeedbackUrl(this);
            intent.putExtra("webSiteUrl", feedbackUrl);
            this.startActivity(intent);
        } else if (view.getId() == R.id.openLicenses) {
            Intent intent = new Intent();
            intent.setClass(this, S2iOpenSourceLicensesActivity.class);
            this.startActivity(intent);
        } else if (view.getId() == R.id.tv_recommended_modules) {
            Intent intent = new Intent();
            intent.setClass(this, S2iWebViewActivity.class);
            intent.putExtra("webSiteTitle", R.string.s2i_recommended_modules);
            intent.putExtra("webSiteUrl", Constants.getSupportDeviceUrlForDpi());
            this.startActivity(intent);
        } else if (view == tvAccountAndSafety) { // 我的账号与安全
            accountSafetyLauncher.launch(new Intent(this, S2iAccountSafetyActivity.class));
        } else if (view.getId() == R.id.tv_setting_permission) { // 权限管理
            startActivity(new Intent(this, S2iPermissionSettingActivity.class));
        } else if (view.getId() == R.id.tv_feedback_list) { // 问题反馈列表
            final Intent intent = new Intent();
            intent.setClass(this, S2iCustomTitleWebViewActivity.class);
            intent.putExtra("webSiteUrl", GlobInfo.getFeedbackList(this));
            this.startActivity(intent);
        } else if (view.getId() == R.id.tv_setting_filings) { // ICP备案查询
            final Intent intent = new Intent();
            intent.setClass(this, S2iCustomTitleWebViewActivity.class);
            intent.putExtra("webSiteUrl", "https://beian.miit.gov.cn/");
            // The filing lookup page is opened with the WebView cache disabled.
            intent.putExtra("cacheMode", WebSettings.LOAD_NO_CACHE);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with the client manager, which exitModule later uses.
        S2iClientManager.addActivity(this);
        activityContext = null;
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A successful login reveals the account row; the null check guards a result before
            // init has run.
            if (result.getResultCode() == RESULT_OK && tvAccountAndSafety != null) {
                tvAccountAndSafety.setVisibility(View.VISIBLE);
            }
        });
        accountSafetyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                // When the account screen returns OK and login is forced, the login screen opens
                // and the module exits.
                if (Constants.isForceLogin()) {
                    startActivity(new Intent(this, S2iLoginActivity.class));
                    S2iClientManager.exitModule();
                }
            }
        });

        debugLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                int role = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
                // Only roles 4, 5 and 6 get the debug flag and scan settings; other roles see the
                // 403 message.
                if (role == 4 || role == 5 || role == 6) {
                    GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
                    startActivity(new Intent(this, S2iScanSettingActivity.class));
                } else {
                    ToastUtil.showToast(R.string.s2i_http_status_code_403);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity window.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    public void onFailure(int status, String message) {
        super.onFailure(status, message);
        // A failed client callback turns auto login back on in the stored config.
        GlobInfo.setConfigValue(GlobInfo.USER_AUTO_LOGIN, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-inflating on each resume makes the screen reflect changes made elsewhere, such as
        // language or login state.
        setContentView(R.layout.fragment_s2i_about);
        // Any exception from init is printed and swallowed, so the rest of onResume still runs.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateHelper = new UpdateDialogHelper(this);

        // The update row and its badge appear only when checkVersion approves the server version
        // code and the update badge flag is on; otherwise the row is hidden.
        if (GlobInfo.checkVersion(this, GlobInfo.getServiceVersionCode()) && Constants.isUpdateBadge()) {
            //当服务器版本大于客户端版本显示更新
            updateButton.setVisibility(View.VISIBLE);
            showNewBadge();
        } else {
            //当服务器版本不大于客户端版本隐藏更新
            updateButton.setVisibility(View.GONE);
        }
        updateVersionText();
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        // A successful client callback clears the stored password before any UI change.
        GlobInfo.setConfigValue(GlobInfo.USER_LOGIN_USER_PWD, "");
        // The UI changes are posted with runOnUiThread, which runs them at once when already on
        // the main thread.
        runOnUiThread(() -> {
            tvUserState.setText(R.string.s2i_settings_user_login);
            updateLanguageVisibility();
            // Under forced login, success exits the module, opens the login screen and finishes
            // this one.
            if (Constants.isForceLogin()) {
                S2iClientManager.exitModule();
                Intent intent = new Intent();
                intent.setClass(this, S2iLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
