/*
 * Binds the scan history rows of one code, each showing its 1-based position over a total, the
 * scan time and the province and city. ScanHistoryAdapter takes the total from setTotalCount, and
 * TraceRecordText builds the time and place texts used by the trace rows.
 */
package com.selvara.activity;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.selvara.okhttp.trace.model.TraceNumberRecord;

/**
 * Adapters of the trace screens.
 */
public class TraceAdapters {

    /**
     * Scan records of one code: number of the scan out of the total, time and place.
     */
    public static class ScanHistoryAdapter extends BaseQuickAdapter<TraceNumberRecord, QuickViewHolder> {
        /**
         * Total scans reported for the code; it stays 0 until setTotalCount is called, and then
         * the list size is shown instead.
         */
        private int totalCount;

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
            // Rebinds every row present so that each index label picks up the new total.
            notifyItemRangeChanged(0, getItems().size());
        }

        @NonNull
        @Override
        protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            return new QuickViewHolder(R.layout.item_s2i_scan_history, parent);
        }

        @Override
        protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable TraceNumberRecord item) {
            if (item == null) {
                return;
            }
            // Never shows a total below the number of rows: with totalCount 3 and 5 items, the
            // last row reads "5/5".
            int total = Math.max(totalCount, getItems().size());
            holder.setText(R.id.tv_scan_history_index, (position + 1) + "/" + total);
            holder.setText(R.id.tv_scan_history_time, TraceRecordText.time(item.getCreateTime()));
            holder.setText(R.id.tv_scan_history_address, TraceRecordText.address(item.getProvince(), item.getCity()));
        }
    }

    /**
     * Texts shared by the trace rows.
     */
    static class TraceRecordText {
        /**
         * "yyyy-MM-dd HH:mm:ss" of a timestamp, without the fraction; "" for none.
         */
        static String time(java.sql.Timestamp time) {
            if (time == null) {
                return "";
            }
            String text = time.toString();
            // Timestamp.toString ends in a fraction after a dot, so cutting at the last dot drops
            // it: a string ending in ":05.0" ends in ":05".
            int dot = text.lastIndexOf('.');
            return dot > 0 ? text.substring(0, dot) : text;
        }

        static String address(String province, String city) {
            // Either part may be null, and both null give ""; no separator is put between province
            // and city.
            StringBuilder builder = new StringBuilder();
            if (province != null) {
                builder.append(province);
            }
            // Municipalities come with the same province and city.
            if (city != null && !city.equals(province)) {
                builder.append(city);
            }
            return builder.toString();
        }
    }
}
