/*
 * Shows the face-check entry screen, which receives a detection result through a sticky event bus
 * message. A tap on the face image starts S2iFaceRecognizationActivity with a face token and that
 * result. Registration with the bus in onCreate delivers the sticky message at once on the main
 * thread, and onDestroy unregisters. Alongside this, the screen requests an access token with the
 * configured client id and secret and stores it under "FACE_AUTH". If the launched screen returns
 * RESULT_OK, this screen closes too.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.S2i.s2i.R;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.net.TokenRequester;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.util.GlobInfo;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iFaceValidateActivity extends AbsBaseActivity {
    /**
     * Set only by getDetectData and read by the image click handler.
     */
    private NanogridDecodersResponseModel detectedModel;
    private ActivityResultLauncher resultLauncher;

    /**
     * 使用 AK，SK 生成鉴权签名（Access Token）
     */
    private void fetchAccessToken() {
        TokenRequester requester = new TokenRequester();
        requester.requestToken(GlobInfo.getBaiduFaceClientId(this), GlobInfo.getBaiduFaceClientSecret(this), new HttpClientCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success data is treated as a map parsed from the response, and only
                // "access_token" is read from it. On failure nothing is stored.
                String accessToken = (String) ((LinkedHashMap) data).get("access_token");
                GlobInfo.setConfigValue("FACE_AUTH", accessToken);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void setupView() {
        enableBackBtn();
        setCustomTitle(getString(R.string.s2i_discover_face));
        ImageView imageView = findViewById(R.id.face_image_validate);
        imageView.setOnClickListener(v -> {
            Intent intent = new Intent();
            // The token is the text after the first "face_token:" marker. For example, "id
            // face_token:abc" gives "abc", and data without the marker gives "".
            intent.putExtra("faceToken",detectedModel.getNanogrid().getData().split("face_token:").length > 1 ? detectedModel.getNanogrid().getData().split("face_token:")[1] : "");
            intent.putExtra("s2iResult", detectedModel);
            intent.setClass(this, S2iFaceRecognizationActivity.class);
            resultLauncher.launch(intent);
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDetectData(DetectResultMessage message) {
        if (message != null) {
            this.detectedModel = message.getDecodersResponseModel();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering delivers any pending DetectResultMessage right away, so detectedModel is set
        // before the user can tap the image.
        EventBus.getDefault().register(this);
        setContentView(R.layout.s2i_face_activity_in);
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // Any other result code keeps this screen open so the user can start the
                        // capture again.
                        finish();
                    }
                }
        );
        setupView();
        fetchAccessToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the sticky result keeps a later instance from receiving it. A screen recreated
        // (e.g. on rotation) still needs it.
        DetectResultMessage messageEvent = EventBus.getDefault().getStickyEvent(DetectResultMessage.class);
        if (isFinishing() && messageEvent != null) {
            EventBus.getDefault().removeStickyEvent(messageEvent);
        }
        EventBus.getDefault().unregister(this);
    }
}
