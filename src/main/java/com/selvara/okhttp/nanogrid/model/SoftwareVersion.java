/*
 * Read-only holder of one released version: its code, display name, description and download url,
 * none of them assigned here.
 */
package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * One released version of the software (newest first in Software.softwareVersions).
 */
public class SoftwareVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Order versions by this int, not by versionName: as Strings, "1.10" sorts before "1.9".
     */
    private int versionCode;
    private String versionName;
    private String description;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
