package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;

/**
 * Sticky message from the face camera: the JPEG taken, the face token to compare with and the
 * decode answer.
 */
public class S2iFaceResultMessage {
    private byte[] data;
    private String faceToken;
    private NanogridDecodersResponseModel nanogridDecoderDto;
    private boolean cameraChanged;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFaceToken() {
        return faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public void setNanogridDecoderDto(NanogridDecodersResponseModel nanogridDecoderDto) {
        this.nanogridDecoderDto = nanogridDecoderDto;
    }

    public void setCameraChanged(boolean cameraChanged) {
        this.cameraChanged = cameraChanged;
    }
}
