package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.User;

/**
 * Activates an account by its phone number or WeChat openid (POST /users/activate). Success
 * passes null.
 */
public class UserActivateRequest extends BaseRequest {
    private final User user;

    public UserActivateRequest(User user) {
        this.user = user;
    }

    public void activate(HttpClientCallback callback) {
        send(nanogridClient(), () -> newRequest(serviceUrl("/users/activate").build())
                .post(jsonBody(user)).build(), null, callback);
    }
}
