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
}
