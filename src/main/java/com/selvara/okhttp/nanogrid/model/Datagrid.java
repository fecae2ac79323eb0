/*
 * Read-only holder of one decoded datagrid code. No member assigns its fields, so an instance is
 * filled from outside and only read.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * Content of a decoded datagrid code.
 */
public class Datagrid implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it may be null, and unboxing it to an int without a check throws
     * NullPointerException.
     */
    private Integer dataLen;
    private int contentType;
    private long clientId;
    /**
     * May also be null, while the primitive ids read 0 when unset.
     */
    private Long serialNumber;
    private long productId;
    private String brandOwnerName;
    private long timestamp;
    private String dataText;

    public Integer getDataLen() {
        return dataLen;
    }

    public int getContentType() {
        return contentType;
    }

    public long getClientId() {
        return clientId;
    }

    public Long getSerialNumber() {
        return serialNumber;
    }

    public long getProductId() {
        return productId;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDataText() {
        return dataText;
    }
}
