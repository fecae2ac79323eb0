/*
 * Read-only holder of certificate text fields. All of them are Strings, including the validity
 * dates, so comparing validFrom or validTo needs parsing first.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * GuoMi (SM2) certificate attached to a decode answer.
 */
public class GuoMiCertificate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serialNumber;
    private String subject;
    private String issuer;
    private String validFrom;
    private String validTo;
    private String signatureAlgorithm;
    /**
     * publicKey and signature have no getters, so they cannot be read through this class.
     */
    private String publicKey;
    private String signature;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSubject() {
        return subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
