package com.selvara.net;

import com.google.gson.reflect.TypeToken;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Device;

import java.util.List;

/**
 * Lists the devices that use a device config (GET /devices). The answer is a List of Device.
 */
public class DeviceListRequest extends BaseRequest {

    public void query(int deviceConfigId, HttpClientCallback callback) {
        send(nanogridClient(), () -> newRequest(serviceUrl("/devices")
                        .addQueryParameter("deviceConfigId", String.valueOf(deviceConfigId))
                        .build()).get().build(),
                new TypeToken<List<Device>>() { }.getType(), callback);
    }
}
