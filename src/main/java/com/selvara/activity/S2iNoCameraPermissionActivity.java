/*
 * Screen for the missing-camera-permission state. It has a scan button that asks for the camera
 * through NoCameraPermissionHelper, a back button, and a settings icon that opens
 * S2iSettingActivity. Permission results are passed to the helper. onResume checks the grant
 * again, so coming back from any other screen with the camera allowed closes this one.
 */
package com.selvara.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import permissions.dispatcher.PermissionUtils;

/**
 * Shown while the camera permission is missing. Every way the user leaves reports RESULT_OK (the
 * caller then closes too), and the screen closes itself with no result as soon as the permission
 * is granted (the caller then starts its preview).
 */
public class S2iNoCameraPermissionActivity extends AbsBaseActivity implements View.OnClickListener {

    private Button scanButton;
    private Button backButton;
    private ImageView refreshView;

    /**
     * Replaces the base back arrow so it also reports RESULT_OK. It is tinted black on a wrapped,
     * mutated copy, so the shared drawable used elsewhere keeps its own tint.
     */
    @Override
    protected void enableBackBtn() {
        ImageButton btnBack = (ImageButton) this.findViewById(R.id.navigation_btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> {
                setResult(RESULT_OK);
                finish();
            });
            try {
                Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.s2i_back);
                if (backDrawable != null) {
                    backDrawable = DrawableCompat.wrap(backDrawable).mutate();
                    DrawableCompat.setTint(backDrawable, Color.BLACK);
                    btnBack.setImageDrawable(backDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or it would not reach the
        // caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, so only the three registered
        // views react.
        if (v == scanButton) {
            NoCameraPermissionHelper.requestCameraPermission(this);
        } else if (v == backButton) {
            setResult(RESULT_OK);
            finish();
        } else if (v == refreshView) {
            startActivity(new Intent(this, S2iSettingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_no_camera_permission);
        enableBackBtn();
        setBackButtonColor(Color.BLACK);
        scanButton = findViewById(R.id.btn_camera_permission_scan);
        backButton = findViewById(R.id.btn_camera_permission_back);
        // The scan button takes the theme color parsed from GlobInfo's color string.
        int color = Color.parseColor(GlobInfo.getThemeColor(this));
        scanButton.setBackgroundTintList(ColorStateList.valueOf(color));
        scanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Inside the try, a missing settings view or drawable only prints a stack trace. The scan
        // and back buttons were wired before it, so they keep working.
        try {
            refreshView = findViewById(R.id.nacigation_img_refrush);
            int textColor = getColor(R.color.word_black);
            Drawable showFilterDrawable = ContextCompat.getDrawable(this, R.drawable.s2i_home_settings);
            if (showFilterDrawable != null) {
                showFilterDrawable = DrawableCompat.wrap(showFilterDrawable).mutate();
                DrawableCompat.setTint(showFilterDrawable, textColor);
                refreshView.setImageDrawable(showFilterDrawable);
            }
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // What happens after a grant or denial is left to NoCameraPermissionHelper.
        NoCameraPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers coming back from system settings or S2iSettingActivity with the permission
        // now granted. It finishes without setting a result.
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
            finish();
        }
    }

    /**
     * The same permission check as in onResume, callable outside the lifecycle.
     */
    public void finishIfCameraGranted() {
        if (PermissionUtils.hasSelfPermissions(this, Manifest.permission.CAMERA)) {
            finish();
        }
    }

    /**
     * Opens the system app-details page for this package so the user can allow the camera there.
     * It is logged under the "camera" tag as the never-ask-again case.
     */
    void openAppSettings() {
        RLog.e("camera", "OnNeverAskAgain");
        Intent i = new Intent();
        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }


}
