package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * A device registered at the service with the camera/detection configuration assigned to it.
 * camera1Feature / camera2Feature tell whether the service wants the Camera1 / Camera2 feature
 * descriptions uploaded.
 */
public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String model;
    private boolean camera1Feature;
    private boolean camera2Feature;
    private DeviceConfig deviceConfig;

    public long getId() {
        return id;
    }

    public boolean getCamera1Feature() {
        return camera1Feature;
    }

    public boolean getCamera2Feature() {
        return camera2Feature;
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }
}
