package com.selvara.eventbus.message;

/**
 * Sticky message with the image the zoom screen shows.
 */
public class ScaleImageMessage {
    private String base64String;

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }
}
