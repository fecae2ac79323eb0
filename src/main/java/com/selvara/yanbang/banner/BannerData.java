package com.selvara.yanbang.banner;

/**
 * One page of the main screen's banner: an image resource and its caption.
 */
public class BannerData {
    private final int imageRes;
    private final String text;

    public BannerData(int imageRes, String text) {
        this.imageRes = imageRes;
        this.text = text;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getText() {
        return text;
    }
}
