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
    private String createTime;
    private DocumentRole user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEncodeText() {
        return encodeText;
    }

    public void setEncodeText(String encodeText) {
        this.encodeText = encodeText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public DocumentRole getUser() {
        return user;
    }

    public void setUser(DocumentRole user) {
        this.user = user;
    }
}
