/*
 * Immutable record of one upload's arguments, built in a single constructor call and read back
 * through getters, so a deferred upload can be sent later with the same values. Every field is
 * final and set once. The list and the result objects are kept by reference, so changes made to
 * them elsewhere after construction are seen when the upload is replayed.
 */
package com.selvara.bean;

import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2iopencv.OpenCVDetectResult;

import java.util.List;

/**
 * One upload held back by the camera screen while location permission is asked for; its fields are
 * the arguments of BaseS2iCameraActivity.onSendRequested, replayed as they were.
 */
public class S2iUploadInfo {
    private final String base64StrUpload;
    private final SlaviDetectResult s2iSlaviDetect;
    /**
     * Raw List of unspecified element type, passed through unchanged.
     */
    private final List evList;
    private final OpenCVDetectResult openCVDetectResult;
    private final boolean takenPicture;
    private final String qrCodeText;
    private final int codeType;
    /**
     * With takenPicture, records how the upload was made and whether a failed result is shown;
     * both are replayed exactly as stored.
     */
    private final boolean showFailResult;
    private final String thumbnailImageBase64;

    public S2iUploadInfo(String base64StrUpload, SlaviDetectResult s2iSlaviDetect, List evList,
                         OpenCVDetectResult openCVDetectResult, boolean takenPicture, String qrCodeText,
                         int codeType, boolean showFailResult, String thumbnailImageBase64) {
        this.base64StrUpload = base64StrUpload;
        this.s2iSlaviDetect = s2iSlaviDetect;
        this.evList = evList;
        this.openCVDetectResult = openCVDetectResult;
        this.takenPicture = takenPicture;
        this.qrCodeText = qrCodeText;
        this.codeType = codeType;
        this.showFailResult = showFailResult;
        this.thumbnailImageBase64 = thumbnailImageBase64;
    }

    public String getBase64StrUpload() {
        return base64StrUpload;
    }

    public SlaviDetectResult getS2iSlaviDetect() {
        return s2iSlaviDetect;
    }

    public List getEvList() {
        return evList;
    }

    public OpenCVDetectResult getOpenCVDetectResult() {
        return openCVDetectResult;
    }

    public boolean isTakenPicture() {
        return takenPicture;
    }

    public String getQrCodeText() {
        return qrCodeText;
    }

    public int getCodeType() {
        return codeType;
    }

    public boolean isShowFailResult() {
        return showFailResult;
    }

    public String getThumbnailImageBase64() {
        return thumbnailImageBase64;
    }
}
