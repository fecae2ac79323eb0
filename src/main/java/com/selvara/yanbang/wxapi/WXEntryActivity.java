package com.selvara.yanbang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvara.util.LoginUtil;

/**
 * Receives the WeChat OpenSDK answer (the SDK delivers it to <package>.wxapi.WXEntryActivity) and
 * hands it to LoginUtil.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginUtil.getInstance().handleWxResponse(this, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LoginUtil.getInstance().handleWxResponse(this, intent);
        finish();
    }
}
