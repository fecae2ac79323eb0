/*
 * ORMLite row in decode_records holding its own id and a parent id in the NanoGridDecoterId
 * column. decodeInfos has no @DatabaseField, so the list is not stored with the row.
 */
package com.selvara.okhttp.nanogrid.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * Detail record of a decode; its infos are stored in their own table.
 */
@DatabaseTable(tableName = "decode_records")
public class DecodeRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "NanoGridDecoterId")
    private int nanogridDecoderId;
    /**
     * Null until setDecodeInfos is called, including after ORMLite loads the row.
     */
    private List<DecodeInfo> decodeInfos;

    public void setNanogridDecoderId(int nanogridDecoderId) {
        this.nanogridDecoderId = nanogridDecoderId;
    }

    public List<DecodeInfo> getDecodeInfos() {
        return decodeInfos;
    }

    public void setDecodeInfos(List<DecodeInfo> decodeInfos) {
        this.decodeInfos = decodeInfos;
    }
}
