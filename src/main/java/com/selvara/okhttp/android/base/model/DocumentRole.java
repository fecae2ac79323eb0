/*
 * Owner nested in DocumentDetail.user and filled by Gson by field name; only the company name and
 * email have getters.
 */
package com.selvara.okhttp.android.base.model;

import java.io.Serializable;

/**
 * Owner of a document.
 */
public class DocumentRole implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String companyName;
    private String email;

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }
}
