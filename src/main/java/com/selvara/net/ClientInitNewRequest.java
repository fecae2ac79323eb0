package com.selvara.net;

import android.os.Build;

import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.util.GlobInfo;
import com.selvara.yanbang.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Client init: registers this phone at the service and fetches its device config and the software
 * settings (POST /clientInit). The answer is a ClientinitResponseModel.
 */
public class ClientInitNewRequest extends BaseRequest {

    /**
     * @param retry false on the first attempt; true when the service asked (467) for the device to
     *              be registered
     */
    public void doClientInit(HttpClientCallback callback, boolean retry) {
        send(nanogridClient(), () -> {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("uuid", GlobInfo.getUUID(S2iClientManager.ThisApplication, true));
            body.put("retry", retry);
            body.put("deviceModel", Build.MODEL);
            body.put("manufacturer", Build.MANUFACTURER);
            body.put("osVersion", Build.VERSION.RELEASE);
            body.put("sdkInt", Build.VERSION.SDK_INT);
            body.put("packageName", BuildConfig.APPLICATION_ID);
            body.put("versionCode", BuildConfig.VERSION_CODE);
            body.put("versionName", BuildConfig.VERSION_NAME);
            body.put("language", Locale.getDefault().getLanguage());
            return newRequest(serviceUrl("/clientInit").build()).post(jsonBody(body)).build();
        }, ClientinitResponseModel.class, callback);
    }
}
