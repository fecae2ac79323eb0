/*
 * Account and safety screen. It shows the signed-in name in the phone, tv_wechat or username row,
 * depending on the stored login type, and offers account deletion. The delete link appears only
 * when the user is logged in, deletion is allowed and auto-login is on. It opens
 * S2iCancelAccountWebActivity through a result launcher. A RESULT_OK from that screen is passed
 * back to this screen's caller, and then this screen finishes.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.S2i.s2i.R;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * 账号安全界面
 */
public class S2iAccountSafetyActivity extends AbsBaseActivity{

    private ActivityResultLauncher cancelAccountLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_account_safety);
        enableBackBtn();
        setCustomTitle(getString(R.string.s2i_account_and_safety));
        // The launcher is registered in onCreate, before the activity starts, as
        // registerForActivityResult requires.
        cancelAccountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        });
        bindAccountInfo();
    }

    /**
     * 展示已登录的账号信息
     */
    private void bindAccountInfo(){
        //注销按钮
        TextView tvCancelAccount = findViewById(R.id.tv_cancel_account);
        if (Constants.isLogin() && Constants.isShowDeleteUser() && GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
            tvCancelAccount.setVisibility(View.VISIBLE);

            tvCancelAccount.setOnClickListener(v -> {
                Intent intent = new Intent(this, S2iCancelAccountWebActivity.class);
                cancelAccountLauncher.launch(intent);
            });
        } else {
            tvCancelAccount.setVisibility(View.GONE);
        }
        //更新显示的账号名称
        TextView tvUsername = findViewById(R.id.tv_username);
        TextView tvPhone = findViewById(R.id.tv_phone);
        TextView tvWechat = findViewById(R.id.tv_wechat);

        // Login type 1 fills the phone row and 2 fills the tv_wechat row. Any other value,
        // including the default 0, fills the username row.
        if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)){
            int loginType = GlobInfo.getConfigValue("login_type", 0);
            switch (loginType) {
                case 1:
                    tvPhone.setText(GlobInfo.getLoginNameByLoginType(true));
                    break;
                case 2:
                    tvWechat.setText(GlobInfo.getLoginNameByLoginType(true));
                    break;
                default:
                    tvUsername.setText(GlobInfo.getLoginNameByLoginType(true));
                    break;
            }
        } else {
            // Without auto-login only the phone row is cleared; the other rows are left as they
            // are.
            tvPhone.setText(null);
        }

    }
}
