/*
 * Builds the help menu as a vertical list with one entry per enabled shooting mode, plus a video
 * entry when a help video URL is configured. Entries carry an index: 1 to 4 select the detail
 * layouts in S2iHelpDetailActivity, and 0 opens S2iHelpVideoWebActivity. The activity registers
 * itself as the adapter's click listener, and onClick routes each tap by that index.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.selvara.adapterData.S2iHelpListData;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class S2iHelpActivity extends AbsBaseActivity implements BaseQuickAdapter.OnItemClickListener<S2iHelpListData> {

    private void init() {
        enableBackBtn();
        setCustomTitle(getString(R.string.s2i_help));
        RecyclerView rvHelpList = findViewById(R.id.rv_help_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(S2iHelpActivity.this, RecyclerView.VERTICAL, false);
        rvHelpList.setLayoutManager(layoutManager);
        rvHelpList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(S2iHelpActivity.this)
                        .size(DensityUtil.dp2px(S2iHelpActivity.this, 1.0f))
                        .colorResId(R.color.s2ibg)
                        .build());
        List<S2iHelpListData> data = new ArrayList<>();
        // Entries appear in this fixed order (1, 2, 3, 4), and the video entry always comes last.
        if (Constants.hasShootingMode1()) {
            data.add(new S2iHelpListData(1, getString(R.string.s2i_help_macro_info)));
        }
        if (Constants.hasShootingMode7()) {
            data.add(new S2iHelpListData(2, getString(R.string.s2i_help_s2i_qr_info)));
        }
        if (Constants.hasShootingMode9()) {
            data.add(new S2iHelpListData(3, getString(R.string.s2i_help_seal_info)));
        }
        if (Constants.hasShootingMode2()) {
            data.add(new S2iHelpListData(4, getString(R.string.s2i_help_lupe_info)));
        }
        if (!TextUtils.isEmpty(GlobInfo.getHelpVideoUrl(this))) {
            data.add(new S2iHelpListData(0, getString(R.string.s2i_help_video)));
        }
        // With no mode enabled and no video URL, the list still shows the macro entry.
        if (data.size() == 0){
            data.add(new S2iHelpListData(1, getString(R.string.s2i_help_macro_info)));
        }
        Adapters.HelpListAdapter helpListAdapter = new Adapters.HelpListAdapter();
        helpListAdapter.addAll(data);
        helpListAdapter.setOnItemClickListener(this);
        rvHelpList.setAdapter(helpListAdapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_help_web_view);
        init();
    }

    @Override
    public void onClick(@NonNull BaseQuickAdapter<S2iHelpListData, ?> baseQuickAdapter, @NonNull View view, int i) {
        try {
            S2iHelpListData s2iHelpListData = baseQuickAdapter.getItem(i);
            Intent intent = new Intent();
            // For example, with only modes 7 and 9 enabled the list holds indices 2 and 3. Tapping
            // the second row sends "3", which opens the seal page.
            if (s2iHelpListData.getIndex() == 0) {
                intent.setClass(this, S2iHelpVideoWebActivity.class);
            } else {
                intent.setClass(this, S2iHelpDetailActivity.class);
                intent.putExtra("help", String.valueOf(s2iHelpListData.getIndex()));
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
