package com.selvara.okhttp.base;

/**
 * Result of a request of the own service. Both methods are called on the main thread.
 */
public interface HttpClientCallback {

    /**
     * @param result the answer mapped onto the model of the request (null where a request has no answer)
     */
    void onSuccess(Object result);

    /**
     * @param code    HTTP status, or -1 request error, -10001 SSL error, -10002 no connection
     * @param message the service's error text
     */
    void onFailure(int code, String message);
}
