package com.selvara.okhttp.base;

/**
 * Result of a decode upload. Both methods are called on the main thread.
 */
public interface HttpClientCallbackForAndroid {

    /**
     * @param request       the DecodeRequest that was sent
     * @param responseModel the decode answer (NanogridDecodersResponseModel or DatagridDecoder)
     */
    void onSuccess(Object request, Object responseModel);

    /**
     * @param code    HTTP status, or -1 request error, -10001 SSL error, -10002 no connection
     * @param message the service's error text
     */
    void onFailure(int code, String message);
}
