package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.NanogridDecodeRecord;

/**
 * Pages through the decodes of one serial number since its activation
 * (GET /nanogridDecoders/records). The answer is a NanogridDecodeRecord.
 */
public class TraceRecordRequest extends BaseRequest {

    /**
     * @param pageIndex 1-based page
     */
    public void getDecodeRecords(String serialNumber, String activationTime, int pageIndex, int pageSize,
                                 HttpClientCallback callback) {
        send(nanogridClient(), () -> newRequest(serviceUrl("/nanogridDecoders/records")
                        .addQueryParameter("serialNumber", serialNumber)
                        .addQueryParameter("activationTime", activationTime)
                        .addQueryParameter("pageIndex", String.valueOf(pageIndex))
                        .addQueryParameter("pageSize", String.valueOf(pageSize))
                        .build()).get().build(),
                NanogridDecodeRecord.class, callback);
    }
}
