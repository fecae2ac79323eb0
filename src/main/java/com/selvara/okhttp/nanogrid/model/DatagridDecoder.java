/*
 * Read-only holder of one datagrid decode answer: scalar result fields plus nested Datagrid,
 * GuoMiCertificate and LdBlockchain objects, none of them assigned by this class. Testing for
 * success needs a null check on getDatagrid() and on its boxed getDataLen() before the length is
 * compared with zero.
 */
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
    /**
     * A java.util.Date, unlike the long createTime of NanogridDecodersResponseModel, so moving a
     * value between the two needs getTime() or new Date(long).
     */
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

    public int getResultCode() {
        return resultCode;
    }

    public Date getCreateTime() {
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

    public Datagrid getDatagrid() {
        return datagrid;
    }

    public GuoMiCertificate getGuoMiCertificate() {
        return guoMiCertificate;
    }

    public LdBlockchain getLdBlockchain() {
        return ldBlockchain;
    }
}
