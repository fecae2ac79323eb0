/*
 * Plain model that Gson fills from the document server's answer by field name; only getters are
 * exposed.
 */
package com.selvara.okhttp.android.base.model;

import java.io.Serializable;

/**
 * Document (contract) record behind a decoded code; createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class DocumentDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String fileName;
    private String encodeText;
    private String description;
    /**
     * Kept as text, so the Date adapters of the shared Gson do not apply to it.
     */
    private String createTime;
    /**
     * Nested owner, null when the answer has none.
     */
    private DocumentRole user;

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getEncodeText() {
        return encodeText;
    }

    public String getDescription() {
        return description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public DocumentRole getUser() {
        return user;
    }
}
