package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Device;

/**
 * Saves a device with its (new) device config (PUT /devices/{id}). The answer is the stored Device.
 */
public class UpdateDeviceRequest extends BaseRequest {
    private final Device device;

    public UpdateDeviceRequest(Device device) {
        this.device = device;
    }

    public void send(HttpClientCallback callback) {
        send(nanogridClient(), () -> newRequest(serviceUrl("/devices/" + device.getId()).build())
                .put(jsonBody(device)).build(), Device.class, callback);
    }
}
