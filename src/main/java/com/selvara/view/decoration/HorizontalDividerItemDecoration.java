/*
 * Reserves space under each item in getItemOffsets and paints the divider into that space in
 * onDraw, sizing both from the same paint's stroke width. The Builder gathers either providers or
 * fixed values, and the constructor wraps fixed colour, size and margins into providers, so the
 * rest of the code only asks the providers. hasDivider decides per adapter position which items
 * get a divider.
 */
package com.selvara.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal divider under each item of a vertical RecyclerView (not under the last one unless
 * showLastDivider is set). The divider's paint and margins can be fixed or given per position.
 * With a paint provider, the paint's stroke width is the divider height.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Asked per position when offsets are computed and when drawing; returning null gives that
     * item no space and no divider.
     */
    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    /**
     * Margins in px, taken inward from the RecyclerView's left and right padding.
     */
    public interface MarginProvider {
        int dividerLeftMargin(int position, RecyclerView parent);

        int dividerRightMargin(int position, RecyclerView parent);
    }

    private final PaintProvider paintProvider;
    private final MarginProvider marginProvider;
    private final boolean showLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        this.showLastDivider = builder.showLastDivider;
        if (builder.paintProvider != null) {
            this.paintProvider = builder.paintProvider;
        } else {
            // One Paint shared by every position, with the size as its stroke width.
            final Paint paint = new Paint();
            paint.setColor(builder.color);
            paint.setStrokeWidth(builder.size);
            this.paintProvider = (position, parent) -> paint;
        }
        if (builder.marginProvider != null) {
            this.marginProvider = builder.marginProvider;
        } else {
            final int left = builder.leftMargin;
            final int right = builder.rightMargin;
            this.marginProvider = new MarginProvider() {
                @Override
                public int dividerLeftMargin(int position, RecyclerView parent) {
                    return left;
                }

                @Override
                public int dividerRightMargin(int position, RecyclerView parent) {
                    return right;
                }
            };
        }
    }

    /**
     * A view without an adapter position gets none. With 5 items and showLastDivider unset,
     * positions 0 to 3 get a divider and 4 does not; without an adapter the count is 0, so only
     * showLastDivider gives one.
     */
    private boolean hasDivider(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION) return false;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        return showLastDivider || position < count - 1;
    }

    private int dividerSize(int position, RecyclerView parent) {
        Paint paint = paintProvider.dividerPaint(position, parent);
        // Stroke width is rounded and clamped at zero: 1.5 gives 2 px, a negative width gives 0.
        return paint == null ? 0 : Math.max(0, Math.round(paint.getStrokeWidth()));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent)) {
            // Only a bottom offset, so the next item is placed that many px lower and the gap
            // holds the divider.
            outRect.set(0, 0, 0, dividerSize(position, parent));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) continue;
            Paint paint = paintProvider.dividerPaint(position, parent);
            if (paint == null) continue;
            // Same rounding as dividerSize, so the drawn band is exactly as high as the reserved
            // space.
            int size = Math.max(0, Math.round(paint.getStrokeWidth()));
            if (size == 0) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin and follows translationY, so the divider
            // moves with item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int left = parent.getPaddingLeft() + marginProvider.dividerLeftMargin(position, parent);
            // With a 1080 px wide parent, no padding and 16 px margins, the divider runs from 16
            // to 1064.
            int right = parent.getWidth() - parent.getPaddingRight() - marginProvider.dividerRightMargin(position, parent);
            Paint.Style style = paint.getStyle();
            // FILL is forced so drawRect fills the band, and the previous style is put back
            // because a provided paint may be used elsewhere.
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(left, top, right, top + size, paint);
            paint.setStyle(style);
        }
    }

    public static class Builder {
        private final Context context;
        private PaintProvider paintProvider;
        private MarginProvider marginProvider;
        /**
         * Defaults: light gray, 2 px high, no margins, no divider under the last item.
         */
        private int color = Color.LTGRAY;
        private int size = 2;
        private int leftMargin;
        private int rightMargin;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder paintProvider(PaintProvider provider) {
            this.paintProvider = provider;
            return this;
        }

        public Builder marginProvider(MarginProvider provider) {
            this.marginProvider = provider;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder colorResId(int colorResId) {
            // Resolves the colour resource with the builder's context.
            return color(ContextCompat.getColor(context, colorResId));
        }

        /**
         * Divider height in px.
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        /**
         * Same left and right margin in px.
         */
        public Builder margin(int margin) {
            this.leftMargin = margin;
            this.rightMargin = margin;
            return this;
        }

        public Builder showLastDivider() {
            this.showLastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
