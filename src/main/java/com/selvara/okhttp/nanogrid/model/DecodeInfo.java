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

    public void setId(int id) {
        this.id = id;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public double getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(double imageQuality) {
        this.imageQuality = imageQuality;
    }

    public int getNanoCount() {
        return nanoCount;
    }

    public void setNanoCount(int nanoCount) {
        this.nanoCount = nanoCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
