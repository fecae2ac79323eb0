package com.selvara.net;

import com.google.gson.reflect.TypeToken;
import com.selvara.okhttp.base.HttpClientCallback;

import java.util.LinkedHashMap;

import okhttp3.RequestBody;

/**
 * Gets the face service access token from the client id and secret (OAuth client credentials,
 * POST /oauth/2.0/token). The answer is a LinkedHashMap holding "access_token".
 */
public class TokenRequester extends BaseRequest {

    public void requestToken(String clientId, String clientSecret, HttpClientCallback callback) {
        send(nanogridClient(), () -> newRequest(serviceUrl("/oauth/2.0/token")
                        .addQueryParameter("grant_type", "client_credentials")
                        .addQueryParameter("client_id", clientId)
                        .addQueryParameter("client_secret", clientSecret)
                        .build()).post(RequestBody.create(new byte[0], null)).build(),
                new TypeToken<LinkedHashMap<String, Object>>() { }.getType(), callback);
    }
}
