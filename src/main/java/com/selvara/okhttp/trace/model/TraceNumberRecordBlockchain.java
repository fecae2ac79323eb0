/*
 * Holds the blockchain proof of one trace record: the data hash and data text, the transaction
 * hash and a creation time. Every field is read-only here.
 */
package com.selvara.okhttp.trace.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Blockchain entry of a trace record.
 */
public class TraceNumberRecordBlockchain implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dataHash;
    private String dataInfo;
    private String txHash;
    /**
     * Stored as a java.sql.Timestamp, like the record's own creation time.
     */
    private Timestamp createTime;

    public String getDataHash() {
        return dataHash;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public String getTxHash() {
        return txHash;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }
}
