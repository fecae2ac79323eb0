/*
 * Shows a live face-camera preview, lets the user flip between cameras and switch the flash, and
 * hands a captured photo on to S2iFaceExecuteActivity. onResume builds a fresh FaceCamera, places
 * it beneath the inflated layout and resets the flip and flash state. onPause detaches and
 * releases the camera and nulls the field, so any camera call made outside that window has to cope
 * with null. A shutter tap goes through takePicture to the camera, which answers in
 * onPictureCaptured. The photo bytes, the launch extras "faceToken" and "s2iResult", and the flip
 * flag travel to the next screen in a sticky event bus message, not in intent extras. When that
 * screen returns, this one finishes, passing RESULT_OK back only if it received it.
 */
package com.selvara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.S2i.s2i.R;
import com.selvara.camera.FaceCamera;
import com.selvara.eventbus.message.S2iFaceResultMessage;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 人脸识别拍照页面
 */
public class S2iFaceRecognizationActivity extends AbsBaseActivity implements CameraContract.CameraCallback, CameraEventListener,
        View.OnClickListener {
    /**
     * Outer root of the screen. The camera view is added at index 0 and removed again here, so it
     * always sits behind the inflated content.
     */
    private DrawerLayout drawerLayout;
    /**
     * Non-null only between onResume and onPause, and rebuilt on every resume.
     */
    private FaceCamera camera = null;
    private ImageView takePicView;
    /**
     * True when the other camera is in use. It is reset to false on every resume and sent along
     * with the photo.
     */
    private boolean cameraFlipped = false;
    /**
     * True means the next toggleFlash call turns the light on and shows the on icon. After
     * onResume it is true and the light is off.
     */
    private boolean flashOff = false;
    private ImageView flashView;
    /**
     * Registered in onCreate and used only to start the result screen after a capture.
     */
    private ActivityResultLauncher resultLauncher;

    private void initViews() {
        takePicView = findViewById(R.id.tv_takepic);
        ImageView flipCameraView = findViewById(R.id.flip_camera);
        flashView = findViewById(R.id.open_flash);
        takePicView.setOnClickListener(this);
        flipCameraView.setOnClickListener(this);
        flashView.setOnClickListener(this);
    }

    /**
     * Hides the flash button for a flipped camera and turns the flash off. Otherwise it forces
     * flashOff false and toggles, leaving the flash off and flashOff true.
     */
    private void updateFlashVisibility() {
        if (cameraFlipped) {
            flashView.setVisibility(View.GONE);
            turnOffFlash();
        } else {
            flashView.setVisibility(View.VISIBLE);
            flashOff = false;
            toggleFlash();
        }
    }

    /**
     * True turns the light on through turnOnFlash; false turns it off through turnOffFlash. The flag
     * flips afterwards.
     */
    private void toggleFlash() {
        if (flashOff) {
            flashView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.s2i_ic_face_light_on));
            turnOnFlash();
        } else {
            flashView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.s2i_ic_face_light_off));
            turnOffFlash();
        }
        flashOff = !flashOff;
    }

    @Override
    public void takePicture() {
        if (camera != null) {
            camera.takePicture();
        }
    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onPictureCaptured(byte[] data) {
        // With no bytes, the preview restarts so the user can shoot again. With bytes, the preview
        // stops so no frames arrive while the next screen runs.
        if (data == null) {
            camera.setPreviewCallStart();
        } else {
            camera.setPreviewCallStop();
            Intent intent = new Intent(this, S2iFaceExecuteActivity.class);
            Intent launchIntent = getIntent();
            S2iFaceResultMessage messageEvent = new S2iFaceResultMessage();
            messageEvent.setData(data);
            // The extras are read from the launch intent, where S2iFaceValidateActivity puts the
            // token and the detection result.
            messageEvent.setFaceToken(launchIntent.getStringExtra("faceToken"));
            messageEvent.setNanogridDecoderDto((NanogridDecodersResponseModel) launchIntent.getSerializableExtra("s2iResult"));
            messageEvent.setCameraChanged(cameraFlipped);
            // Posted sticky before the launch. EventBus keeps a sticky event until it is removed,
            // so the next screen receives it even when it subscribes after this call.
            EventBus.getDefault().postSticky(messageEvent);
            resultLauncher.launch(intent);
        }
    }

    @Override
    public void finishScan() {

    }

    @Override
    public void loadCaptureMode() {

    }

    @Override
    public void turnOnFlash() {
        if (camera != null) {
            camera.openFlash();
        }
    }

    @Override
    public void resumeScan() {
        if (camera != null) {
            camera.setPreviewCallStart();
        }
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void configurePictureSize() {
        camera.setPictureSize();
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, float zoom) {

    }

    @Override
    public void setCaptureMode(int zoom) {

    }

    @Override
    public void setScanningState(boolean isScanning, boolean isStopped) {

    }

    @Override
    public void setRippleVisible(boolean enabled) {

    }

    @Override
    public void turnOffFlash() {
        if (camera != null) {
            camera.turnOffFlash();
        }
    }

    @Override
    public void switchCaptureMode() {

    }

    @Override
    public void setZoom(int frameCount) {
        if (camera != null) {
            camera.setZoom(1);
        }
    }

    @Override
    public void cancelPowerSavingTimer(boolean visible) {

    }

    @Override
    public void onTouchFocus(MotionEvent event) {

    }

    @Override
    public void setSkipPreviewDetect(boolean enabled) {

    }

    @Override
    public void applySceneMode() {

    }

    @Override
    public void setCaptureEnabled(boolean enabled) {

    }

    @Override
    public void setFullScreen(boolean fullScreen) {

    }

    @Override
    public void pauseDetect() {

    }

    @Override
    public void switchFocusMode() {

    }

    @Override
    public List getScanHistory() {
        return null;
    }

    @Override
    public void switchCameraApi() {

    }

    @Override
    public void restartWithCamera(int errorCode) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_takepic) {
            takePicture();
        } else if (v.getId() == R.id.flip_camera) {
            try {
                // The flag flips before restartCamera so the camera reopens on the other side. If
                // restartCamera throws, the exception is only printed and the flash update below
                // is skipped.
                cameraFlipped = !cameraFlipped;
                camera.restartCamera(cameraFlipped);
                // On the flipped camera the flash button is hidden and the light turned off.
                // Flipping back shows the button again with the light off.
                updateFlashVisibility();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.open_flash) {
            toggleFlash();
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //get window height
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        //get ratio
        double ratio = ((double) size.y) / ((double) size.x);
        if (ratio <= (double) 16 / (double) 9) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // With a non-null root, inflate attaches the layout to that throwaway DrawerLayout and
        // returns the root, which is why the cast holds. That root is then nested inside
        // drawerLayout.
        DrawerLayout inflatedLayout = (DrawerLayout) LayoutInflater.from(this)
                .inflate(R.layout.s2i_face_activity_main, new DrawerLayout(this));
        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(inflatedLayout);
        setContentView(drawerLayout);
        // The Activity Result API requires registration before the activity is started, which is
        // why this happens in onCreate.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // 当子页面关闭时传递值给主页面
                        setResult(Activity.RESULT_OK);
                    }
                    // finish runs for any result code, so backing out of the next screen also
                    // closes this one.
                    finish();
                }
        );
        enableBackBtn();
        setCustomTitle(getString(R.string.s2i_discover_face));
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera view is removed and the camera released on every pause. Nulling the field
        // makes the guarded callbacks do nothing until the next resume.
        if (camera != null) {
            if (drawerLayout != null) {
                drawerLayout.removeView(camera);
            }
            camera.setPreviewCallStop();
            camera.releaseCamera();
        }
        camera = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraFlipped = false;
        // This runs before the camera exists, so the turnOffFlash call inside does nothing. Only
        // the icon (off) and flashOff (true) change.
        updateFlashVisibility();
        takePicView.setClickable(true);
        camera = new FaceCamera(this);
        camera.setCameraBaseInterface(this);
        camera.setFrame(null);
        camera.setVisibility(View.VISIBLE);
        // Index 0 puts the preview beneath the inflated layout, so its buttons stay on top and
        // remain clickable.
        drawerLayout.addView(camera, 0);
    }
}
