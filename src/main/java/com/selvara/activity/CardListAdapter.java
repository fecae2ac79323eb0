/*
 * Feeds a RecyclerView with name-card rows. The first entry of the card list is drawn as a header
 * with an avatar and names, and every later entry as a title/detail row with an optional image
 * button. Taps on that button go to the listener set through setButtonClickListener, together with
 * the row's adapter position.
 */
package com.selvara.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.selvara.adapterData.NameCardData;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter {

    public interface ButtonClickListener {
        void onClick(View v, int position);
    }

    private Context context;
    private List<NameCardData> cards;
    private ButtonClickListener buttonClickListener;

    public CardListAdapter(Context context, List<NameCardData> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Position 0 maps to type 0 (the header) and all other positions to type 1. onBindViewHolder
     * casts the holder using the same index test, so the two must agree.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_s2i_name_card_head, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_s2i_name_card, parent, false));
    }

    /**
     * The index comes from getBindingAdapterPosition and is captured by the click lambda, so a tap
     * reports the position the row had when it was bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = holder.getBindingAdapterPosition();
        NameCardData cardData = cards.get(index);
        if (index == 0) {
            HeadViewHolder head = (HeadViewHolder) holder;
            head.avatarView.setImageURI(cardData.getHeadImageUrl());
            head.nameView.setText(cardData.getName());
            head.englishNameView.setText(cardData.getEnglishName());
        } else {
            ItemViewHolder item = (ItemViewHolder) holder;
            item.titleView.setText(cardData.getTitle());
            item.detailView.setText(cardData.getDetail());
            // A button image id of 0 means the row has no button, so the ImageButton is hidden;
            // any non-zero id is shown as a drawable resource.
            int image = cardData.getButtonImage();
            if (image == 0) {
                item.buttonView.setVisibility(View.GONE);
            } else {
                item.buttonView.setVisibility(View.VISIBLE);
                item.buttonView.setImageResource(cardData.getButtonImage());
                // The listener is called without a null check, so setButtonClickListener must run
                // before any row with a button can be tapped.
                item.buttonView.setOnClickListener(v ->
                        buttonClickListener.onClick(v, index)
                );
            }
        }
    }

    /**
     * A null card list shows as an empty list instead of failing.
     */
    @Override
    public int getItemCount() {
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    static class HeadViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        TextView nameView;
        TextView englishNameView;

        HeadViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_card_avatar);
            nameView = itemView.findViewById(R.id.tv_card_name);
            englishNameView = itemView.findViewById(R.id.tv_card_english_name);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView detailView;
        ImageButton buttonView;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_card_title);
            detailView = itemView.findViewById(R.id.tv_card_detail);
            buttonView = itemView.findViewById(R.id.iv_card_button);
        }
    }
}
