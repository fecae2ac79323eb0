/*
 * Serves both as a decode answer and as an ORMLite row in nanogrid_decoders. Only the annotated
 * scalar fields go into the row; nanogrid, guoMiCertificate and decodeRecord do not. After a load,
 * nanogrid and decodeRecord stay null until setNanogrid and setDecodeRecord reattach them, and
 * guoMiCertificate has no setter.
 */
package com.selvara.okhttp.nanogrid.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Answer of a nanogrid decode. resultCode: 0 failed, 1 capture again, 2 decoded. Also a history
 * table; the nested objects are stored in their own tables by HistoryStore.
 */
@DatabaseTable(tableName = "nanogrid_decoders")
public class NanogridDecodersResponseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key set by code through setId, not generated. An unset id is 0, so two unsaved
     * answers share the same key.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField
    private int resultCode;
    @DatabaseField
    private long createTime;
    @DatabaseField
    private String province;
    @DatabaseField
    private String city;
    @DatabaseField
    private double imageQuality;
    @DatabaseField
    private int nanoCount;
    /**
     * Stored and readable but never set in this class; it reads 0.0 when the answer lacks it.
     */
    @DatabaseField
    private double falseEpicValue;
    private Nanogrid nanogrid;
    private GuoMiCertificate guoMiCertificate;
    private DecodeRecord decodeRecord;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Changing the code changes which outcome the answer reports to every later reader.
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public double getImageQuality() {
        return imageQuality;
    }

    public int getNanoCount() {
        return nanoCount;
    }

    public double getFalseEpicValue() {
        return falseEpicValue;
    }

    public Nanogrid getNanogrid() {
        return nanogrid;
    }

    public void setNanogrid(Nanogrid nanogrid) {
        this.nanogrid = nanogrid;
    }

    public GuoMiCertificate getGuoMiCertificate() {
        return guoMiCertificate;
    }

    public DecodeRecord getDecodeRecord() {
        return decodeRecord;
    }

    public void setDecodeRecord(DecodeRecord decodeRecord) {
        this.decodeRecord = decodeRecord;
    }
}
