/*
 * Carries one captured code image, plus the on-device detection and camera settings that came with
 * it, and uploads them as a JSON body to one of two decode endpoints. Each send method builds the
 * body from its request argument. The instance the method is called on only supplies the lazily
 * created client, so cancelling that client stops the call. The body is assembled inside the
 * factory when send runs, so setters called before then are reflected. Success goes through
 * forward, which hands the sent request back together with the mapped answer.
 */
package com.selvara.net;

import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uploads one detected code image for decoding. Nanogrid codes go to the main service
 * (POST /nanogridDecoders, answer NanogridDecodersResponseModel), document/seal codes to the
 * datagrid server (POST /api/datagridDecoders, answer DatagridDecoder). The callback gets this
 * request back as its first argument.
 */
public class DecodeRequest extends BaseRequest {
    /**
     * Every constructor chain ends in the nine-argument one, so these final fields are always set.
     * The optional fields keep Java defaults (false, null, 0) unless the matching constructor or
     * setter fills them.
     */
    private final String imageBase64;
    private final SlaviDetectResult slaviDetectResult;
    private final int layoutId;
    private final float zoom;
    private final long requestTime;
    private final List evList;
    /**
     * Not final, because setQrCodeText may replace it after construction but before the body is
     * built.
     */
    private String qrCodeText;
    private final float deviceDefaultZoom;
    private final int focusBoxWidth;
    private boolean notShowFailResult;
    private String thumbnailBase64;
    private int codeType;
    private int decodeType;
    private OpenCVDetectResult openCVDetectResult;

    /**
     * Takes the capture time as now and leaves zoom, deviceDefaultZoom and focusBoxWidth at 0,
     * evList null and qrCodeText empty.
     */
    public DecodeRequest(String imageBase64, SlaviDetectResult slaviDetectResult, int layoutId) {
        this(imageBase64, slaviDetectResult, layoutId, 0f, System.currentTimeMillis(), null, "", 0, 0);
    }

    public DecodeRequest(String imageBase64, SlaviDetectResult slaviDetectResult, int layoutId, float zoom,
                         long requestTime, List evList, String qrCodeText, float deviceDefaultZoom,
                         int focusBoxWidth) {
        this.imageBase64 = imageBase64;
        this.slaviDetectResult = slaviDetectResult;
        this.layoutId = layoutId;
        this.zoom = zoom;
        this.requestTime = requestTime;
        this.evList = evList;
        this.qrCodeText = qrCodeText;
        this.deviceDefaultZoom = deviceDefaultZoom;
        this.focusBoxWidth = focusBoxWidth;
    }

    /**
     * Adds the fail-display flag and the thumbnail, while codeType and decodeType stay 0.
     */
    public DecodeRequest(String imageBase64, SlaviDetectResult slaviDetectResult, int layoutId, float zoom,
                         long requestTime, List evList, String qrCodeText, float deviceDefaultZoom,
                         int focusBoxWidth, boolean notShowFailResult, String thumbnailBase64) {
        this(imageBase64, slaviDetectResult, layoutId, zoom, requestTime, evList, qrCodeText,
                deviceDefaultZoom, focusBoxWidth);
        this.notShowFailResult = notShowFailResult;
        this.thumbnailBase64 = thumbnailBase64;
    }

    /**
     * Adds the code and decode types, while notShowFailResult stays false and the thumbnail stays
     * null.
     */
    public DecodeRequest(String imageBase64, SlaviDetectResult slaviDetectResult, int layoutId, float zoom,
                         long requestTime, List evList, String qrCodeText, float deviceDefaultZoom,
                         int focusBoxWidth, int codeType, int decodeType) {
        this(imageBase64, slaviDetectResult, layoutId, zoom, requestTime, evList, qrCodeText,
                deviceDefaultZoom, focusBoxWidth);
        this.codeType = codeType;
        this.decodeType = decodeType;
    }

    public void setQrCodeText(String qrCodeText) {
        this.qrCodeText = qrCodeText;
    }

    public void setOpenCVDetectResult(OpenCVDetectResult openCVDetectResult) {
        this.openCVDetectResult = openCVDetectResult;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * Readable text of the on-device detection that accompanied this image (shown in debug).
     */
    public String getDetectResultString() {
        // Example: state 2, sharpness 80 and brightness 120 with no OpenCV result give "state:2
        // sharpness:80 brightness:120". With both results null the text is empty.
        StringBuilder text = new StringBuilder();
        if (slaviDetectResult != null) {
            text.append(String.format(Locale.US, "state:%d sharpness:%d brightness:%d",
                    slaviDetectResult.detectState, slaviDetectResult.sharpness, slaviDetectResult.brightness));
        }
        if (openCVDetectResult != null) {
            text.append(String.format(Locale.US, " score:%d box:%d,%d %dx%d",
                    openCVDetectResult.score, openCVDetectResult.x, openCVDetectResult.y,
                    openCVDetectResult.width, openCVDetectResult.height));
        }
        // trim drops the leading space of the OpenCV part when no on-device part precedes it.
        return text.toString().trim();
    }

    public String getDetectResult() {
        return getDetectResultString();
    }

    /**
     * Nanogrid decode from the scan screen.
     */
    public void sendNanogridDecode(DecodeRequest request, HttpClientCallbackForAndroid callback) {
        sendNanogrid(request, callback);
    }

    /**
     * Nanogrid decode from the headless detect (S2iCloudScanMode).
     */
    public void sendRequest(DecodeRequest request, HttpClientCallbackForAndroid callback) {
        // Same upload as sendNanogridDecode; the two names differ only by caller.
        sendNanogrid(request, callback);
    }

    /**
     * Document/seal (datagrid) decode.
     */
    public void sendDatagridDecode(DecodeRequest request, HttpClientCallbackForAndroid callback) {
        // The datagrid server base is read on every send. A base that does not parse as a URL
        // reaches the callback as -1 through BaseRequest.send instead of throwing.
        send(nanogridApiClient(),
                () -> newRequest(url(NetUtil.getDatagridServer(), "/api/datagridDecoders").build())
                        .post(jsonBody(request.buildBody())).build(),
                DatagridDecoder.class, forward(request, callback));
    }

    private void sendNanogrid(DecodeRequest request, HttpClientCallbackForAndroid callback) {
        send(nanogridClient(),
                () -> newRequest(serviceUrl("/nanogridDecoders").build()).post(jsonBody(request.buildBody())).build(),
                NanogridDecodersResponseModel.class, forward(request, callback));
    }

    private static HttpClientCallback forward(DecodeRequest request, HttpClientCallbackForAndroid callback) {
        return new HttpClientCallback() {
            @Override
            public void onSuccess(Object result) {
                // Passes the sent request back so the caller can tell which upload answered;
                // failures carry no request.
                callback.onSuccess(request, result);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        };
    }

    /**
     * LinkedHashMap keeps the keys in this order in the JSON. The shared Gson does not serialize
     * nulls, so entries such as a missing thumbnail, evList or OpenCV result are left out.
     */
    private Map<String, Object> buildBody() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("uuid", GlobInfo.getUUID(S2iClientManager.ThisApplication, false));
        body.put("image", imageBase64);
        body.put("thumbnail", thumbnailBase64);
        body.put("layoutId", layoutId);
        body.put("zoom", zoom);
        body.put("deviceDefaultZoom", deviceDefaultZoom);
        body.put("focusBoxWidth", focusBoxWidth);
        body.put("evList", evList);
        body.put("qrCodeText", qrCodeText);
        body.put("notShowFailResult", notShowFailResult);
        body.put("codeType", codeType);
        body.put("decodeType", decodeType);
        // Repeats the on-device state as a top-level number, 0 when there was no on-device
        // detection.
        body.put("detectState", slaviDetectResult == null ? 0 : slaviDetectResult.detectState);
        body.put("slaviDetectResult", slaviDetectResult);
        body.put("openCvDetectResult", openCVDetectResult);
        // Location is read when the body is built, that is at send time. requestTime keeps the
        // capture time from the constructor.
        body.put("latitude", GlobInfo.getLatitude());
        body.put("longitude", GlobInfo.getLongitude());
        body.put("requestTime", requestTime);
        body.put("language", Locale.getDefault().getLanguage());
        return body;
    }
}
