/*
 * Debug settings screen: three rows open the server URL, detect threshold and view parameter
 * screens, and one switch is built in code for each SWITCHES entry. Each switch starts from the
 * stored config value, or from the entry's default when that key was never set. Every toggle
 * writes the new value back at once, so there is no save step. The scan screens read these same
 * keys.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.S2i.s2i.R;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

/**
 * Hidden debug settings, opened after the debug unlock: the server URL, the detect thresholds, the
 * detect parameters, and the debug switches the scan screens read.
 */
public class S2iScanSettingActivity extends AbsBaseActivity {

    /**
     * Debug switches: config key, label, value when never set.
     */
    private static final Object[][] SWITCHES = {
            {GlobInfo.STR_REG_ISDEBUG, "调试模式 (STR_REG_ISDEBUG)", false},
            {GlobInfo.STR_REG_ISHAND, "手动拍照 (STR_REG_ISHAND)", false},
            {"skipPreviewDetect", "跳过预览检测 (skipPreviewDetect)", false},
            {GlobInfo.STR_REG_FOCUSLENGTH, "关闭点击对焦 (STR_REG_FOCUSLENGTH)", false},
            {GlobInfo.STR_IMPROVE_HISTORGRAM, "显示预览图 (STR_IMPROVE_HISTORGRAM)", false},
            {GlobInfo.STR_REG_ISHELP, "显示帮助动画 (STR_REG_ISHELP)", true},
            {GlobInfo.STR_REG_UPDATEVERSION, "强制提示更新 (STR_REG_UPDATEVERSION)", false},
            {GlobInfo.STR_REG_ISNATIVESETTING, "显示本地阈值 (STR_REG_ISNATIVESETTING)", false},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_scan_setting);
        setCustomTitle(getString(R.string.s2i_scan_setting));
        enableBackBtn();

        findViewById(R.id.tv_scan_setting_server_url).setOnClickListener(
                v -> startActivity(new Intent(this, S2iSettingServerUrlActivity.class)));
        findViewById(R.id.tv_scan_setting_detect).setOnClickListener(
                v -> startActivity(new Intent(this, S2iDetectSettingActivity.class)));
        findViewById(R.id.tv_scan_setting_view_params).setOnClickListener(
                v -> startActivity(new Intent(this, S2iViewParamsActivity.class)));

        LinearLayout switches = findViewById(R.id.ll_scan_setting_switches);
        // 16 dp is converted to pixels once and used as the padding on all four sides of every
        // switch.
        int padding = DensityUtil.dp2px(this, 16.0F);
        for (Object[] entry : SWITCHES) {
            // Entries are read by position (key, label, default), so a table entry of the wrong
            // type fails with a ClassCastException when the screen opens.
            String key = (String) entry[0];
            SwitchCompat switchView = new SwitchCompat(this);
            switchView.setText((String) entry[1]);
            switchView.setPadding(padding, padding, padding, padding);
            // Example: STR_REG_ISHELP with no stored value starts checked, because its default is
            // true.
            switchView.setChecked(GlobInfo.getConfigValue(key, (Boolean) entry[2]));
            // Captures this iteration's key, so each switch writes only its own config entry.
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> GlobInfo.setConfigValue(key, isChecked));
            switches.addView(switchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
