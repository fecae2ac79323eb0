package com.selvara.adapterData.trace;

/**
 * One row of a decode result list. The item type picks the row layout; the TYPE_ values are the
 * types of the rows the result screens build.
 */
public class TraceItemBaseData {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_TRACE_TITLE = 3;
    public static final int TYPE_TRACE_DESCRIPTION = 4;
    public static final int TYPE_TRACE_INFO = 5;
    public static final int TYPE_FAILURE = 6;
    public static final int TYPE_SCAN_INFO = 7;
    public static final int TYPE_SCAN_HISTORY = 8;
    public static final int TYPE_ADDRESS_INFO = 9;
    public static final int TYPE_REVIEW_DECODE_IMAGE_BUTTON = 10;
    public static final int TYPE_BLOCKCHAIN = 11;
    public static final int TYPE_FLEE_IDENTIFY = 12;
    public static final int TYPE_SECURITY = 13;
    public static final int TYPE_ALERT = 14;

    private int itemType;

    public TraceItemBaseData(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
