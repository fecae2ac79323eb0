package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;

/**
 * Uploads a device config (POST /deviceConfigs); id 0 creates a new one. The answer is the stored
 * DeviceConfig. May be sent more than once; each send takes the config as it is then.
 */
public class UploadDeviceConfigRequest extends BaseRequest {
    private final DeviceConfig config;

    public UploadDeviceConfigRequest(DeviceConfig config) {
        this.config = config;
    }

    public void send(HttpClientCallback callback) {
        send(nanogridClient(), () -> newRequest(serviceUrl("/deviceConfigs").build())
                .post(jsonBody(config)).build(), DeviceConfig.class, callback);
    }
}
