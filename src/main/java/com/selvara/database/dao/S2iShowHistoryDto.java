/*
 * Maps one saved scan to a row of the ORMLite table "scan_history". S2iHistoryActivity lists these
 * rows, uses nanoGridId to fetch the stored answer, product and decode records, and uses path to
 * load or delete the thumbnail. A resultCode of 2 selects the success screen there.
 */
package com.selvara.database.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row of the scan history list; nanoGridId links to NanogridDecodersResponseModel.id.
 */
@DatabaseTable(tableName = "scan_history")
public class S2iShowHistoryDto {
    /**
     * ORMLite assigns this key on insert; it is separate from nanoGridId, which links the row to
     * its stored answer.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField
    private int resultCode;
    @DatabaseField
    private String brandOwnerName;
    @DatabaseField
    private String date;
    /**
     * Key under which the answer, product, decode record and decode infos of this scan are looked
     * up.
     */
    @DatabaseField
    private int nanoGridId;
    /**
     * File path of the thumbnail; when empty, no image is read and no file is deleted.
     */
    @DatabaseField
    private String path;
    @DatabaseField
    private String epicGroup;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    public void setBrandOwnerName(String brandOwnerName) {
        this.brandOwnerName = brandOwnerName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getNanoGridId() {
        return nanoGridId;
    }

    public void setNanoGridId(int nanoGridId) {
        this.nanoGridId = nanoGridId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEpicGroup() {
        return epicGroup;
    }
}
