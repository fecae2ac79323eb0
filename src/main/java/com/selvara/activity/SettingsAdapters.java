/*
 * Holds the two list adapters of the settings screens. ServerUrlAdapter backs a ListView: getView
 * fetches or reuses a row holder through ViewHolder.get, then passes the holder, the item and its
 * position to the subclass's convert, so a subclass only fills in views. PermissionSettingAdapter
 * backs a RecyclerView through BaseQuickAdapter and inflates one row layout. On each bind it asks
 * the system whether the row's permission is granted, and colours the state text with the theme
 * colour when granted or grey when not.
 */
package com.selvara.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.selvara.adapterData.S2iPermissionSettingData;
import com.selvara.bean.ViewHolder;
import com.selvara.util.GlobInfo;

import java.util.List;

/**
 * List adapters of the settings screens: the server URL list (ListView) and the permission list
 * (RecyclerView).
 */
public class SettingsAdapters {

    /**
     * ListView adapter over one row layout; the screen fills each row in convert.
     */
    public abstract static class ServerUrlAdapter extends BaseAdapter {
        protected Context context;
        /**
         * Raw, unchecked list of rows; a null list counts as zero rows in getCount.
         */
        protected List dataList;
        protected int layoutId;

        public ServerUrlAdapter(Context context, List dataList, int layoutId) {
            this.context = context;
            this.dataList = dataList;
            this.layoutId = layoutId;
        }

        /**
         * Called from getView for every row shown. A recycled holder still carries the views'
         * earlier values, so an implementation must set every view it uses.
         */
        public abstract void convert(ViewHolder holder, Object item, int position);

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView's holder when ListView recycles a row, otherwise inflates
            // layoutId; the holder's row view is what ListView receives.
            ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
            convert(holder, getItem(position), position);
            return holder.getConvertView();
        }
    }

    /**
     * Rows of the permission settings: name, explanation and whether the permission is granted.
     */
    public static class PermissionSettingAdapter extends BaseQuickAdapter<S2iPermissionSettingData, QuickViewHolder> {

        @NonNull
        @Override
        protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            return new QuickViewHolder(R.layout.item_s2i_permission_setting, parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable S2iPermissionSettingData item) {
            // A null item is skipped, leaving whatever texts the recycled row already shows.
            if (item == null) {
                return;
            }
            holder.setText(R.id.tv_permission_name, item.getPermissionName());
            holder.setText(R.id.tv_permission_explanation, item.getPermissionExplanation());
            // Read on every bind, so a change made in the system settings shows on return.
            boolean granted = ContextCompat.checkSelfPermission(getContext(), item.getPermission()) == PackageManager.PERMISSION_GRANTED;
            holder.setText(R.id.tv_permission_state, granted ? R.string.s2i_permission_state_granted : R.string.s2i_permission_state_denied);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // getThemeColor must return a colour string such as "#RRGGBB".
            holder.setTextColor(R.id.tv_permission_state, granted ? Color.parseColor(GlobInfo.getThemeColor(getContext())) : Color.GRAY);
        }
    }
}
