/*
 * Shows blockchain trace details for one item as a list under a company header. The data comes
 * from a sticky TraceItemBlockChainData event. Registering with EventBus in onCreate delivers it
 * to getData, which turns each non-empty field into a titled row before the adapters are built. A
 * header adapter holding identifyCompany is placed before the row adapter through
 * QuickAdapterHelper. onDestroy drops the sticky event only when the screen is really finishing.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.QuickAdapterHelper;
import com.selvara.adapterData.S2iBlockChainData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iTraceBlockChainActivity extends AbsBaseActivity {
    /**
     * Filled by getData in a fixed order: transaction hash, data hash, data info, reside, creation
     * time. Empty fields are skipped.
     */
    private final List items = new ArrayList<>();
    private String identifyCompany;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getData(TraceItemBlockChainData event) {
        // A null event adds nothing, so the list stays empty and the header gets a null company.
        if (event != null) {//获取设置通证显示数据
            identifyCompany = event.getIdentifyCompany();
            if (!TextUtils.isEmpty(event.getTxHash())) {
                S2iBlockChainData txHash = new S2iBlockChainData();
                txHash.setTitle(getString(R.string.s2i_resule_block_deal_hash));
                txHash.setContent(event.getTxHash());
                items.add(txHash);
            }
            if (!TextUtils.isEmpty(event.getDataHash())) {
                S2iBlockChainData dataHash = new S2iBlockChainData();
                dataHash.setTitle(getString(R.string.s2i_resule_block_data_hash));
                dataHash.setContent(event.getDataHash());
                items.add(dataHash);
            }
            if (!TextUtils.isEmpty(event.getDataInfo())) {
                S2iBlockChainData dataInfo = new S2iBlockChainData();
                dataInfo.setTitle(getString(R.string.s2i_resule_block_info_hash));
                dataInfo.setContent(event.getDataInfo());
                items.add(dataInfo);
            }
            if (!TextUtils.isEmpty(event.getReside())) {
                S2iBlockChainData reside = new S2iBlockChainData();
                reside.setTitle(getString(R.string.s2i_resule_block_owner_blockchain));
                reside.setContent(event.getReside());
                items.add(reside);
            }
            if (event.getCreateTime() != null) {
                S2iBlockChainData data = new S2iBlockChainData();
                data.setTitle(getString(R.string.s2i_resule_block_ceate_time));
                String time = event.getCreateTime().toString();
                // The creation time's string form is cut at its last '.', which drops the
                // fractional part; for example "10:15:30.0" becomes "10:15:30".
                data.setContent(time.substring(0, time.lastIndexOf('.')));
                items.add(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the adapters are filled, because the sticky event is
        // delivered during register and that is what fills items and identifyCompany.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_s2i_trace_blockchain);
        setCustomTitle(getIntent().getStringExtra("block_data"));
        enableBackBtn();

        RecyclerView recyclerView = findViewById(R.id.rv_trace_blocktrain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        BaseQuickAdapter dataAdapter = new BlockChainAdapters.BlockChainDataAdapter();
        dataAdapter.submitList(items);

        BaseQuickAdapter headerAdapter = new BlockChainAdapters.BlockChainHeaderAdapter();
        // The header is a single row built from identifyCompany as it stood right after
        // registration.
        headerAdapter.submitList(Collections.singletonList(identifyCompany));

        QuickAdapterHelper helper = new QuickAdapterHelper.Builder(dataAdapter).build();
        helper.addBeforeAdapter(headerAdapter);
        recyclerView.setAdapter(helper.getAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept for a screen recreated (e.g. on rotation).
        TraceItemBlockChainData event = EventBus.getDefault().getStickyEvent(TraceItemBlockChainData.class);
        // The event is removed only when finishing; unregistering follows in every case.
        if (isFinishing() && event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        EventBus.getDefault().unregister(this);
    }
}
