package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * One released version of the software (newest first in Software.softwareVersions).
 */
public class SoftwareVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int versionCode;
    private String versionName;
    private String description;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
