/*
 * Read-only holder of one decode's time and place. No field is assigned here, and id has no
 * getter.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One decode of a serial number: when and where.
 */
public class NanogridDecodeRecordInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * java.sql.Timestamp extends java.util.Date, so a DateFormat can format it.
     */
    private Timestamp createTime;
    private String province;
    private String city;

    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
