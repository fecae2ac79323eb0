/*
 * ORMLite row in decode_infos for one decode attempt, tied to its parent DecodeRecord through
 * recordId in the NanoId column.
 */
package com.selvara.okhttp.nanogrid.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * One decode attempt of a decode record.
 */
@DatabaseTable(tableName = "decode_infos")
public class DecodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key set by code, not generated, so ids must be unique.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "NanoId")
    private int recordId;
    @DatabaseField
    private int resultCode;
    @DatabaseField
    private double imageQuality;
    @DatabaseField
    private int nanoCount;
    @DatabaseField
    private long createTime;

    public int getId() {
        return id;
    }

    /**
     * Set the parent id before saving; left unset it stays 0.
     */
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public long getCreateTime() {
        return createTime;
    }
}
