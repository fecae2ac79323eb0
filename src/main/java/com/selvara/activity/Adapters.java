/*
 * Holds the help screens' list adapters as static nested classes, so each one can be created
 * without an Adapters instance.
 */
package com.selvara.activity;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.selvara.adapterData.S2iHelpListData;

/**
 * List adapters of the help screens.
 */
public class Adapters {

    /**
     * One row per help entry, showing its title.
     */
    public static class HelpListAdapter extends BaseQuickAdapter<S2iHelpListData, QuickViewHolder> {

        @NonNull
        @Override
        protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            // One row layout serves every view type.
            return new QuickViewHolder(R.layout.item_s2i_help_list, parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable S2iHelpListData item) {
            // A null item leaves the row as it was bound before.
            if (item != null) {
                // Only the title is shown; nothing else of the entry reaches the row.
                holder.setText(R.id.tv_help_title, item.getTitle());
            }
        }
    }
}
