/*
 * Gson fills the three fields by name from each JSON object, so the field names must match the
 * JSON keys, and absent keys leave null.
 */
package com.selvara.bean;

/**
 * One entry of assets/openResourceLicenses.json (Gson target).
 */
public class OpenSourcesLicense {
    private String name;
    private String license;
    private String link;

    public String getName() {
        return name;
    }

    public String getLicense() {
        return license;
    }

    public String getLink() {
        return link;
    }
}
