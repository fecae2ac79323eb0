package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the decode records of a serial number.
 */
public class NanogridDecodeRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private int total;
    private List<NanogridDecodeRecordInfo> dataList;

    public int getTotal() {
        return total;
    }

    public List<NanogridDecodeRecordInfo> getDataList() {
        return dataList;
    }
}
