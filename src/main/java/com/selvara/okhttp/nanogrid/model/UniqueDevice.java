package com.selvara.okhttp.nanogrid.model;

import java.io.Serializable;

/**
 * This phone's registration at the service: its UUID and the device record.
 */
public class UniqueDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String uuid;
    private Device device;

    public String getUuid() {
        return uuid;
    }

    public Device getDevice() {
        return device;
    }
}
