/*
 * Wraps one camera frame as a JSON upload to the inspection endpoint over this instance's main
 * service client.
 */
package com.selvara.net;

import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.util.GlobInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads one original camera frame in inspection mode (POST /inspections). The answer is not
 * read; onSuccess gets null.
 */
public class InspectionRequest extends BaseRequest {
    private final String imageBase64;

    public InspectionRequest(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    /**
     * Overloads the inherited static send; the inner four-argument call resolves to
     * BaseRequest.send.
     */
    public void send(HttpClientCallback callback) {
        send(nanogridClient(), () -> {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("uuid", GlobInfo.getUUID(S2iClientManager.ThisApplication, false));
            body.put("image", imageBase64);
            // Stamped when the request is built, that is at send time, not at construction.
            body.put("createTime", System.currentTimeMillis());
            return newRequest(serviceUrl("/inspections").build()).post(jsonBody(body)).build();
        }, null, callback);
    }
}
