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

    public void setName(String name) {
        this.name = name;
    }

    public int getDecodeWebOrder() {
        return decodeWebOrder;
    }

    public void setDecodeWebOrder(int decodeWebOrder) {
        this.decodeWebOrder = decodeWebOrder;
    }

    public String getDecodeWebUrl() {
        return decodeWebUrl;
    }

    public void setDecodeWebUrl(String decodeWebUrl) {
        this.decodeWebUrl = decodeWebUrl;
    }

    public int getDecodeResultType() {
        return decodeResultType;
    }

    public void setDecodeResultType(int decodeResultType) {
        this.decodeResultType = decodeResultType;
    }

    public String getLotteryWebsiteUrl() {
        return lotteryWebsiteUrl;
    }

    public void setLotteryWebsiteUrl(String lotteryWebsiteUrl) {
        this.lotteryWebsiteUrl = lotteryWebsiteUrl;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public void setMarketingUrl(String marketingUrl) {
        this.marketingUrl = marketingUrl;
    }

    public String getS2iSuccessButtonMessageZh() {
        return s2iSuccessButtonMessageZh;
    }

    public void setS2iSuccessButtonMessageZh(String s2iSuccessButtonMessageZh) {
        this.s2iSuccessButtonMessageZh = s2iSuccessButtonMessageZh;
    }

    public String getS2iSuccessButtonMessageEn() {
        return s2iSuccessButtonMessageEn;
    }

    public void setS2iSuccessButtonMessageEn(String s2iSuccessButtonMessageEn) {
        this.s2iSuccessButtonMessageEn = s2iSuccessButtonMessageEn;
    }

    public NanogridProductPrintingArchive getNanogridProductPrintingArchive() {
        return nanogridProductPrintingArchive;
    }

    public void setNanogridProductPrintingArchive(NanogridProductPrintingArchive nanogridProductPrintingArchive) {
        this.nanogridProductPrintingArchive = nanogridProductPrintingArchive;
    }
}
