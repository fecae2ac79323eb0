/*
 * Gathers into one event object everything a document or GuoMi result screen shows. That covers
 * the record id and creation time, the province and city, the brand owner and global serial
 * number, and the decoded data text. It also holds the image with its detection text and the
 * certificate, blockchain and datagrid parts of the answer. There is no logic: a sender fills the
 * fields through the setters and posts the object, and the screens read back the fields that have
 * getters.
 */
package com.selvara.eventbus.message;

import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.GuoMiCertificate;
import com.selvara.okhttp.nanogrid.model.LdBlockchain;

/**
 * Sticky message to the document (datagrid) and GuoMi result screens. decodeInfo is
 * "imageQuality_nanoCount".
 */
public class DocResultMessage {
    /**
     * Id of the scan record the screen shows.
     */
    private long id;
    private long createTime;
    /**
     * Place of the scan, as province and city names.
     */
    private String province;
    private String city;
    private int contentType;
    private String globalSerialNumber;
    private String brandOwnerName;
    private String strSubDate;
    /**
     * Decoded text content of the document.
     */
    private String dataText;
    /**
     * Base64 text of the scanned image.
     */
    private String imageBase64String;
    private String detectResult;
    /**
     * Certificate part of the answer, shown on the GuoMi result screen.
     */
    private GuoMiCertificate guoMiCertificate;
    private LdBlockchain ldBlockchain;
    /**
     * Two values joined by one underscore, image quality first and nano count second; a quality of
     * 85 with 12 nanos would read "85_12".
     */
    private String decodeInfo;
    /**
     * Datagrid part of the answer, set by the sender.
     */
    private DatagridDecoder datagridDecoder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getGlobalSerialNumber() {
        return globalSerialNumber;
    }

    public void setGlobalSerialNumber(String globalSerialNumber) {
        this.globalSerialNumber = globalSerialNumber;
    }

    public String getBrandOwnerName() {
        return brandOwnerName;
    }

    public void setBrandOwnerName(String brandOwnerName) {
        this.brandOwnerName = brandOwnerName;
    }

    public String getStrSubDate() {
        return strSubDate;
    }

    public void setStrSubDate(String strSubDate) {
        this.strSubDate = strSubDate;
    }

    public String getDataText() {
        return dataText;
    }

    public void setDataText(String dataText) {
        this.dataText = dataText;
    }

    public String getImageBase64String() {
        return imageBase64String;
    }

    public void setImageBase64String(String imageBase64String) {
        this.imageBase64String = imageBase64String;
    }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }

    public GuoMiCertificate getGuoMiCertificate() {
        return guoMiCertificate;
    }

    public void setGuoMiCertificate(GuoMiCertificate guoMiCertificate) {
        this.guoMiCertificate = guoMiCertificate;
    }

    public void setLdBlockchain(LdBlockchain ldBlockchain) {
        this.ldBlockchain = ldBlockchain;
    }

    public String getDecodeInfo() {
        return decodeInfo;
    }

    public void setDecodeInfo(String decodeInfo) {
        this.decodeInfo = decodeInfo;
    }

    public void setDatagridDecoder(DatagridDecoder datagridDecoder) {
        this.datagridDecoder = datagridDecoder;
    }
}
