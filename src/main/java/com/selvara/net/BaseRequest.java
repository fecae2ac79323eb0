package com.selvara.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selvara.okhttp.base.HttpClient;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.OkHttpUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;

import java.lang.reflect.Type;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Common part of the requests of the own service. Each request has up to three clients, one per
 * server it talks to: the main service ("nanogrid"), the document server ("android") and the
 * datagrid server ("nanogrid api"). A client exists only once the request used it, so the getters
 * may return null. Kept in S2iClientManager.runningRequestQueue so that screens can cancel it.
 */
public abstract class BaseRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpClient nanogridHttpClient;
    private HttpClient androidHttpClient;
    private HttpClient nanogridApiHttpClient;

    public synchronized HttpClient getNanogridHttpClient() {
        return nanogridHttpClient;
    }

    public synchronized HttpClient getAndroidHttpClient() {
        return androidHttpClient;
    }

    public synchronized HttpClient getNanogridApiHtttpClient() {
        return nanogridApiHttpClient;
    }

    /**
     * Client for the main service.
     */
    protected synchronized HttpClient nanogridClient() {
        if (nanogridHttpClient == null) {
            nanogridHttpClient = new HttpClient();
        }
        return nanogridHttpClient;
    }

    /**
     * Client for the document server.
     */
    protected synchronized HttpClient androidClient() {
        if (androidHttpClient == null) {
            androidHttpClient = new HttpClient();
        }
        return androidHttpClient;
    }

    /**
     * Client for the datagrid server.
     */
    protected synchronized HttpClient nanogridApiClient() {
        if (nanogridApiHttpClient == null) {
            nanogridApiHttpClient = new HttpClient();
        }
        return nanogridApiHttpClient;
    }

    /**
     * URL of a path of the main service. The service URL is read on every call, because the
     * server can be switched while the app runs.
     */
    protected static HttpUrl.Builder serviceUrl(String path) {
        return url(NetUtil.getServiceUrl(), path);
    }

    protected static HttpUrl.Builder url(String base, String path) {
        String joined = base.endsWith("/") ? base.substring(0, base.length() - 1) + path : base + path;
        HttpUrl url = HttpUrl.parse(joined);
        if (url == null) {
            throw new IllegalArgumentException("bad service url " + joined);
        }
        return url.newBuilder();
    }

    /**
     * A request of the own service: the login token (when there is one) and the app language.
     */
    protected static Request.Builder newRequest(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url)
                .header("Accept-Language", Locale.getDefault().getLanguage());
        String token = GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    protected static RequestBody jsonBody(Object body) {
        return RequestBody.create(OkHttpUtil.getInstance().getGson().toJson(body), JSON);
    }

    /**
     * Sends the request that factory builds. A service URL that cannot be used is reported like a
     * failed request (-1), on the main thread.
     */
    protected static void send(HttpClient client, RequestFactory factory, Type type, HttpClientCallback callback) {
        Request request;
        try {
            request = factory.build();
        } catch (RuntimeException e) {
            RLog.e("BaseRequest", "cannot build request: " + e.getMessage());
            MAIN.post(() -> callback.onFailure(HttpClient.ERROR_REQUEST, String.valueOf(e.getMessage())));
            return;
        }
        client.send(request, type, callback);
    }

    protected interface RequestFactory {
        Request build();
    }
}
