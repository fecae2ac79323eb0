package com.selvara.adapterData;

/**
 * One row of the permission settings: its name, why the app needs it and the manifest permission.
 */
public class S2iPermissionSettingData {
    private String permissionName;
    private String permissionExplanation;
    private String permission;

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionExplanation() {
        return permissionExplanation;
    }

    public void setPermissionExplanation(String permissionExplanation) {
        this.permissionExplanation = permissionExplanation;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
