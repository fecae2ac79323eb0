/*
 * Shows one help page chosen by the "help" string extra. That extra picks both the title and the
 * layout that the ViewStub inflates. "1" to "4" map to macro, QR, seal and lupe, and a missing or
 * unknown value falls back to macro.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.view.ViewStub;

import com.S2i.s2i.R;

/**
 * 帮助-详情
 */
public class S2iHelpDetailActivity extends AbsBaseActivity {

    private void init(){
        enableBackBtn();
        // Works only after setContentView in onCreate, since the stub is looked up in that layout.
        ViewStub viewStub = findViewById(R.id.vs_scan_mode_help);
        String index = getIntent().getStringExtra("help");
        if (index!=null && index.equals("1")){
            setCustomTitle(getString(R.string.s2i_help_macro_info));
            viewStub.setLayoutResource(R.layout.item_s2i_help_detail_macro);
        }else if(index !=null && index.equals("2")){
            setCustomTitle(getString(R.string.s2i_help_s2i_qr_info));
            viewStub.setLayoutResource(R.layout.item_s2i_help_detail_s2i_qr);
        }else if(index !=null && index.equals("3")){
            setCustomTitle(getString(R.string.s2i_help_seal_info));
            viewStub.setLayoutResource(R.layout.item_s2i_help_detail_seal);
        }else if(index !=null && index.equals("4")){
            setCustomTitle(getString(R.string.s2i_help_lupe_info));
            viewStub.setLayoutResource(R.layout.item_s2i_help_detail_lupe);
        }else{
            setCustomTitle(getString(R.string.s2i_help_macro_info));
            viewStub.setLayoutResource(R.layout.item_s2i_help_detail_macro);
        }
        // setLayoutResource must be called before inflate. A ViewStub replaces itself when
        // inflated, so this can run only once per stub.
        viewStub.inflate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_help_detail);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
