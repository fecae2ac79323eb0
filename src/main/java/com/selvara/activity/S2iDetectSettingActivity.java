/*
 * Lets the user view and edit detection thresholds (sharpness, reflection, camera id, minimum
 * intensity and minimum SNR) and shows read-only camera settings beside them. onCreate binds the
 * views, fills them through showCurrentSettings and wires three actions: reset, save and upload.
 * Reset and save only change local values in GlobInfo, while upload builds a DeviceConfig and
 * sends it to the server. Before sending, the upload queries the device list for the config's id;
 * that reply decides the multipleDevices flag, which the upload success callback reads to decide
 * whether to attach the new config to the current device.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.net.DeviceListRequest;
import com.selvara.net.UpdateDeviceRequest;
import com.selvara.net.UploadDeviceConfigRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Device;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * detect参数阈值设置界面
 */
public class S2iDetectSettingActivity extends AbsBaseActivity {
    private EditText sharpnessInput;    //清晰度输入框
    private EditText reflectionInput;   //反光值输入框
    private EditText cameraIdInput;    //摄像头ID输入框
    private EditText snrInput;          //最小信噪比显示框
    private EditText loupeMaxInput;     //最小能量值输入框
    private EditText loupeMinInput;     //最小信噪比输入框

    /**
     * Read-only values from the inflated stub; uploadDeviceConfig parses the focus, zoom and
     * preview texts back into ints.
     */
    private TextView focusNumText;
    private TextView zoomNumText;
    private TextView previewWidthText;
    private TextView previewHeightText;
    private TextView cameraTypeText;
    private TextView focusModeText;
    private TextView scanTypeText;

    /**
     * Written by device-list callbacks in showCurrentSettings and uploadDeviceConfig, and read in
     * the upload success callback; it keeps its default false until a list reply arrives.
     */
    private boolean multipleDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2i_activity_detect_setting);
        setCustomTitle("detect参数阈值设置");
        enableBackBtn();
        // Which value each input carries is set by showCurrentSettings, resetDefaults and
        // saveSettings below, not by these view ids.
        sharpnessInput = findViewById(R.id.et_dist);
        reflectionInput = findViewById(R.id.et_sharpness);
        cameraIdInput = findViewById(R.id.et_intensitive);
        snrInput = findViewById(R.id.et_snr);
        loupeMaxInput = findViewById(R.id.et_loupe_max);
        loupeMinInput = findViewById(R.id.et_loupe_min);
        ViewStub vs = findViewById(R.id.vs_uneditable_detect);

        //添加不可编辑区域的配置项信息
        ConstraintLayout layout = (ConstraintLayout) vs.inflate();
        // The read-only texts and both buttons live in the inflated stub, so they are looked up on
        // the returned layout; a stub can be inflated only once.
        focusNumText = layout.findViewById(R.id.tv_focus_num);
        zoomNumText = layout.findViewById(R.id.tv_zoom_num);
        previewWidthText = layout.findViewById(R.id.tv_preview_width_num);
        previewHeightText = layout.findViewById(R.id.tv_preview_height_num);
        cameraTypeText = layout.findViewById(R.id.tv_camera_type);
        focusModeText = layout.findViewById(R.id.tv_focus_mode_type);
        scanTypeText = layout.findViewById(R.id.tv_scan_type);
        Button uploadBtn = layout.findViewById(R.id.device_config_upload);
        Button saveBtn = layout.findViewById(R.id.device_config_save);
        TextView reTxt = findViewById(R.id.navigation_text_right);
        reTxt.setVisibility(View.VISIBLE);
        // Must run after every view above is bound, since it writes to all of them.
        showCurrentSettings();
        reTxt.setText("重置");

        //根据登录信息显示“重置”和“上传参数”项
        if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false) &&
                "demo_admin".equals(GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_NAME, ""))) {
            // Reset and upload appear only when auto-login is on and the stored user name is
            // exactly "demo_admin"; the save button's visibility is not changed here.
            reTxt.setVisibility(View.VISIBLE);
            uploadBtn.setVisibility(View.VISIBLE);
        } else {
            reTxt.setVisibility(View.GONE);
            uploadBtn.setVisibility(View.GONE);
        }

        //上传参数
        uploadBtn.setOnClickListener(view -> uploadDeviceConfig());

        //保存参数
        saveBtn.setOnClickListener(view -> saveSettings());

        //重置参数
        reTxt.setOnClickListener(view -> {
            // Takes effect at once on the inputs and on GlobInfo, without pressing save.
            resetDefaults();
            ToastUtil.showToast("重置成功");
        });
    }

    /**
     * 上传新配置
     */
    private void uploadDeviceConfig() {
        // An empty or non-numeric field is refused with a toast.
        int sharpness, reflection, cameraId, loupeMaxInt, loupeMinInt;
        try {
            sharpness = Integer.parseInt(sharpnessInput.getText().toString());
            reflection = Integer.parseInt(reflectionInput.getText().toString());
            cameraId = Integer.parseInt(cameraIdInput.getText().toString());
            loupeMaxInt = Integer.parseInt(loupeMaxInput.getText().toString());
            loupeMinInt = Integer.parseInt(loupeMinInput.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast("请输入整数");
            return;
        }
        // These four read-only texts are parsed outside the try, using the text that
        // showCurrentSettings wrote.
        int num = Integer.parseInt(focusNumText.getText().toString());
        int zoom = Integer.parseInt(zoomNumText.getText().toString());
        int width = Integer.parseInt(previewWidthText.getText().toString());
        int height = Integer.parseInt(previewHeightText.getText().toString());

        // Checks run in order and only the first failing one is reported; negative values pass.
        if (reflection == 0) {
            ToastUtil.showToast("反光值不能为0");
            return;
        }
        if (sharpness == 0) {
            ToastUtil.showToast("清晰度不能为0");
            return;
        }
        if (loupeMaxInt == 0) {
            ToastUtil.showToast("最小能量值不能为0");
            return;
        }
        if (loupeMinInt == 0) {
            ToastUtil.showToast("最小信噪比不能为0");
            return;
        }
        // The id is compared with the stored maximum, default 2 here (saveSettings defaults to 1);
        // equal passes, so with the default, ids up to 2 are accepted.
        if (cameraId > GlobInfo.getConfigValue("max_camera_number", 2)) {
            ToastUtil.showToast("摄像头无效");
            return;
        }
        // The setters below act on the object this call returns.
        DeviceConfig config = Constants.getDeviceConfigSafe();
        if (config == null) {
            ToastUtil.showToast("配置为空");
            return;
        }
        // A config with id 1 gets id 0 and the device model name, so the device-list query below
        // then receives id 0.
        if (config.getId() == 1L) {
            config.setId(0L);
            config.setName(Constants.getDeviceModelName());
        }
        //构造新配置信息
        config.setExposureValue(BigDecimal.valueOf(0.0));
        config.setOpencvFrameWidth(num);
        config.setOpencvMinSharpness(sharpness);
        config.setOpencvZoom(zoom);
        config.setOpencvMaxReflection(reflection);
        config.setMinIntensitive(loupeMaxInt);
        config.setMinSNR(BigDecimal.valueOf(loupeMinInt));
        config.setCameraId(cameraId);
        config.setOpencvAutoZoom(0.7f);
        config.setOpencvBorderSize(104);
        config.setOpencvMaxBrightness(250);
        config.setOpencvMaxSizeRatio(1.5f);
        config.setOpencvMinBrightness(50);
        config.setOpencvMinSizeRatio(0.75f);
        config.setOpencvRescaleFactor(0.015f);
        config.setOpencvResizeHeight(640);
        config.setOpencvResizeWidth(640);
        config.setMaxZoom(BigDecimal.valueOf(100));
        config.setMinZoom(BigDecimal.ZERO);

        // Preview size is written only when Constants reports a nonzero width and height;
        // otherwise the config keeps its previous preview size.
        if (Constants.getPreviewWidth() != 0 && Constants.getPreviewHeight() != 0) {
            config.setPreviewSizeHeight(height);
            config.setPreviewSizeWidth(width);
        }
        // The "cameraVersion" key feeds disableDecode; showCurrentSettings reads the same key to
        // show Camera2 or Camera1.
        config.setTakePic(GlobInfo.getConfigValue("takePic", Constants.isTakePic()));
        config.setFocusMode(GlobInfo.getConfigValue("focusMode", Constants.getFocusMode()));
        config.setDisableDecode(GlobInfo.getConfigValue("cameraVersion", Constants.isDecodeDisabled()));
        UploadDeviceConfigRequest request = new UploadDeviceConfigRequest(config);
        S2iClientManager.runningRequestQueue.add(request);
        // Sent once, after the device list check below has set the id, name and multipleDevices.
        HttpClientCallback uploadCallback = new HttpClientCallback() {

            @Override
            public void onFailure(int code, String reason) {
                ToastUtil.showToast("uploadDeviceConfig fail");
            }

            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast("uploadDeviceConfig success");
                // After a successful upload the entered values become the local ones: loupeMax
                // goes to the minimum intensity and loupeMin to the minimum SNR.
                GlobInfo.setMinIntensitive(loupeMaxInt);
                GlobInfo.setMinSNR(loupeMinInt);
                GlobInfo.setLocalOpenCvSharpness(sharpness);
                GlobInfo.setLocalOpenCvReflectionMax(reflection);
                GlobInfo.setCameraId(cameraId);
                //标记配置已上传
                GlobInfo.setConfigValue("isUploadConfig", true);
                // Set by the device-list reply just before sending; the server result is cast to
                // DeviceConfig, attached to the current device and sent as an update, and a
                // failure only shows a toast.
                if (multipleDevices) {
                    DeviceConfig config = (DeviceConfig) result;
                    Device device = Constants.getDeviceOrEmpty();
                    device.setDeviceConfig(config);
                    UpdateDeviceRequest deviceRequest = new UpdateDeviceRequest(device);
                    S2iClientManager.runningRequestQueue.add(deviceRequest);
                    deviceRequest.send(new HttpClientCallback() {
                        @Override
                        public void onFailure(int code, String reason) {
                            ToastUtil.showToast("关联设备失败：" + code
                                    + "。\n请手动在后台进行设备关联。");
                        }

                        @Override
                        public void onSuccess(Object result) {
                            ToastUtil.showToast("UpdateDeviceRequest success");
                        }
                    });
                }
            }
        };
        DeviceListRequest listRequest = new DeviceListRequest();
        S2iClientManager.runningRequestQueue.add(listRequest);
        // The id is cast to int for the query; if the list cannot be read, only a toast is shown
        // and the upload request is never sent.
        listRequest.query((int) config.getId(), new HttpClientCallback() {
            @Override
            public void onFailure(int code, String reason) {
                ToastUtil.showToast("读取设备列表失败，无法创建新设备");
            }

            @Override
            public void onSuccess(Object result) {
                List<Device> list = (List<Device>) result;
                // For example, two devices set multipleDevices and give the config id 0 and the
                // model name; one or zero devices leave the id unchanged.
                if (list.size() > 1) {
                    multipleDevices = true;
                    config.setId(0L);
                    config.setName(Constants.getDeviceModelName());
                } else {
                    multipleDevices = false;
                }
                request.send(uploadCallback);
            }
        });
    }

    /**
     * 显示当前配置信息
     */
    private void showCurrentSettings() {
        // Both snrInput and loupeMinInput show the minimum SNR cast to int, so a value such as 4.8
        // shows as 4.
        sharpnessInput.setText(String.valueOf(GlobInfo.getLocalOpenCvSharpness()));
        reflectionInput.setText(String.valueOf(GlobInfo.getLocalOpenCvReflectionMax()));
        cameraIdInput.setText(String.valueOf(GlobInfo.getLocalCameraId()));
        snrInput.setText(String.valueOf((int) GlobInfo.getMinSNR()));
        loupeMaxInput.setText(String.valueOf(GlobInfo.getMinIntensitive()));
        loupeMinInput.setText(String.valueOf((int) GlobInfo.getMinSNR()));

        focusNumText.setText(String.valueOf(Constants.getFocusBoxWidth()));
        zoomNumText.setText(String.valueOf(Constants.getDeviceDefaultZoom()));
        // A stored value such as "1920x1080" splits into width 1920 and height 1080; without a
        // stored value the string is built from Constants.
        String sizeStr = GlobInfo.getConfigValue("currentPreviewSize",
                Constants.getPreviewWidth() + "x" + Constants.getPreviewHeight());
        previewWidthText.setText(sizeStr.split("x")[0]);
        previewHeightText.setText(sizeStr.split("x")[1]);
        // cameraVersion true shows Camera2, focusMode 1 shows AFC and any other mode shows timed
        // focus, and takePic true shows photo mode, otherwise video stream.
        cameraTypeText.setText(GlobInfo.getConfigValue("cameraVersion",
                Constants.isDecodeDisabled()) ? "Camera2" : "Camera1");
        focusModeText.setText(GlobInfo.getConfigValue("focusMode",
                Constants.getFocusMode()) == 1 ? "AFC" : "定时对焦");
        scanTypeText.setText(GlobInfo.getConfigValue("takePic",
                Constants.isTakePic()) ? "拍照" : "视频流");

        // With no config the flag is false at once; otherwise it is set when the list reply
        // arrives (true when more than one device is listed).
        if (Constants.getDeviceConfigSafe() == null) {
            multipleDevices = false;
        } else {
            DeviceListRequest request = new DeviceListRequest();
            request.query((int) Constants.getDeviceConfigSafe().getId(),
                    new HttpClientCallback() {
                        @Override
                        public void onFailure(int code, String reason) {
                            ToastUtil.showToast("读取设备列表失败，无法创建新设备");
                        }

                        @Override
                        public void onSuccess(Object result) {
                            List<Device> list = (List<Device>) result;
                            multipleDevices = list.size() > 1;
                        }
                    });
        }
    }

    /**
     * 重置(恢复成默认值)
     */
    private void resetDefaults() {
        // Fills the inputs from the Constants defaults, using the same int truncation for SNR as
        // showCurrentSettings.
        sharpnessInput.setText(String.valueOf(Constants.getOpencvMinSharpnessConfig()));
        reflectionInput.setText(String.valueOf(Constants.getOpencvMaxReflectionConfig()));
        cameraIdInput.setText(String.valueOf(Constants.getCameraIdConfig()));
        snrInput.setText(String.valueOf((int) Constants.getMinSnrConfig()));
        loupeMaxInput.setText(String.valueOf(Constants.getMinIntensitiveConfig()));
        loupeMinInput.setText(String.valueOf((int) Constants.getMinSnrConfig()));

        // Also resets values this screen does not show, such as dist BW and the zoom limits.
        GlobInfo.setMinDistBW(Constants.getMinDistBwConfig());
        GlobInfo.setMinSharpness(Constants.getMinSharpnessConfig());
        GlobInfo.setMinIntensitive(Constants.getMinIntensitiveConfig());
        GlobInfo.setMinSNR(Constants.getMinSnrConfig());
        GlobInfo.setLGMaxZoom(Constants.getLgMaxZoom());
        GlobInfo.setLGMinZoom(Constants.getLgMinZoom());
    }

    /**
     * 保存配置
     */
    private void saveSettings() {
        // Same parsing and zero checks as uploadDeviceConfig, except sharpness is checked before
        // reflection.
        int sharpness, reflection, cameraId, loupeMaxInt, loupeMinInt;
        try {
            sharpness = Integer.parseInt(sharpnessInput.getText().toString());
            reflection = Integer.parseInt(reflectionInput.getText().toString());
            cameraId = Integer.parseInt(cameraIdInput.getText().toString());
            loupeMaxInt = Integer.parseInt(loupeMaxInput.getText().toString());
            loupeMinInt = Integer.parseInt(loupeMinInput.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showToast("请输入整数");
            return;
        }
        if (sharpness == 0) {
            ToastUtil.showToast("清晰度不能为0");
            return;
        }
        if (reflection == 0) {
            ToastUtil.showToast("反光值不能为0");
            return;
        }
        if (loupeMaxInt == 0) {
            ToastUtil.showToast("最小能量值不能为0");
            return;
        }
        if (loupeMinInt == 0) {
            ToastUtil.showToast("最小信噪比不能为0");
            return;
        }
        // The stored maximum defaults to 1 here; ids greater than it are refused.
        if (cameraId > GlobInfo.getConfigValue("max_camera_number", 1)) {
            ToastUtil.showToast("无效的镜头");
            return;
        }
        // Saving writes straight into GlobInfo fields and the stored camera id, with no network
        // call; loupeMax goes to S2i_M1_RANGE and loupeMin to S2I_MSEQSNR.
        GlobInfo.S2I_OPENCV_REFLECTION_MAX = reflection;
        GlobInfo.S2I_OPENCV_SHARPNESS = sharpness;
        GlobInfo.S2i_M1_RANGE = loupeMaxInt;
        GlobInfo.S2I_MSEQSNR = loupeMinInt;
        GlobInfo.setConfigValue(GlobInfo.S2I_CAMERA_ID, cameraId);
        ToastUtil.showToast("保存成功");
    }
}
