/*
 * Turns each trace record into one row of item_s2i_trace_record, filling every view on each bind
 * and swapping a missing value for an empty string, so a recycled row never keeps text from an
 * earlier record.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.selvara.okhttp.trace.model.TraceNumberRecord;

/**
 * Trace records of one code: status, content, time and place; records written to the block chain
 * show the block chain tag (R.id.v_chain_background), which opens the block chain details.
 */
public class TraceRecordAdapter extends BaseQuickAdapter<TraceNumberRecord, QuickViewHolder> {

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same row layout.
        return new QuickViewHolder(R.layout.item_s2i_trace_record, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable TraceNumberRecord item) {
        // A null item leaves the holder untouched.
        if (item == null) {
            return;
        }
        // The status falls back to "" when either the status object or its name is null.
        holder.setText(R.id.tv_trace_record_status, item.getTraceNumberStatus() == null || item.getTraceNumberStatus().getName() == null
                ? "" : item.getTraceNumberStatus().getName());
        holder.setText(R.id.tv_trace_record_content, item.getContent() == null ? "" : item.getContent());
        // The content view is hidden when content is null or "", so an empty line takes no room.
        holder.setGone(R.id.tv_trace_record_content, TextUtils.isEmpty(item.getContent()));
        String time = item.getCreateTime() == null ? "" : item.getCreateTime().toString();
        // Cuts the time text at its last dot, e.g. "12:30:05.0" becomes "12:30:05". The index must
        // be above 0, so text with no dot, or with only a leading dot, stays whole.
        if (time.lastIndexOf('.') > 0) {
            time = time.substring(0, time.lastIndexOf('.'));
        }
        holder.setText(R.id.tv_trace_record_time, time);
        // The city is added only when it differs from the province: province "X" with city "X"
        // gives "X", and with city "Y" gives "XY".
        String address = (item.getProvince() == null ? "" : item.getProvince())
                + (item.getCity() == null || item.getCity().equals(item.getProvince()) ? "" : item.getCity());
        holder.setText(R.id.tv_trace_record_address, address);
        // The tag is hidden for a record with no block chain entry.
        holder.setGone(R.id.v_chain_background, item.getTraceNumberRecordBlockchain() == null);
    }
}
