package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * Blockchain entry that notarises a datagrid document.
 */
public class LdBlockchain implements Serializable {
    private static final long serialVersionUID = 1L;

    private String txHash;
    private String dataHash;
    private long blockHeight;
    private long createTime;

    public String getTxHash() {
        return txHash;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public long getBlockHeight() {
        return blockHeight;
    }

    public void setBlockHeight(long blockHeight) {
        this.blockHeight = blockHeight;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
