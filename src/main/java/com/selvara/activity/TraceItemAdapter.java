/*
 * Binds a mixed list of decode result rows in a RecyclerView. getItemViewType maps each row's Java
 * class to a view type, and onCreateViewHolder inflates that type's layout. onBindViewHolder casts
 * the row back by class and fills the layout, using the row's item type only for colours, arrows
 * and padding. Images go through showImage, which handles resource, network and base64 sources.
 * Network images are downloaded on a new thread with the shared OkHttp client and posted back
 * through mainHandler, and the view's tag drops a result when the row was rebound meanwhile.
 */
package com.selvara.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.S2i.s2i.R;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.selvara.adapterData.trace.TraceItemBaseData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemFailureData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.okhttp.base.OkHttpUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;

import java.io.InputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Rows of the decode result screens. The row layout follows the row's class; the item type only
 * styles it (warnings red, rows that lead further with an arrow).
 */
public class TraceItemAdapter extends BaseQuickAdapter<TraceItemBaseData, QuickViewHolder> {

    private static final String TAG = TraceItemAdapter.class.getSimpleName();
    /**
     * These view type numbers belong to this adapter alone and are separate from the TYPE_ values
     * of TraceItemBaseData.
     */
    private static final int VIEW_IMAGE = 1;
    private static final int VIEW_TITLE = 2;
    private static final int VIEW_DESCRIPTION = 3;
    private static final int VIEW_INFO = 4;
    private static final int VIEW_FAILURE = 5;
    private static final int VIEW_HISTORY = 6;
    private static final int VIEW_BLOCKCHAIN = 7;

    /**
     * Brings the results of background downloads back to the main thread, where views may be
     * touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getItemViewType(int position, @NonNull List<? extends TraceItemBaseData> list) {
        // The class alone decides the layout, so setItemType changes only a row's styling; any
        // class not matched below, including TraceItemDescriptionData, gets the description
        // layout.
        TraceItemBaseData item = list.get(position);
        if (item instanceof TraceItemImageData) {
            return VIEW_IMAGE;
        } else if (item instanceof TraceItemTitleData) {
            return VIEW_TITLE;
        } else if (item instanceof TraceItemInfoData) {
            return VIEW_INFO;
        } else if (item instanceof TraceItemFailureData) {
            return VIEW_FAILURE;
        } else if (item instanceof TraceItemHistoryData) {
            return VIEW_HISTORY;
        } else if (item instanceof TraceItemBlockChainData) {
            return VIEW_BLOCKCHAIN;
        }
        return VIEW_DESCRIPTION;
    }

    @NonNull
    @Override
    protected QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        // Each case must match the type from getItemViewType, because onBindViewHolder looks up
        // the view ids of that layout.
        switch (viewType) {
            case VIEW_IMAGE:
                return new QuickViewHolder(R.layout.item_s2i_trace_image, parent);
            case VIEW_TITLE:
                return new QuickViewHolder(R.layout.item_s2i_trace_title, parent);
            case VIEW_INFO:
                return new QuickViewHolder(R.layout.item_s2i_trace_info, parent);
            case VIEW_FAILURE:
                return new QuickViewHolder(R.layout.item_s2i_trace_failure, parent);
            case VIEW_HISTORY:
                return new QuickViewHolder(R.layout.item_s2i_trace_history, parent);
            case VIEW_BLOCKCHAIN:
                return new QuickViewHolder(R.layout.item_s2i_trace_blockchain, parent);
            default:
                return new QuickViewHolder(R.layout.item_s2i_trace_description, parent);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable TraceItemBaseData item) {
        if (item == null) {
            return;
        }
        if (item instanceof TraceItemImageData) {
            List<String> images = ((TraceItemImageData) item).getImages();
            // At most the first two images are shown, and a missing one hides its view.
            showImage(holder.getView(R.id.iv_trace_image_main), images != null && images.size() > 0 ? images.get(0) : null);
            showImage(holder.getView(R.id.iv_trace_image_second), images != null && images.size() > 1 ? images.get(1) : null);
        } else if (item instanceof TraceItemTitleData) {
            TraceItemTitleData title = (TraceItemTitleData) item;
            holder.setText(R.id.tv_trace_title, title.getTitle());
            // A drawableId of 0 means no icon: the image is set only when present, and setGone
            // hides the view otherwise, so a recycled icon does not show.
            if (title.getDrawableId() != 0) {
                holder.setImageResource(R.id.iv_trace_title_icon, title.getDrawableId());
            }
            holder.setGone(R.id.iv_trace_title_icon, title.getDrawableId() == 0);
        } else if (item instanceof TraceItemInfoData) {
            TraceItemInfoData info = (TraceItemInfoData) item;
            holder.setText(R.id.tv_trace_info_key, info.getKey());
            // A null value is bound as empty text.
            holder.setText(R.id.tv_trace_info_value, info.getValue() == null ? "" : info.getValue());
            int type = info.getItemType();
            // Only address rows and the review-image button show the arrow.
            boolean leadsFurther = type == TraceItemBaseData.TYPE_ADDRESS_INFO || type == TraceItemBaseData.TYPE_REVIEW_DECODE_IMAGE_BUTTON;
            holder.setGone(R.id.iv_trace_info_arrow, !leadsFurther);
            if (type == TraceItemBaseData.TYPE_REVIEW_DECODE_IMAGE_BUTTON) {
                holder.setTextColor(R.id.tv_trace_info_key, Color.parseColor(GlobInfo.getThemeColor(getContext())));
            }
            View row = holder.itemView;
            // The bottom padding is derived from the top padding, so repeated binds do not make it
            // grow: with a top padding of 8 px, a section-closing row gets 16 px and other rows
            // get 8 px.
            int bottom = info.isAddBottomPadding() ? row.getPaddingTop() * 2 : row.getPaddingTop();
            row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), bottom);
        } else if (item instanceof TraceItemFailureData) {
            TraceItemFailureData failure = (TraceItemFailureData) item;
            // The upload is base64 and the compare image a URI; showImage tells them apart by
            // prefix.
            showImage(holder.getView(R.id.iv_trace_failure_upload), failure.getBase64String());
            showImage(holder.getView(R.id.iv_trace_failure_compare), failure.getCompareImage());
        } else if (item instanceof TraceItemHistoryData) {
            TraceItemHistoryData history = (TraceItemHistoryData) item;
            // The scan count fills the format argument of s2i_scan_count.
            holder.setText(R.id.tv_trace_history_count, getContext().getString(R.string.s2i_scan_count, history.getScanCount()));
            holder.setText(R.id.tv_trace_history_first, history.getFirstScanTime());
        } else if (item instanceof TraceItemBlockChainData) {
            TraceItemBlockChainData blockChain = (TraceItemBlockChainData) item;
            holder.setText(R.id.tv_trace_blockchain_title, blockChain.getTitle());
            holder.setText(R.id.tv_trace_blockchain_hash, blockChain.getTxHash() == null ? "" : blockChain.getTxHash());
            // A colour of 0 leaves the layout's background in place.
            if (blockChain.getBackgroundColor() != 0) {
                holder.itemView.setBackgroundColor(blockChain.getBackgroundColor());
            }
        } else if (item instanceof TraceItemDescriptionData) {
            holder.setText(R.id.tv_trace_description, ((TraceItemDescriptionData) item).getContent());
            int type = item.getItemType();
            // Flee, warning and alert rows are red, and all other description rows dark grey.
            boolean alert = type == TraceItemBaseData.TYPE_FLEE_IDENTIFY || type == TraceItemBaseData.TYPE_WARNING
                    || type == TraceItemBaseData.TYPE_ALERT;
            holder.setTextColor(R.id.tv_trace_description, alert ? Color.RED : Color.DKGRAY);
        }
    }

    /**
     * Shows an image given as "res://package/id", as an http(s) URL (fetched off the main thread)
     * or as base64; hides the view when there is none.
     */
    private void showImage(ImageView view, String image) {
        // The view is tagged with the requested image before any branch, so a late download can
        // check that it is still wanted. Tagging even an empty request makes any pending download
        // drop its result.
        view.setTag(image);
        if (TextUtils.isEmpty(image)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (image.startsWith("res://")) {
            try {
                view.setImageResource(Integer.parseInt(image.substring(image.lastIndexOf('/') + 1)));
            } catch (NumberFormatException e) {
                view.setVisibility(View.GONE);
            }
        } else if (image.startsWith("http://") || image.startsWith("https://")) {
            // Clears the recycled drawable so the old image does not show while the new one loads.
            view.setImageDrawable(null);
            // Each bind of a URL starts its own thread, and results that arrive stale are dropped
            // by the tag check.
            new Thread(() -> {
                Bitmap bitmap = download(image);
                mainHandler.post(() -> {
                    // The row may have been bound to another image meanwhile.
                    if (bitmap != null && image.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            }).start();
        } else {
            // Anything else is decoded as base64 by ImageUtil, and a null bitmap hides the view.
            Bitmap bitmap = ImageUtil.stringToBitmap(image);
            if (bitmap == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Blocking fetch that must run off the main thread. It returns null for an HTTP error, a
     * missing body, an I/O failure or data BitmapFactory cannot decode, and it logs exceptions.
     */
    private static Bitmap download(String url) {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and the inner block closes the body stream, on
        // every path.
        try (Response response = OkHttpUtil.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            RLog.e(TAG, "image " + url + ": " + e.getMessage());
            return null;
        }
    }
}
