/*
 * Shows the decode rows of a code and, once the trace server answers, adds rows that count its
 * trace steps and scans. onCreate builds the list straight away and then starts the trace-number
 * request. A successful reply stores the TraceNumber and rebuilds the list, and addTraceItems then
 * adds the counted rows. The two rows are kept in fields so that onTraceItemClick can recognise
 * them by identity. A click posts the trace data as a sticky EventBus event before opening the
 * matching screen.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.selvara.adapterData.trace.TraceItemBaseData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.eventbus.message.S2iScanHistoryMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.net.BaseRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Trace result (decode result type 5): the decode rows, then the trace number of the code fetched
 * from the trace server. Its rows lead to the trace records (and from there to the block chain)
 * and to the scan records of the code.
 */
public class S2iNewDecTraceAllActivity extends S2iDecodeBaseActivity {

    private static final String TAG = S2iNewDecTraceAllActivity.class.getSimpleName();
    /** Status of the records that are scans; the other statuses are trace steps. */
    static final long STATUS_SCAN = 6L;

    /**
     * Stays null until the request succeeds; while it is null, addTraceItems adds no trace rows
     * and the clicks have nothing to post.
     */
    private TraceNumber traceNumber;
    /**
     * Held so that onTraceItemClick can match the tapped item by reference; it is set to null when
     * no step records are counted.
     */
    private TraceItemTitleData traceRecordsRow;
    private TraceItemTitleData traceScansRow;

    /**
     * GET {trace server}/trace-numbers/{global serial number}: the trace number with its records.
     */
    static class TraceNumberRequest extends BaseRequest {
        /**
         * The request is built inside the lambda handed to send, with the global serial number
         * appended as one path segment after "/trace-numbers/".
         */
        void query(String globalSerialNumber, HttpClientCallback callback) {
            send(nanogridApiClient(), () -> newRequest(url(NetUtil.getTraceServer(), "/trace-numbers/")
                    .addPathSegment(globalSerialNumber).build()).get().build(), TraceNumber.class, callback);
        }
    }

    /**
     * Sets this screen's own layout, voice icon view and debug visibility before the shared setup
     * runs.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_s2i_dec_trace);
        voiceImageView = findViewById(R.id.base_dec_img_voice);
        applyDebugVisibility();
        super.initViews();
    }

    /**
     * The list is filled once from the decode data alone, so it shows at once; the trace rows
     * appear only after the reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTraceData(true);
        RecyclerView recyclerView = findViewById(R.id.rv_dec_trace);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterHelper.getAdapter());
        requestTraceNumber();
    }

    /**
     * Without a nanogrid or its serial number, no request is made and the screen keeps only the
     * decode rows.
     */
    private void requestTraceNumber() {
        Nanogrid nanogrid = nanogrid();
        if (nanogrid == null || nanogrid.getSerialNumber() == null) {
            return;
        }
        TraceNumberRequest request = new TraceNumberRequest();
        // The request is put in the client's queue of running requests before it is sent.
        S2iClientManager.runningRequestQueue.add(request);
        request.query(globalSerialNumber(nanogrid), new HttpClientCallback() {
            @Override
            public void onSuccess(Object result) {
                traceNumber = (TraceNumber) result;
                // Rebuilding after traceNumber is set lets addTraceItems add the counted rows.
                initTraceData(true);
            }

            @Override
            public void onFailure(int status, String message) {
                // No trace data for this code: the decode rows stay as they are.
                RLog.e(TAG, "trace number: " + status + " " + message);
            }
        });
    }

    /**
     * Row order: image, alerts, decode rows, info, history, scan rows, then the trace step and
     * trace scan rows.
     */
    @Override
    protected void addTraceItems() {
        TraceItemImageData image = buildImageItem();
        if (image != null) {
            itemDataList.add(image);
        }
        itemDataList.addAll(buildAlertItems(true));
        addAll(buildDecodeItems());
        addAll(buildInfoItems());
        TraceItemHistoryData history = buildHistoryItem();
        if (history != null) {
            itemDataList.add(history);
        }
        addAll(buildScanItems());
        if (traceNumber != null && traceNumber.getTraceNumberRecords() != null) {
            int steps = 0;
            int scans = 0;
            // Example: record status ids 1, 2, 6, 6 and one record with a null status give steps 2
            // and scans 2, so the titles end in " (2)".
            for (TraceNumberRecord record : traceNumber.getTraceNumberRecords()) {
                if (record == null || record.getTraceNumberStatus() == null) {
                    continue;
                }
                if (record.getTraceNumberStatus().getId() == STATUS_SCAN) {
                    scans++;
                } else {
                    steps++;
                }
            }
            // A row is made only when its count is above zero, so an empty category shows no row.
            traceRecordsRow = steps > 0 ? titleItem(R.string.s2i_trace_records, R.drawable.s2i_ic_decode_wdpj) : null;
            traceScansRow = scans > 0 ? titleItem(R.string.s2i_trace_scan_records, R.drawable.s2i_ic_decode_xt) : null;
            if (traceRecordsRow != null) {
                traceRecordsRow.setTitle(traceRecordsRow.getTitle() + " (" + steps + ")");
                itemDataList.add(traceRecordsRow);
            }
            if (traceScansRow != null) {
                traceScansRow.setTitle(traceScansRow.getTitle() + " (" + scans + ")");
                itemDataList.add(traceScansRow);
            }
        }
    }

    /**
     * Lets builders that return null add nothing instead of throwing.
     */
    private void addAll(ArrayList<TraceItemBaseData> items) {
        if (items != null) {
            itemDataList.addAll(items);
        }
    }

    @Override
    protected void onTraceItemClick(TraceItemBaseData item) {
        // Compared by reference, because rebuilding the list creates new row objects and only the
        // current ones are held.
        if (item != null && item == traceRecordsRow) {
            // The records screen takes the trace number as a sticky event.
            EventBus.getDefault().postSticky(traceNumber);
            startActivity(new Intent(this, S2iDecTraceRecordsActivity.class));
        } else if (item != null && item == traceScansRow) {
            S2iScanHistoryMessage message = new S2iScanHistoryMessage();
            message.setTraceNumber(traceNumber);
            EventBus.getDefault().postSticky(message);
            // isNormal false tells the scan-history screen to read the trace number from the
            // sticky message.
            startActivity(new Intent(this, S2iDecTraceScanHistoryActivity.class).putExtra("isNormal", false));
        } else {
            super.onTraceItemClick(item);
        }
    }
}
