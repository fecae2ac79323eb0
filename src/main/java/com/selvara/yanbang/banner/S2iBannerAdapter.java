/*
 * Supplies the pages of a banner view from a list of BannerData. onCreateHolder builds each page
 * in code: a frame holding a full-size image, with a caption pinned to its bottom edge. It keeps
 * the two child views in the holder, so onBindView only copies an item's image resource and
 * caption into them when a page is reused.
 */
package com.selvara.yanbang.banner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Banner pages of the main screen: the image fills the page and the caption sits at its bottom.
 */
public class S2iBannerAdapter extends BannerAdapter<BannerData, S2iBannerAdapter.BannerViewHolder> {

    /**
     * Keeps direct references to the two child views, so binding needs no view lookups.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView textView;

        BannerViewHolder(FrameLayout page, ImageView imageView, TextView textView) {
            super(page);
            this.imageView = imageView;
            this.textView = textView;
        }
    }

    public S2iBannerAdapter(List<BannerData> datas) {
        super(datas);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        // ViewPager2 requires pages that fill the pager.
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(parent.getContext());
        // CENTER_CROP fills the whole page and cuts off whatever overflows, instead of leaving
        // empty bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = new TextView(parent.getContext());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels. At density 2.0 this is 24 px, and the bottom padding doubles
        // it to 48 px, which lifts the caption further above the page edge.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding * 2);
        // Added after the image, so the caption is drawn on top of it: full width, wrapped height,
        // bottom gravity.
        page.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new BannerViewHolder(page, imageView, textView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerData data, int position, int size) {
        // Only the resource and the caption change per item; layout and colours were fixed once
        // when the holder was created.
        holder.imageView.setImageResource(data.getImageRes());
        holder.textView.setText(data.getText());
    }
}
