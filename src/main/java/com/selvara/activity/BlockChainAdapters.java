/*
 * Holds two adapters as static nested classes. One binds a title and value pair to each data row.
 * The other binds a single company string to each header row.
 */
package com.selvara.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.selvara.adapterData.S2iBlockChainData;

/**
 * Adapters of the block chain screen: the rows (title and value) and the header naming the
 * company that identified the record.
 */
public class BlockChainAdapters {

    /**
     * Each item fills one row of item_s2i_blockchain_data.
     */
    public static class BlockChainDataAdapter extends BaseQuickAdapter<S2iBlockChainData, QuickViewHolder> {

        @NonNull
        @Override
        protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            return new QuickViewHolder(R.layout.item_s2i_blockchain_data, parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable S2iBlockChainData item) {
            // A null item leaves the recycled row's earlier title and value in place.
            if (item != null) {
                // Title and content are passed on as they are, with no fallback for null.
                holder.setText(R.id.tv_blockchain_title, item.getTitle());
                holder.setText(R.id.tv_blockchain_content, item.getContent());
            }
        }
    }

    /**
     * Its items are plain strings, each one the company name for a header.
     */
    public static class BlockChainHeaderAdapter extends BaseQuickAdapter<String, QuickViewHolder> {

        @NonNull
        @Override
        protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            // One header layout serves every view type.
            return new QuickViewHolder(R.layout.item_s2i_blockchain_header, parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable String company) {
            // Without a company the header only shows the block chain title of the layout.
            holder.setGone(R.id.tv_blockchain_company, TextUtils.isEmpty(company));
            // The text is set even when the view is hidden. Null becomes "", so a recycled header
            // never keeps an earlier company's name.
            holder.setText(R.id.tv_blockchain_company, company == null ? "" : company);
        }
    }
}
