/*
 * Section title row of type TYPE_TRACE_TITLE; TraceItemAdapter hides the icon view when drawableId
 * is 0.
 */
package com.selvara.adapterData.trace;

/**
 * Section title row with its icon.
 */
public class TraceItemTitleData extends TraceItemBaseData {
    private String title;
    /**
     * Drawable resource id; the default 0 means there is no icon.
     */
    private int drawableId;

    public TraceItemTitleData() {
        super(TYPE_TRACE_TITLE);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
