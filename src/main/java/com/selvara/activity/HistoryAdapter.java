/*
 * Backs a ListView of scan history entries. Each row shows a thumbnail decoded from the entry's
 * image path, the entry date, and a pass or fail badge chosen by the entry's result code. Row
 * checkboxes write into a position-keyed map, which callers read through isChecked together with
 * getHistoryItem to act on the selected entries. The thumbnail array and the checked map are sized
 * from the list when the adapter is constructed.
 */
package com.selvara.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter {
    public static class HistoryViewHolder {
        ImageView thumbnailView;
        CheckBox deleteCheckBox;
        TextView signView;
        TextView titleView;
        TextView infoView;
        TextView epicGroupView;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<S2iShowHistoryDto> historyList;
    /**
     * Holds one slot per history entry, sized in the constructor; getView overwrites a slot each
     * time its row is bound.
     */
    private Bitmap[] thumbnails = null;

    /*
     * checked state of each list item's checkbox, keyed by position.
     * 列表每一项复选框的选中状态，以位置为键
     * */
    private Map checkedStates = null;

    /**
     * A null list makes list.size() throw. The catch prints the exception and leaves the thumbnail
     * array and context unset.
     */
    public HistoryAdapter(Context context, List list) {
        try {
            this.inflater = LayoutInflater.from(context);
            checkedStates = new HashMap();
            historyList = list;

            thumbnails = new Bitmap[list.size()];
            this.context = context;
            initCheckedStates();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public List getHistoryList() {
        return historyList;
    }

    /**
     * Marks every position unchecked, so the map size equals the list size at construction;
     * getView uses that size as its bound.
     */
    void initCheckedStates() {
        for (int i = 0; i < historyList.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    public int getCount() {
        return historyList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        HistoryViewHolder holder;

        // A fresh row is inflated and its child views are cached in a HistoryViewHolder stored as
        // the view's tag; a recycled convertView reuses that holder.
        if (convertView == null) {
            holder = new HistoryViewHolder();
            view = inflater.inflate(R.layout.s2i_vlist, new LinearLayout(context));
            holder.thumbnailView = view.findViewById(R.id.img);
            holder.titleView = view.findViewById(R.id.title);
            holder.infoView = view.findViewById(R.id.info);
            holder.signView = view.findViewById(R.id.iv_sign);
            holder.deleteCheckBox = view.findViewById(R.id.cb_deletehistory);
            holder.epicGroupView = view.findViewById(R.id.tv_history_epic_group);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // The thumbnail is decoded at 100 by 100 on every bind. A null result clears the image, so
        // a recycled row does not keep another entry's picture.
        thumbnails[position] = GlobInfo.getImageThumbnail(historyList.get(position).getPath(), 100, 100);
        if (thumbnails[position] != null) {
            holder.thumbnailView.setImageBitmap(thumbnails[position]);
        } else {
            holder.thumbnailView.setImageBitmap(null);
        }
        // Result code 2 is the pass case: owner name, a theme-coloured badge and the group label.
        // Any other code shows the failure badge with fixed text and hides the group label.
        if (historyList.get(position).getResultCode() == 2) {
            holder.infoView.setText(historyList.get(position).getBrandOwnerName());
            holder.signView.setBackgroundResource(R.drawable.s2i_shape_dialog_color);
            ((GradientDrawable) holder.signView.getBackground()).setColor(Color.parseColor(GlobInfo.getThemeColor(context)));
            holder.signView.setText(context.getString(R.string.s2i_icon_history_pass));
            holder.epicGroupView.setText(historyList.get(position).getEpicGroup());
            holder.epicGroupView.setVisibility(View.VISIBLE);
        } else {
            holder.signView.setBackgroundResource(R.drawable.s2i_shape_dialog_color);
            ((GradientDrawable) holder.signView.getBackground()).setColor(context.getResources().getColor(R.color.historyErrorBg, context.getTheme()));
            holder.signView.setText(context.getString(R.string.s2i_icon_history_fail));
            holder.infoView.setText("验证失败");
            holder.epicGroupView.setVisibility(View.GONE);
        }
        holder.titleView.setText(historyList.get(position).getDate());

        holder.deleteCheckBox.setOnCheckedChangeListener(null);

        // The new listener is installed before setChecked below, so restoring the stored state
        // fires it for this same position and only rewrites the value the map already holds.
        holder.deleteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                RLog.i("HISTORY", "CHECKBOX....add");

                checkedStates.put(position, true);
            } else {
                RLog.i("HISTORY", "CHECKBOX....REMOVE");

                checkedStates.put(position, false);
            }
        });

        // Positions beyond the map size, such as entries added to the list after construction,
        // leave the checkbox as the recycled row had it.
        if (checkedStates != null && checkedStates.size() > position) {
            Boolean isChecked = (Boolean) checkedStates.get(position);
            if(isChecked == null){
                isChecked = false;
            }
            holder.deleteCheckBox.setChecked(isChecked);
        }

        return view;
    }

    public boolean isChecked(int position) {
        return checkedStates != null && Boolean.TRUE.equals(checkedStates.get(position));
    }

    public S2iShowHistoryDto getHistoryItem(int position) {
        return historyList.get(position);
    }
}
