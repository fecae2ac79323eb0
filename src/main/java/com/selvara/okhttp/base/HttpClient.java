package com.selvara.okhttp.base;

import android.os.Handler;
import android.os.Looper;

import com.selvara.util.RLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the calls of one request over the shared OkHttpClient and remembers them, so that
 * cancelAll() cancels just these calls. Answers are mapped with Gson and handed to the listener on
 * the main thread; a call cancelled before its outcome is delivered reports nothing.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    public static final int ERROR_REQUEST = -1;
    public static final int ERROR_SSL = -10001;
    public static final int ERROR_CONNECT = -10002;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Set<Call> calls = new HashSet<>();

    /**
     * Sends the request. A 2xx answer is mapped onto responseType (null: no mapping, the listener
     * gets null); any other status goes to onFailure with the answer's text.
     */
    public void send(Request request, Type responseType, HttpClientCallback listener) {
        Call call = OkHttpUtil.getInstance().getOkHttpClient().newCall(request);
        synchronized (calls) {
            calls.add(call);
        }
        RLog.i(TAG, request.method() + " " + request.url());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) {
                    return;
                }
                int code = ERROR_REQUEST;
                if (e instanceof SSLException) {
                    code = ERROR_SSL;
                } else if (e instanceof ConnectException || e instanceof UnknownHostException
                        || e instanceof SocketTimeoutException) {
                    code = ERROR_CONNECT;
                }
                RLog.e(TAG, request.url() + " failed: " + e);
                deliverFailure(c, listener, code, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    deliverFailure(c, listener, ERROR_REQUEST, String.valueOf(e.getMessage()));
                    return;
                }
                if (!response.isSuccessful()) {
                    RLog.e(TAG, request.url() + " status " + response.code() + " " + text);
                    deliverFailure(c, listener, response.code(), text);
                    return;
                }
                Object model = null;
                if (responseType != null && !text.isEmpty()) {
                    try {
                        model = OkHttpUtil.getInstance().getGson().fromJson(text, responseType);
                    } catch (RuntimeException e) {
                        RLog.e(TAG, request.url() + " unreadable answer: " + e.getMessage());
                        deliverFailure(c, listener, ERROR_REQUEST, String.valueOf(e.getMessage()));
                        return;
                    }
                }
                Object result = model;
                MAIN.post(() -> {
                    if (forget(c)) {
                        listener.onSuccess(result);
                    }
                });
            }
        });
    }

    private void deliverFailure(Call call, HttpClientCallback listener, int code, String message) {
        MAIN.post(() -> {
            if (forget(call)) {
                listener.onFailure(code, message);
            }
        });
    }

    /**
     * Returns false when the call was cancelled in the meantime, so its outcome is dropped.
     */
    private boolean forget(Call call) {
        synchronized (calls) {
            return calls.remove(call) && !call.isCanceled();
        }
    }

    /**
     * Cancels every call of this client that has not answered yet.
     */
    public void cancelAll() {
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }
}
