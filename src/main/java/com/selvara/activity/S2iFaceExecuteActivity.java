/*
 * Compares a captured face, carried by a sticky S2iFaceResultMessage, with the face token in that
 * message and shows a pass or fail verdict. onCreate builds the views and then registers with
 * EventBus, which delivers the sticky message to getFaceData. It then shows the photo and calls
 * match. match Base64-encodes the image bytes and sends them with the token through
 * FaceMatchRequest. Its callback checks error_code and reads result.score, and showVerdict hides
 * the progress bar and writes the text. onDestroy unregisters and, when finishing, removes the
 * sticky message.
 */
package com.selvara.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvara.main.S2iClientManager;
import com.selvara.net.BaseRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.eventbus.message.S2iFaceResultMessage;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Face check: compares the face just captured (sticky S2iFaceResultMessage) with the face the
 * code names (its face token), through the face service with the access token stored under
 * "FACE_AUTH", and shows the verdict. Done closes the face screens with RESULT_OK.
 */
public class S2iFaceExecuteActivity extends AbsBaseActivity {

    private static final String TAG = S2iFaceExecuteActivity.class.getSimpleName();
    /** Similarity score (0..100) from which two faces count as the same person. */
    private static final double MATCH_SCORE = 80;

    /**
     * Stays null unless a sticky message is delivered during registration. onCreate checks it
     * before match runs.
     */
    private S2iFaceResultMessage faceResult;
    private ProgressBar progressBar;
    private TextView resultView;

    /**
     * POST {service}/face/match?access_token=...: the captured image (BASE64) against the face
     * token (FACE_TOKEN). The answer holds error_code and result.score.
     */
    static class FaceMatchRequest extends BaseRequest {
        void match(String accessToken, String imageBase64, String faceToken, HttpClientCallback callback) {
            // The body is an array of two face objects: the captured image typed BASE64, then the
            // stored face typed FACE_TOKEN.
            JsonArray body = new JsonArray();
            body.add(face(imageBase64, "BASE64"));
            body.add(face(faceToken, "FACE_TOKEN"));
            // The request is passed as a supplier, so send decides when it is built. The access
            // token goes in the query string and the faces go in the JSON body.
            send(nanogridClient(), () -> newRequest(serviceUrl("/face/match")
                    .addQueryParameter("access_token", accessToken).build())
                    .post(jsonBody(body)).build(), JsonObject.class, callback);
        }

        private static JsonObject face(String image, String type) {
            JsonObject face = new JsonObject();
            face.addProperty("image", image);
            face.addProperty("image_type", type);
            return face;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getFaceData(S2iFaceResultMessage message) {
        // A null message is stored as is, and onCreate treats it as a failed match.
        faceResult = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2i_face_activity_execute);
        setCustomTitle(getString(R.string.s2i_discover_face));
        enableBackBtn();
        progressBar = findViewById(R.id.pb_face_execute);
        resultView = findViewById(R.id.tv_face_execute_result);
        Button doneButton = findViewById(R.id.btn_face_execute_done);
        // Done returns RESULT_OK whatever the verdict was.
        doneButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        // EventBus delivers a stored sticky event during register, and with ThreadMode.MAIN on the
        // main thread it arrives at once, so faceResult is set before the check below.
        EventBus.getDefault().register(this);

        // Without a message or image bytes, the fail text is shown and no request is sent.
        if (faceResult == null || faceResult.getData() == null) {
            showVerdict(getString(R.string.s2i_face_match_failed));
            return;
        }
        // decodeByteArray returns null for bytes it cannot decode. The photo view is then left
        // unchanged, but matching still sends the raw bytes.
        Bitmap photo = BitmapFactory.decodeByteArray(faceResult.getData(), 0, faceResult.getData().length);
        if (photo != null) {
            ((ImageView) findViewById(R.id.iv_face_execute_photo)).setImageBitmap(photo);
        }
        match();
    }

    private void match() {
        // A missing face token fails at once without a network call.
        if (TextUtils.isEmpty(faceResult.getFaceToken())) {
            showVerdict(getString(R.string.s2i_face_match_failed));
            return;
        }
        resultView.setText(R.string.s2i_face_matching);
        progressBar.setVisibility(View.VISIBLE);
        FaceMatchRequest request = new FaceMatchRequest();
        S2iClientManager.runningRequestQueue.add(request);
        // NO_WRAP keeps the Base64 text free of line breaks inside the JSON value.
        String imageBase64 = Base64.encodeToString(faceResult.getData(), Base64.NO_WRAP);
        // An unset FACE_AUTH value sends an empty access token.
        request.match(GlobInfo.getConfigValue("FACE_AUTH", ""), imageBase64, faceResult.getFaceToken(), new HttpClientCallback() {
            @Override
            public void onSuccess(Object result) {
                JsonObject answer = (JsonObject) result;
                JsonElement error = answer == null ? null : answer.get("error_code");
                // The answer is refused when it is null, when error_code is present and non-zero,
                // or when result is missing or not an object. An absent or JSON-null error_code
                // passes.
                if (answer == null || (error != null && !error.isJsonNull() && error.getAsInt() != 0)
                        || !answer.has("result") || !answer.get("result").isJsonObject()) {
                    RLog.e(TAG, "face match refused: " + answer);
                    showVerdict(getString(R.string.s2i_face_match_failed));
                    return;
                }
                double score = answer.getAsJsonObject("result").get("score").getAsDouble();
                // A score of 80 or more passes, and the rounded score fills the text. For example,
                // 85.4 passes and shows 85.
                showVerdict(getString(score >= MATCH_SCORE ? R.string.s2i_face_match_pass : R.string.s2i_face_match_fail,
                        (int) Math.round(score)));
            }

            @Override
            public void onFailure(int status, String message) {
                RLog.e(TAG, "face match " + status + " " + message);
                // The HTTP status is turned into a prompt text instead of the generic fail string.
                showVerdict(NetUtil.getHttpStatusCodePromptInfo(status));
            }
        });
    }

    private void showVerdict(String text) {
        progressBar.setVisibility(View.GONE);
        resultView.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The captured face is dropped with the screen.
        if (isFinishing() && faceResult != null && EventBus.getDefault().getStickyEvent(S2iFaceResultMessage.class) == faceResult) {
            EventBus.getDefault().removeStickyEvent(faceResult);
        }
    }
}
