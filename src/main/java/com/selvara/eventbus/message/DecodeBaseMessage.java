/*
 * Carries a decode answer to the result screens through EventBus. S2iHistoryActivity fills in the
 * answer and the thumbnail image, then posts the message sticky, so the screen it starts
 * afterwards still receives it.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

/**
 * Sticky message to the decode result screens: the uploaded image, the detection text and the
 * answer.
 */
public class DecodeBaseMessage {
    /**
     * Base64 of the image without line breaks; null when the thumbnail is missing or unreadable.
     */
    private String imageBase64String;
    private String detectResult;
    private NanogridDecodersResponseModel decodersResponseModel;

    public String getImageBase64String() {
        return imageBase64String;
    }

    public void setImageBase64String(String imageBase64String) {
        this.imageBase64String = imageBase64String;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }

    public NanogridDecodersResponseModel getDecodersResponseModel() {
        return decodersResponseModel;
    }

    public void setDecodersResponseModel(NanogridDecodersResponseModel decodersResponseModel) {
        this.decodersResponseModel = decodersResponseModel;
    }
}
