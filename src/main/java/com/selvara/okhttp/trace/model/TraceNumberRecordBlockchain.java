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
    private Timestamp createTime;

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    public String getTxHash() {
        return txHash;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }
}
