/*
 * Carries one serializable entry in a trace number's history: when it was created, the province
 * and city, its content, a status and a blockchain entry. The time, place and status have getters
 * and setters; the content and blockchain entry only have getters.
 */
package com.selvara.okhttp.trace.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One record of a trace number; status 6 is a scan record.
 */
public class TraceNumberRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Stored as java.sql.Timestamp, so it keeps sub-millisecond precision that a plain Date would
     * drop.
     */
    private Timestamp createTime;
    private String province;
    private String city;
    private String content;
    private TraceNumberStatus traceNumberStatus;
    private TraceNumberRecordBlockchain traceNumberRecordBlockchain;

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

    public String getContent() {
        return content;
    }

    public TraceNumberStatus getTraceNumberStatus() {
        return traceNumberStatus;
    }

    public void setTraceNumberStatus(TraceNumberStatus traceNumberStatus) {
        this.traceNumberStatus = traceNumberStatus;
    }

    /**
     * This class has no setter for this field, so only deserialization fills it.
     */
    public TraceNumberRecordBlockchain getTraceNumberRecordBlockchain() {
        return traceNumberRecordBlockchain;
    }
}
