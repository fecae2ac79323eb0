/*
 * Lists three permissions in this order — phone state, fine location and camera — each with a name
 * and an explanation, in a PermissionSettingAdapter. A themed text link opens the system
 * app-details page, where the user changes them. onResume marks every row changed so the adapter
 * binds them again after the user returns.
 */
package com.selvara.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.selvara.adapterData.S2iPermissionSettingData;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class S2iPermissionSettingActivity extends AbsBaseActivity implements View.OnClickListener {

    private TextView openSettingsView;
    private RecyclerView recyclerView;
    private SettingsAdapters.PermissionSettingAdapter adapter;

    @Override
    public void onClick(View v) {
        if (v == openSettingsView) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // when recreated from a saved state, relaunch the app's launcher activity
        if (null != savedInstanceState) {
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        setContentView(R.layout.activity_s2i_permission_setting);
        setCustomTitle(getString(R.string.s2i_permission_management));
        enableBackBtn();

        openSettingsView = findViewById(R.id.tv_open_system_setting);
        openSettingsView.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
        openSettingsView.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_setting_permission);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 1dp divider in the s2ibg color separates the permission rows.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.s2ibg)
                .size(DensityUtil.dp2px(this, 1.0F))
                .build());
        adapter = new SettingsAdapters.PermissionSettingAdapter();
        recyclerView.setAdapter(adapter);
        // Rows appear in the order they are added here.
        List<S2iPermissionSettingData> listData = new ArrayList<>();
        S2iPermissionSettingData data1 = new S2iPermissionSettingData();
        data1.setPermissionName(getString(R.string.s2i_permission_phone_title));
        data1.setPermissionExplanation(getString(R.string.s2i_permission_phone_explanation_setting));
        data1.setPermission(Manifest.permission.READ_PHONE_STATE);
        listData.add(data1);
        S2iPermissionSettingData data2 = new S2iPermissionSettingData();
        data2.setPermissionName(getString(R.string.s2i_permission_location_title));
        data2.setPermissionExplanation(getString(R.string.s2i_permission_location_explanation_setting));
        data2.setPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        listData.add(data2);
        S2iPermissionSettingData data3 = new S2iPermissionSettingData();
        data3.setPermissionName(getString(R.string.s2i_permission_camera_title));
        data3.setPermissionExplanation(getString(R.string.s2i_permission_camera_explanation_setting));
        data3.setPermission(Manifest.permission.CAMERA);
        listData.add(data3);
        adapter.submitList(listData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds rows 0 to count - 1, so anything the adapter shows from a permission's state is
        // read again after the user returns from system settings.
        this.adapter.notifyItemRangeChanged(0, this.adapter.getItemCount());
    }
}
