/*
 * Holds an image, the detection text and a nanogrid decode answer as one event object for the
 * special result screens. The answer is the only field that has a getter here.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

/**
 * Sticky message with a nanogrid decode answer for the special result screens.
 */
public class DetectResultMessage {
    /**
     * Base64 text of the image.
     */
    private String imageBase64String;
    private String detectResult;
    private NanogridDecodersResponseModel decodersResponseModel;

    public void setImageBase64String(String imageBase64String) {
        this.imageBase64String = imageBase64String;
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
