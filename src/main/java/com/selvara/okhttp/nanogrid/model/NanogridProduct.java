/*
 * ORMLite row in nanogrid_products describing how a decoded code's result is shown: display name,
 * decodeWebOrder and decodeResultType codes, web, lottery and marketing links, and success-button
 * texts in two languages. The printing archive is a plain field without @DatabaseField, so it is
 * not stored in this table and is null after a load, and no setter exists to reattach it.
 */
package com.selvara.okhttp.nanogrid.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Product metadata of a decoded code: how the result is shown (web order, result type) and links.
 */
@DatabaseTable(tableName = "nanogrid_products")
public class NanogridProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key set by code through setId, not generated by ORMLite.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int decodeWebOrder;
    @DatabaseField
    private String decodeWebUrl;
    @DatabaseField
    private int decodeResultType;
    @DatabaseField
    private String lotteryWebsiteUrl;
    @DatabaseField
    private String marketingUrl;
    /**
     * The Chinese and English texts are separate columns and either may be null, so a reader needs
     * a fallback when the text for its language is missing.
     */
    @DatabaseField
    private String s2iSuccessButtonMessageZh;
    @DatabaseField
    private String s2iSuccessButtonMessageEn;
    private NanogridProductPrintingArchive nanogridProductPrintingArchive;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getDecodeWebOrder() {
        return decodeWebOrder;
    }

    public String getDecodeWebUrl() {
        return decodeWebUrl;
    }

    public int getDecodeResultType() {
        return decodeResultType;
    }

    public String getLotteryWebsiteUrl() {
        return lotteryWebsiteUrl;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public String getS2iSuccessButtonMessageZh() {
        return s2iSuccessButtonMessageZh;
    }

    public String getS2iSuccessButtonMessageEn() {
        return s2iSuccessButtonMessageEn;
    }

    public NanogridProductPrintingArchive getNanogridProductPrintingArchive() {
        return nanogridProductPrintingArchive;
    }
}
