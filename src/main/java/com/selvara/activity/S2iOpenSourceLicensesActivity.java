/*
 * Reads the openResourceLicenses.json asset with Gson into OpenSourcesLicense entries and lists
 * each name in black and its license text in the theme color. Tapping a row opens
 * S2iWebViewActivity on that entry's link. onCreate sets the layout, finds the list, fills the
 * adapter and only then adds the item click listener. The licenses field is shared by the adapter
 * and the click listener, which both index it by position.
 */
package com.selvara.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.Gson;
import com.selvara.bean.OpenSourcesLicense;
import com.selvara.util.GlobInfo;
import com.selvara.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class S2iOpenSourceLicensesActivity extends AbsBaseActivity implements View.OnClickListener {
    private TextView nameView;
    private TextView licenseView;
    ListView licenseList;

    /**
     * Starts empty and is replaced by setupAdapter. Entries are cast to OpenSourcesLicense
     * wherever they are read.
     */
    private List licenses = new ArrayList<>();

    private void init(){
        enableBackBtn();
        licenseList = findViewById(R.id.openSourceLicenses);
        setCustomTitle(getString(R.string.s2i_open_licenses));
    }

    /**
     * If the asset can't be opened or read, toLoadResource stays empty and the method returns an
     * empty list, so the screen shows no rows.
     */
    private List loadLicenses(){
        String toLoadResource = "";
        try {
            InputStream loadAsset = getAssets().open("openResourceLicenses.json");
            toLoadResource =  StreamUtil.inputStreamToString(loadAsset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(toLoadResource.equals("")){
            return new ArrayList();
        }else{
            Gson gson = new Gson();
            OpenSourcesLicense[] licenses = gson.fromJson(toLoadResource, OpenSourcesLicense[].class);
            // Arrays.asList gives a fixed-size list backed by the parsed array.
            return Arrays.asList(licenses);
        }

    }
    private void setupAdapter(){
        licenses = loadLicenses();
        // getItem returns null and getItemId returns 0, so the row data is only used in getView.
        // The click listener reads licenses directly.
        BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return licenses.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater inflater = getLayoutInflater();
            // Reuses a recycled row when one is given. When inflating, a throwaway LinearLayout
            // parent lets the row's layout params resolve without attaching it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.s2i_open_sources_liscense_item,
                        new LinearLayout(getBaseContext()), false);
            }
            int color = Color.parseColor(GlobInfo.getThemeColor(S2iOpenSourceLicensesActivity.this));
            // nameView and licenseView are activity fields that each getView call overwrites, so
            // they only point at the last row that was bound.
            nameView = convertView.findViewById(R.id.openLicensesName);
            nameView.setText(((OpenSourcesLicense)licenses.get(i)).getName());
            nameView.setTextColor(Color.BLACK);
            licenseView = convertView.findViewById(R.id.openLicense);
            licenseView.setText(((OpenSourcesLicense)licenses.get(i)).getLicense());
            licenseView.setTextColor(color);
            return convertView;
        }
    };
        licenseList.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2i_open_source_licenses_view);
        init();
        setupAdapter();
        licenseList.setOnItemClickListener((adapterView, view, i, l) -> openLicenseWebView(((OpenSourcesLicense)licenses.get(i)).getName(),((OpenSourcesLicense)licenses.get(i)).getLink()));
    }
    /**
     * Passes the title, URL and a "usetitle" flag of "yes" as string extras to S2iWebViewActivity.
     */
    protected void openLicenseWebView(String name,String url) {
        Intent intent = new Intent(S2iOpenSourceLicensesActivity.this, S2iWebViewActivity.class);
        intent.putExtra("webSiteTitle", name);
        intent.putExtra("webSiteUrl",url);
        intent.putExtra("usetitle","yes");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }
}
