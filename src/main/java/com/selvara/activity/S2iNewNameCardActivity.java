/*
 * Splits decoded nanogrid data on commas into name-card rows and shows them in a vertical
 * RecyclerView, with a button on phone and email rows that opens a dialer or mail app. initViews
 * sets up the title, back button and list. onCreate then runs loadNameCards, which needs the
 * recyclerView found there and attaches no adapter if it is null. Each row's meaning comes from
 * its field position. The nameCards list is shared by the adapter and the click handler, which
 * look rows up by position.
 */
package com.selvara.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.github.promeg.pinyinhelper.Pinyin;
import com.selvara.adapterData.NameCardData;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class S2iNewNameCardActivity extends S2iDecodeBaseActivity {

    /**
     * Rows in display order; the button listener reads it by adapter position, so it must match
     * what the adapter holds.
     */
    private List<NameCardData> nameCards;
    private RecyclerView recyclerView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_s2i_name_card);
        setCustomTitle(getString(R.string.s2i_security_card));
        enableBackBtn();
        setBackButtonColor(Color.parseColor(GlobInfo.getTitleTextColor(this)));

        recyclerView = findViewById(R.id.rv_card_list);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // The 20dp margin indents each divider, and showLastDivider also draws one under the
            // final row.
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                    .margin(DensityUtil.dp2px(this, 20.0F))
                    .showLastDivider()
                    .colorResId(R.color.line_divider)
                    .build());
        }
    }

    protected void loadNameCards(){
        // Called before decodeResponse is read below.
        super.initIntentData();
        nameCards = new ArrayList<>();
        // With no nanogrid or empty data the list stays empty, but the adapter is still attached
        // and shows no rows.
        if (decodeResponse.getNanogrid() != null) {
            String qrdata = decodeResponse.getNanogrid().getData();
            if (!TextUtils.isEmpty(qrdata)) {
                String[] detail = qrdata.split(",");
                for (int i = 0; i < detail.length; i++) {
                    NameCardData nameCard = new NameCardData();
                    // Fields map by index: 0 company, 1 name, 2 and 3 phone and email only when
                    // there are exactly four fields, 4 phone and 5 email. With six fields, indexes
                    // 2 and 3 still add rows, but without title or detail. Fields past index 5
                    // also add empty rows.
                    switch (i) {
                        case 0:
                            nameCard.setTitle(getString(R.string.s2i_company));
                            nameCard.setDetail(detail[i]);
                            break;
                        case 1:
                            // The name row is the one that carries the head image.
                            setShowHeadImage(true);
                            nameCard.setHeadImageUrl(headImageUrl);
                            nameCard.setName(detail[i]);
                            if(!TextUtils.isEmpty(nameCard.getName())){
                                // Pinyin.toPinyin turns Chinese characters in the name into
                                // pinyin, joined with no separator.
                                nameCard.setEnglishName(Pinyin.toPinyin(nameCard.getName(), ""));
                            }
                            // The name is added at index 1 and then swapped with the company row
                            // added at i = 0. For "Acme,Li,123,a@b" the list goes from [company]
                            // to [name, company], then phone and email are appended, giving 4
                            // rows.
                            nameCards.add(nameCard);
                            // the name card goes before the company entry
                            NameCardData tempName = nameCards.get(i - 1);
                            nameCards.set(i - 1, nameCard);
                            nameCards.set(i, tempName);
                            break;
                        case 2:
                            if (detail.length == 4) {
                                nameCard.setTitle(getString(R.string.s2i_tel));
                                nameCard.setDetail(detail[i]);
                                nameCard.setButtonImage(R.drawable.s2i_icon_card_phone);
                            }
                            break;
                        case 3:
                            if (detail.length == 4) {
                                nameCard.setTitle(getString(R.string.s2i_email));
                                nameCard.setDetail(detail[i]);
                                nameCard.setButtonImage(R.drawable.s2i_icon_card_email);
                            }
                            break;
                        case 4:
                            nameCard.setTitle(getString(R.string.s2i_tel));
                            nameCard.setDetail(detail[i]);
                            nameCard.setButtonImage(R.drawable.s2i_icon_card_phone);
                            break;
                        case 5:
                            nameCard.setTitle(getString(R.string.s2i_email));
                            nameCard.setDetail(detail[i]);
                            nameCard.setButtonImage(R.drawable.s2i_icon_card_email);
                            break;
                    }
                    // Adds the row only if this index has no entry yet. Case 1 has already added
                    // its row, so the size is 2 there and it is not added twice.
                    if (nameCards.size() <= i) {
                        nameCards.add(nameCard);
                    }
                }
            }
        }
        CardListAdapter adapter = new CardListAdapter(this, nameCards);
        // The action is chosen by the row's button icon: a phone icon opens the dialer with a tel:
        // URI, and an email icon opens SENDTO with a mailto: URI. Rows without a button image do
        // nothing.
        adapter.setButtonClickListener((view, position) -> {
            NameCardData cardData = nameCards.get(position);
            if (cardData.getButtonImage() == R.drawable.s2i_icon_card_phone) {
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + cardData.getDetail()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ToastUtil.showToast(R.string.s2i_no_phone_android);
                }
            } else if (cardData.getButtonImage() == R.drawable.s2i_icon_card_email) {
                Intent intent = null;
                try {
                    intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:" + cardData.getDetail()));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ToastUtil.showToast(R.string.s2i_no_mail_android);
                }
            }
        });
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the list is built after the base setup.
        loadNameCards();
    }
}
