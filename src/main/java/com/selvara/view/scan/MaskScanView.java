package com.selvara.view.scan;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Overlay of the loupe modes, whose focus box is a shaped mask (MaskView) of one of the MaskTypes.
 */
public class MaskScanView extends BaseScanView {

    /**
     * Shapes of the loupe mask bitmaps.
     */
    public enum MaskType {
        STAR, HEXAGON, FLOWER, CIRCLE, BARCODE
    }

    public MaskScanView(Context context) {
        this(context, null);
    }

    public MaskScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
