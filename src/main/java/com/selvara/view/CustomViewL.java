package com.selvara.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;

/**
 * The scan-mode strip under the preview: one tab per mode title, laid out in a row so that the
 * current tab is centred. Child positions (getLeft/getRight) are in this view's coordinates, so a
 * tap's x can be matched against them. scrollLeft moves to later tabs, scrollRight to earlier ones.
 */
public class CustomViewL extends ViewGroup {
    private int currentItem = 0;

    public CustomViewL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the tabs with one per title.
     */
    public void addIndicator(String[] titles) {
        removeAllViews();
        int pad = DensityUtil.dp2px(getContext(), 12);
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setCurrentItem(Math.min(currentItem, Math.max(0, titles.length - 1)));
    }

    public void setCurrentItem(int index) {
        if (getChildCount() == 0) {
            currentItem = 0;
            return;
        }
        currentItem = Math.max(0, Math.min(index, getChildCount() - 1));
        int selected;
        try {
            selected = Color.parseColor(GlobInfo.getFrameLocalGreen(getContext()));
        } catch (Exception e) {
            selected = Color.WHITE;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentItem ? selected : Color.LTGRAY);
            }
        }
        requestLayout();
    }

    public void scrollLeft(int steps) {
        setCurrentItem(currentItem + steps);
    }

    public void scrollRight(int steps) {
        setCurrentItem(currentItem - steps);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(unspecified, unspecified);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) return;
        // Start x so that the current tab's centre sits at the middle of this view.
        int offset = 0;
        for (int i = 0; i < currentItem; i++) {
            offset += getChildAt(i).getMeasuredWidth();
        }
        offset += getChildAt(currentItem).getMeasuredWidth() / 2;
        int x = (r - l) / 2 - offset;
        int height = b - t;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int top = (height - h) / 2;
            child.layout(x, top, x + w, top + h);
            x += w;
        }
    }
}
