package com.selvara.net;

import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.util.RLog;

/**
 * Makes a successful client init answer the app's current one. Running it again with the same
 * answer changes nothing.
 */
public class ClientInitResponseHandler {
    private static final String TAG = "ClientInitResponseHandler";

    public void handleResponse(ClientinitResponseModel model) {
        if (model == null) {
            return;
        }
        // 成功的返回需要更新全局变量对象
        S2iClientManager.mClientInit = model;
        RLog.i(TAG, "client init stored, device "
                + (model.getUniqueDevice() != null && model.getUniqueDevice().getDevice() != null
                ? model.getUniqueDevice().getDevice().getId() : -1));
    }
}
