/*
 * Draws the whole packet on its own canvas instead of using child views, and hit-tests taps
 * against the same rectangles. computeRects derives the packet and close rectangles from the
 * current size, and both onDraw and onTouchEvent call it first, so drawn areas and touch areas
 * match. A tap released on the close circle calls onClose, one elsewhere inside the packet calls
 * onOpenPacket, and touches outside do nothing but are still consumed.
 */
package com.selvara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.selvara.util.LanguageUtil;

/**
 * Lottery "red packet" shown over the result page: a red envelope with a gold "open" seal and a
 * close mark at its top right corner. Tapping the seal area opens the packet, tapping the close
 * mark closes it.
 */
public class RedPacketView extends FrameLayout {

    public interface OnChildClickListener {
        void onClose();

        void onOpenPacket();
    }

    private OnChildClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final RectF packetRect = new RectF();
    private final RectF closeRect = new RectF();

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts the dp figures below to px for measuring, layout and stroke widths.
        density = context.getResources().getDisplayMetrics().density;
        // FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed size the view asks for room for the packet and its close mark.
        int w = resolveSize(Math.round(300 * density), widthMeasureSpec);
        // resolveSize returns the spec size for EXACTLY, the smaller of 400 dp and the limit for
        // AT_MOST, and 400 dp for UNSPECIFIED; at density 3 under AT_MOST 1080 px the width
        // becomes min(900, 1080) = 900.
        int h = resolveSize(Math.round(400 * density), heightMeasureSpec);
        // Measures the children against the resolved size as an exact size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    private void computeRects() {
        // The packet is 70% of the view width, capped at 260 dp, and 1.3 times as tall: 1080 px at
        // density 3 gives min(756, 780) = 756 wide and 982.8 high, centred in the view.
        float w = Math.min(getWidth() * 0.7f, 260 * density);
        float h = w * 1.3f;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        packetRect.set(left, top, left + w, top + h);
        float close = 28 * density;
        // A 28 dp square centred on the packet's top-right corner, so three quarters of it lie
        // outside the packet.
        closeRect.set(packetRect.right - close / 2, packetRect.top - close / 2,
                packetRect.right + close / 2, packetRect.top + close / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeRects();
        // Dim the page behind the packet.
        canvas.drawColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xD8, 0x3A, 0x2F));
        canvas.drawRoundRect(packetRect, 12 * density, 12 * density, paint);
        // Flap line and the gold seal.
        paint.setColor(Color.rgb(0xB8, 0x2A, 0x22));
        canvas.drawRect(packetRect.left, packetRect.top + packetRect.height() * 0.35f,
                packetRect.right, packetRect.top + packetRect.height() * 0.38f, paint);
        float sealRadius = packetRect.width() * 0.18f;
        // The seal centre sits on the lower edge of the flap band, which spans 35% to 38% of the
        // packet height.
        float sealY = packetRect.top + packetRect.height() * 0.38f;
        paint.setColor(Color.rgb(0xF5, 0xC2, 0x42));
        canvas.drawCircle(packetRect.centerX(), sealY, sealRadius, paint);
        paint.setColor(Color.rgb(0x8A, 0x1C, 0x16));
        boolean chinese = LanguageUtil.isCurrentChinese();
        // Text size is the full seal radius for Chinese and 60% of it otherwise.
        paint.setTextSize(chinese ? sealRadius : sealRadius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding a third of the text size to the baseline roughly centres the text vertically on
        // the seal.
        canvas.drawText(chinese ? "开" : "Open", packetRect.centerX(), sealY + paint.getTextSize() / 3f, paint);
        // Close mark.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(closeRect.centerX(), closeRect.centerY(), closeRect.width() / 2f, paint);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        // Each arm of the cross reaches d, one fifth of the close width, from the centre in both
        // directions.
        float d = closeRect.width() / 5f;
        canvas.drawLine(closeRect.centerX() - d, closeRect.centerY() - d, closeRect.centerX() + d, closeRect.centerY() + d, paint);
        canvas.drawLine(closeRect.centerX() + d, closeRect.centerY() - d, closeRect.centerX() - d, closeRect.centerY() + d, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts, so a tap fires once, at release, where the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            computeRects();
            float x = event.getX();
            float y = event.getY();
            // Close is tested first, so its overlap with the packet's corner counts as close.
            if (closeRect.contains(x, y)) {
                if (listener != null) listener.onClose();
            } else if (packetRect.contains(x, y)) {
                if (listener != null) listener.onOpenPacket();
            }
        }
        // The packet covers the page, so every touch stops here.
        return true;
    }
}
