package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Answer of a datagrid (document/seal) decode; resultCode 2 with a datagrid of positive length
 * means decoded.
 */
public class DatagridDecoder implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int resultCode;
    private Date createTime;
    private String province;
    private String city;
    private double imageQuality;
    private int nanoCount;
    private Datagrid datagrid;
    private GuoMiCertificate guoMiCertificate;
    private LdBlockchain ldBlockchain;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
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

    public Datagrid getDatagrid() {
        return datagrid;
    }

    public void setDatagrid(Datagrid datagrid) {
        this.datagrid = datagrid;
    }

    public GuoMiCertificate getGuoMiCertificate() {
        return guoMiCertificate;
    }

    public void setGuoMiCertificate(GuoMiCertificate guoMiCertificate) {
        this.guoMiCertificate = guoMiCertificate;
    }

    public LdBlockchain getLdBlockchain() {
        return ldBlockchain;
    }

    public void setLdBlockchain(LdBlockchain ldBlockchain) {
        this.ldBlockchain = ldBlockchain;
    }
}
