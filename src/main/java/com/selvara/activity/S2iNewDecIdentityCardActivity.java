package com.selvara.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.promeg.pinyinhelper.Pinyin;
import com.selvara.adapterData.NameCardData;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * ID card result: the decoded data holds the card's fields separated by commas, in the card's
 * order (name, sex, nation, birth date, address, ID number). The name heads the list like on the
 * name card; each further field is one row. A field written "title:value" keeps its own title.
 */
public class S2iNewDecIdentityCardActivity extends S2iDecodeBaseActivity {

    private static final int[] FIELD_TITLES = {
            R.string.s2i_id_card_name,
            R.string.s2i_id_card_sex,
            R.string.s2i_id_card_nation,
            R.string.s2i_id_card_birth,
            R.string.s2i_id_card_address,
            R.string.s2i_id_card_number
    };

    private RecyclerView recyclerView;

    @Override
    protected void initViews() {
        // The head row's avatar is a Fresco view.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.activity_s2i_name_card);
        setCustomTitle(getString(R.string.s2i_id_card));
        enableBackBtn();
        setBackButtonColor(Color.parseColor(GlobInfo.getTitleTextColor(this)));
        recyclerView = findViewById(R.id.rv_card_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .margin(DensityUtil.dp2px(this, 20.0F))
                .showLastDivider()
                .colorResId(R.color.line_divider)
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView.setAdapter(new CardListAdapter(this, buildFields()));
    }

    private List<NameCardData> buildFields() {
        List<NameCardData> fields = new ArrayList<>();
        String data = nanogrid() == null ? null : nanogrid().getData();
        if (TextUtils.isEmpty(data)) {
            return fields;
        }
        String[] values = data.split(",");
        for (int i = 0; i < values.length; i++) {
            String title = i < FIELD_TITLES.length ? getString(FIELD_TITLES[i]) : "";
            String value = values[i].trim();
            int colon = Math.max(value.indexOf(':'), value.indexOf('：'));
            if (colon > 0) {
                title = value.substring(0, colon).trim();
                value = value.substring(colon + 1).trim();
            }
            NameCardData field = new NameCardData();
            if (i == 0) {
                // The first row is the head row: avatar, name and its pinyin.
                setShowHeadImage(true);
                field.setHeadImageUrl(headImageUrl);
                field.setName(value);
                field.setEnglishName(Pinyin.toPinyin(value, ""));
            } else {
                field.setTitle(title);
                field.setDetail(value);
            }
            fields.add(field);
        }
        return fields;
    }
}
