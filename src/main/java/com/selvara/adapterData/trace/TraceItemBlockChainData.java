/*
 * Carries one blockchain record as a decode result row: title, data hash and info, transaction
 * hash, creation time and more, with the constructor fixing the item type to TYPE_BLOCKCHAIN.
 * TraceItemAdapter binds the title and the transaction hash, and it uses a nonzero backgroundColor
 * as the row background.
 */
package com.selvara.adapterData.trace;

import java.sql.Timestamp;

/**
 * Blockchain row; also posted as a sticky event to the blockchain screen.
 */
public class TraceItemBlockChainData extends TraceItemBaseData {
    private String title;
    private String dataHash;
    private String dataInfo;
    private String txHash;
    private Timestamp createTime;
    private String identifyCompany;
    private String reside;
    /**
     * Has no setter here, so it keeps its default 0 unless it is assigned some other way;
     * TraceItemAdapter treats 0 as keeping the layout's own background.
     */
    private int backgroundColor;

    public TraceItemBlockChainData() {
        super(TYPE_BLOCKCHAIN);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public String getIdentifyCompany() {
        return identifyCompany;
    }

    public String getReside() {
        return reside;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
