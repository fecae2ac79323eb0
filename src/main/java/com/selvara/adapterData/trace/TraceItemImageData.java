/*
 * Image row of type TYPE_IMAGE; TraceItemAdapter shows at most the first two entries of images,
 * and a null list hides both image views.
 */
package com.selvara.adapterData.trace;

import java.util.List;

/**
 * Image row: image URIs ("res://pkg/id") or base64 images.
 */
public class TraceItemImageData extends TraceItemBaseData {
    private List<String> images;

    public TraceItemImageData() {
        super(TYPE_IMAGE);
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
