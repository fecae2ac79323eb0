/*
 * Lists the trace records of a decoded code in pages of 20. The records arrive as a sticky
 * TraceNumber on EventBus, and registering in onCreate hands it at once to getData. getData drops
 * records whose status is STATUS_SCAN, keeps the rest in allRecords and copies the first 20 into
 * displayedRecords before initRecords builds the adapter. Reaching the end of the list adds the
 * next 20 from allRecords. Tapping a record's chain area posts its blockchain data as a sticky
 * event and opens S2iTraceBlockChainActivity.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.TraceRecordAdapter;

import com.S2i.s2i.R;
import com.chad.library.adapter4.QuickAdapterHelper;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberRecordBlockchain;
import com.selvara.okhttp.trace.model.TraceNumberStatus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 追溯记录列表
 */

public class S2iDecTraceRecordsActivity extends AbsBaseActivity {

    private TraceRecordAdapter recordAdapter;
    /**
     * Null until getData keeps a record. It stays null when no record passes the filter, so
     * submitList receives null.
     */
    private List<TraceNumberRecord> displayedRecords;
    /**
     * Reset again in onCreate before register, so the sticky delivery fills an empty list.
     */
    private List<TraceNumberRecord> allRecords = new ArrayList<>();
    /**
     * The number of 20-record pages already shown. getData fills the first page, so it starts at
     * 1.
     */
    private int pageIndex = 1;
    private QuickAdapterHelper quickAdapterHelper;

    private void initRecords() {
        RecyclerView recyclerView = findViewById(R.id.rv_trace_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new TraceRecordAdapter();
        recordAdapter.submitList(displayedRecords);
        QuickAdapterHelper.Builder builder = new QuickAdapterHelper.Builder(recordAdapter);
        builder.setTrailingLoadStateAdapter(new TrailingLoadStateAdapter.OnTrailingListener() {
            @Override
            public void onLoad() {
                if (allRecords != null) {
                    // Example with 45 kept records: the first load has index 20 and count min(25,
                    // 20) = 20, so 40 are shown and more may follow. The second load has index 40
                    // and count 5, so it marks the end.
                    int index = pageIndex * 20;
                    int count = Math.min(allRecords.size() - index, 20);
                    if (count > 0) {
                        for (int i = index; i < index + count; i++) {
                            displayedRecords.add(allRecords.get(i));
                        }
                        // Before the adds, displayedRecords holds exactly index items, so the new
                        // rows sit at positions index to index + count - 1.
                        recordAdapter.notifyItemRangeInserted(index, count);
                    }
                    // NotLoading(true) marks the end of the list. NotLoading(false) lets the
                    // trailing adapter call onLoad again.
                    if (count < 20) {   // 最后一页
                        quickAdapterHelper.setTrailingLoadState(new LoadState.NotLoading(true));
                    } else {
                        quickAdapterHelper.setTrailingLoadState(new LoadState.NotLoading(false));
                    }
                    pageIndex++;
                } else {
                    quickAdapterHelper.setTrailingLoadState(new LoadState.NotLoading(false));
                }
            }

            @Override
            public void onFailRetry() {

            }
        });
        quickAdapterHelper = builder.build();
        // Starts as incomplete so the trailing adapter calls onLoad when the end of the first page
        // is reached.
        quickAdapterHelper.setTrailingLoadState(LoadState.NotLoading.getIncomplete());
        recyclerView.setAdapter(quickAdapterHelper.getAdapter());
        recordAdapter.addOnItemChildClickListener(R.id.v_chain_background, (adapter, view, position) -> {
            // displayedRecords is a prefix of allRecords in the same order, so the adapter
            // position picks the same record in allRecords.
            TraceNumberRecord traceNumberRecord = allRecords.get(position);
            if (traceNumberRecord != null) {
                TraceNumberRecordBlockchain traceNumberRecordBlockchain = traceNumberRecord.getTraceNumberRecordBlockchain();
                if (traceNumberRecordBlockchain != null) {
                    TraceItemBlockChainData blockChainData = new TraceItemBlockChainData();
                    blockChainData.setDataHash(traceNumberRecordBlockchain.getDataHash());
                    blockChainData.setDataInfo(traceNumberRecordBlockchain.getDataInfo());
                    blockChainData.setTxHash(traceNumberRecordBlockchain.getTxHash());
                    blockChainData.setTitle("解码区块链信息");
                    blockChainData.setCreateTime(traceNumberRecordBlockchain.getCreateTime());
                    // Posted sticky so the blockchain data stays available after the new screen
                    // starts. Only the title travels in the "block_data" extra.
                    EventBus.getDefault().postSticky(blockChainData);
                    Intent intent = new Intent();
                    intent.setClass(this, S2iTraceBlockChainActivity.class);
                    intent.putExtra("block_data", blockChainData.getTitle());
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * Runs on the main thread, once during register in onCreate with the last posted TraceNumber,
     * and again for each later post while registered. Later posts append to the existing lists
     * without clearing them. Null records and records with a null status are skipped.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getData(TraceNumber traceNumber) {
        List<TraceNumberRecord> traceNumberRecords = traceNumber.getTraceNumberRecords();
        if (traceNumberRecords != null) {
            for (TraceNumberRecord traceNumberRecord : traceNumberRecords) {
                if (traceNumberRecord != null) {
                    TraceNumberStatus traceNumberStatus = traceNumberRecord.getTraceNumberStatus();
                    if (traceNumberStatus != null) {
                        if (traceNumberStatus.getId() != S2iNewDecTraceAllActivity.STATUS_SCAN) {   // 跳过状态为6的记录
                            if (displayedRecords == null) {
                                displayedRecords = new ArrayList<>();
                            }
                            allRecords.add(traceNumberRecord);
                            // Only the first 20 kept records go straight into displayedRecords,
                            // and the rest wait for onLoad.
                            if (displayedRecords.size() < 20) {
                                displayedRecords.add(traceNumberRecord);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2i_trace_history_records);
        allRecords = new ArrayList<>();

        // Must come before initRecords, because the sticky delivery in register fills
        // displayedRecords, which initRecords gives to the adapter.
        EventBus.getDefault().register(this);

        setCustomTitle(getString(R.string.s2i_trace_records));
        enableBackBtn();
        initRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The sticky TraceNumber is dropped so a later screen does not receive stale records. A
        // screen recreated (e.g. on rotation) still needs it.
        TraceNumber stickyTraceNumber = EventBus.getDefault().getStickyEvent(TraceNumber.class);
        if (isFinishing() && stickyTraceNumber != null) {
            EventBus.getDefault().removeStickyEvent(stickyTraceNumber);
        }
        // Unregisters after the sticky check so this screen no longer receives TraceNumber posts.
        EventBus.getDefault().unregister(this);
    }
}
