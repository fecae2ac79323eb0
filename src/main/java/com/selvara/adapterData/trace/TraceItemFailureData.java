package com.selvara.adapterData.trace;

/**
 * Failure row: the uploaded image, the product's reference image URI and the scan mode ordinal.
 */
public class TraceItemFailureData extends TraceItemBaseData {
    private String base64String;
    private String compareImage;
    private int scanMode;

    public TraceItemFailureData() {
        super(TYPE_FAILURE);
    }

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }

    public String getCompareImage() {
        return compareImage;
    }

    public void setCompareImage(String compareImage) {
        this.compareImage = compareImage;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }
}
