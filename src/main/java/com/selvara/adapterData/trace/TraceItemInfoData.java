/*
 * Key/value row that starts as TYPE_TRACE_INFO; setting the address or review-button type adds an
 * arrow in TraceItemAdapter.
 */
package com.selvara.adapterData.trace;

/**
 * Key/value row; addBottomPadding closes a section.
 */
public class TraceItemInfoData extends TraceItemBaseData {
    private String key;
    private String value;
    /**
     * When true, the adapter sets the bottom padding to twice the top padding.
     */
    private boolean addBottomPadding;

    public TraceItemInfoData() {
        super(TYPE_TRACE_INFO);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isAddBottomPadding() {
        return addBottomPadding;
    }

    public void setAddBottomPadding(boolean addBottomPadding) {
        this.addBottomPadding = addBottomPadding;
    }
}
