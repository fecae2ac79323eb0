/*
 * Shows a paged list of scan records in one of two modes chosen by the isNormal intent extra. In
 * server mode, a sticky S2iScanHistoryMessage supplies the serial number and activation time.
 * requestRecords then fetches pages of 20 decode records and turns each into a TraceNumberRecord.
 * In local mode, the same message carries a TraceNumber whose scan-status records are copied into
 * records and shown 20 at a time from memory. Both paths drive the trailing load-more footer of
 * the QuickAdapterHelper, and pageIndex counts the pages shown so far.
 */
package com.selvara.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.selvara.eventbus.message.S2iScanHistoryMessage;
import com.selvara.net.TraceRecordRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.NanogridDecodeRecord;
import com.selvara.okhttp.nanogrid.model.NanogridDecodeRecordInfo;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描历史记录
 */
public class S2iDecTraceScanHistoryActivity extends AbsBaseActivity {
    private TraceAdapters.ScanHistoryAdapter adapter;
    /**
     * Local-mode source list, filled once by getData; the adapter holds only the slice shown so
     * far.
     */
    private final List<TraceNumberRecord> records = new ArrayList<>();
    private QuickAdapterHelper helper;
    /**
     * Next server page to request, starting at 1. Only a successful response moves it on, so after
     * a failure the same page is requested again.
     */
    private int pageIndex = 1;
    private String serialNumber;
    private String activationTime;

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv_trace_scan_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TraceAdapters.ScanHistoryAdapter();
        QuickAdapterHelper.Builder builder = new QuickAdapterHelper.Builder(adapter);
        builder.setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
            @Override
            public void onLoad() {
                if (getIntent().getBooleanExtra("isNormal",false)){
                    requestRecords();
                } else {
                    // Local paging appends everything from the adapter's current count up to 20
                    // further records. With 45 records, the first load-more shows records 20 to 40
                    // and stays incomplete (25 were left). The next shows 40 to 45 and marks the
                    // list complete.
                    int size = adapter.getItemCount();
                    int total = records.size() - size;
                    // Reached when the first page already held every record, for example 12
                    // records shown at start with the footer still set to incomplete.
                    if (total == 0) {
                        helper.setTrailingLoadState(LoadState.NotLoading.getComplete());
                    } else {
                        List<TraceNumberRecord> curData = new ArrayList<>(records.subList(size, size + Math.min(total, 20)));
                        adapter.addAll(curData);
                        if (total > 20) {
                            helper.setTrailingLoadState(LoadState.NotLoading.getIncomplete());
                        } else {
                            helper.setTrailingLoadState(LoadState.NotLoading.getComplete());
                        }
                        pageIndex++;
                    }
                }
            }

            @Override
            public void onFailRetry() {
                // Only the server path fails; the retry asks for the same page again.
                requestRecords();
            }
        });
        helper = builder.build();
        recyclerView.setAdapter(helper.getAdapter());
        // Local mode shows the first 20 records at once. The footer is set to incomplete even when
        // fewer records exist; the next onLoad then finds nothing left and marks the list
        // complete.
        if (!getIntent().getBooleanExtra("isNormal", true)) {
            adapter.submitList(new ArrayList<>(records.subList(0, Math.min(records.size(), 20))));
            helper.setTrailingLoadState(LoadState.NotLoading.getIncomplete());
            adapter.setTotalCount(records.size());
        }
    }

    private void requestRecords() {
        HttpClientCallback callback = new HttpClientCallback() {
            public void handleRecord(NanogridDecodeRecord na){
                // Only the response for the first page sets the adapter's total count.
                if(pageIndex ==1 && na != null) {
                    adapter.setTotalCount(na.getTotal());
                }
                List<TraceNumberRecord> rds = new ArrayList<>();
                if (na != null && na.getDataList() != null && na.getDataList().size() != 0) {
                    List<NanogridDecodeRecordInfo> tmp = na.getDataList();
                    for (int i = 0; i < tmp.size(); i++) {
                        TraceNumberRecord record = new TraceNumberRecord();
                        record.setCreateTime(tmp.get(i).getCreateTime());
                        record.setProvince(tmp.get(i).getProvince());
                        record.setCity(tmp.get(i).getCity());
                        // Server records come without a status, so each gets an empty
                        // TraceNumberStatus; only the time, province and city are copied.
                        record.setTraceNumberStatus(new TraceNumberStatus());
                        rds.add(record);
                    }
                }
                // The adapter and footer are only touched inside runOnUiThread, on the main
                // thread.
                runOnUiThread(()->{
                    // Page 1 replaces the list; later pages append, and an empty later page adds
                    // nothing.
                    if (pageIndex == 1) {
                        adapter.submitList(rds);
                    } else {
                        if (rds.size() > 0) {
                            adapter.addAll(rds);
                        }
                    }
                    // Only an empty page ends paging. Any non-empty page, even a short one, leaves
                    // load-more open, so one more request returns the empty page that ends it.
                    if (rds.size() == 0) {
                        helper.setTrailingLoadState(new LoadState.NotLoading(true));
                    } else {
                        helper.setTrailingLoadState(new LoadState.NotLoading(false));
                    }
                    pageIndex++;
                });
            }

            @Override
            public void onSuccess(Object response) {
                handleRecord((NanogridDecodeRecord) response);
            }

            @Override
            public void onFailure(int code, String message) {
                // The error state lets the footer offer a retry, which reaches onFailRetry.
                helper.setTrailingLoadState(new LoadState.Error(new Exception(message)));
                showResultFailDialog(code);
            }
        };
        TraceRecordRequest request = new TraceRecordRequest();
        request.getDecodeRecords(serialNumber, activationTime, pageIndex, 20, callback);
    }

    /**
     * Because the subscription is sticky, a message posted before this activity started is still
     * delivered, at register time in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getData(S2iScanHistoryMessage message) {
        if (getIntent().getBooleanExtra("isNormal",false)){
            serialNumber = message.getSerialNumber();
            activationTime = message.getActivationTime();
        } else {
            List<TraceNumberRecord> tmp = message.getTraceNumber().getTraceNumberRecords();
            for (TraceNumberRecord r : tmp) {
                TraceNumberStatus status = r.getTraceNumberStatus();
                if (status == null) {
                    continue;
                }
                // Only records whose status id equals STATUS_SCAN are kept; records without a
                // status are skipped.
                if (status.getId() == S2iNewDecTraceAllActivity.STATUS_SCAN) {
                    records.add(r);
                }
            }
            // The kept records are shown in the reverse of the order the message lists them.
            Collections.reverse(records);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2i_trace_scan_history_records);
        // Registration must come before initRecyclerView and requestRecords, because the sticky
        // message delivered here fills records in local mode, or the request parameters in server
        // mode, that those steps read.
        EventBus.getDefault().register(this);
        setCustomTitle(getString(R.string.s2i_trace_scan_records));
        enableBackBtn();
        initRecyclerView();
        if (getIntent().getBooleanExtra("isNormal", false)){
            requestRecords();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any sticky TraceNumber event left in the bus before unregistering.
        TraceNumber traceNumber = EventBus.getDefault().getStickyEvent(TraceNumber.class);
        if (traceNumber != null) {
            EventBus.getDefault().removeStickyEvent(traceNumber);
        }
        EventBus.getDefault().unregister(this);
    }
}
