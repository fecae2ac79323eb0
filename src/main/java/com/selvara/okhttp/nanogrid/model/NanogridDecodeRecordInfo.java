package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One decode of a serial number: when and where.
 */
public class NanogridDecodeRecordInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private Timestamp createTime;
    private String province;
    private String city;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
