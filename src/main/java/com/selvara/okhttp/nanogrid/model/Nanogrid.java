/*
 * ORMLite row in nanogrids for one decoded code: its data text plus client, serial, product, brand
 * owner and timestamp values. nanogridProduct has no @DatabaseField, so it is not part of this row
 * and is null after a load until setNanogridProduct attaches it.
 */
package com.selvara.okhttp.nanogrid.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * The decoded code: its content and the product it belongs to.
 */
@DatabaseTable(tableName = "nanogrids")
public class Nanogrid implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField
    private String data;
    @DatabaseField
    private long clientId;
    /**
     * Boxed, so a missing serial is stored as NULL, while the primitive ids store 0.
     */
    @DatabaseField
    private Long serialNumber;
    @DatabaseField
    private long productId;
    @DatabaseField
    private String brandOwnerName;
    @DatabaseField
    private long timestamp;
    private NanogridProduct nanogridProduct;

    public String getData() {
        return data;
    }

    public long getClientId() {
        return clientId;
    }

    public Long getSerialNumber() {
        return serialNumber;
    }

    public long getProductId() {
        return productId;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    /**
     * The only scalar field with a setter, so brandOwnerName is the one stored value a caller can
     * change.
     */
    public void setBrandOwnerName(String brandOwnerName) {
        this.brandOwnerName = brandOwnerName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public NanogridProduct getNanogridProduct() {
        return nanogridProduct;
    }

    public void setNanogridProduct(NanogridProduct nanogridProduct) {
        this.nanogridProduct = nanogridProduct;
    }
}
