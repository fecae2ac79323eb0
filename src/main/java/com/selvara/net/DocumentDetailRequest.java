package com.selvara.net;

import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.util.NetUtil;

/**
 * Fetches the document (contract) record behind a decoded code from the document server
 * (GET /documents/detail). The answer is a DocumentDetail.
 */
public class DocumentDetailRequest extends BaseRequest {

    public void requestDocumentDetail(long clientId, String serialNumber, long productId, HttpClientCallback callback) {
        send(androidClient(), () -> newRequest(url(NetUtil.getDocServer(), "/documents/detail")
                        .addQueryParameter("clientId", String.valueOf(clientId))
                        .addQueryParameter("serialNumber", serialNumber)
                        .addQueryParameter("productId", String.valueOf(productId))
                        .build()).get().build(),
                DocumentDetail.class, callback);
    }
}
