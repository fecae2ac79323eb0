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

    public void setName(String name) {
        this.name = name;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
