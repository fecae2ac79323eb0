package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Login;

/**
 * Logs in by password, SMS code or WeChat, or asks for an SMS code (POST /login). The answer is a
 * Login with the token and the user.
 */
public class UserLoginRequest extends BaseRequest {
    private final Login login;

    public UserLoginRequest(Login login) {
        this.login = login;
    }

    public void login(HttpClientCallback callback) {
        send(nanogridClient(), () -> newRequest(serviceUrl("/login").build())
                .post(jsonBody(login)).build(), Login.class, callback);
    }
}
