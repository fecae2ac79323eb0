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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
