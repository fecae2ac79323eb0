package com.selvara.s2idetect;

/**
 * Crop and output geometry of the image check, built by Constants.buildSlaviDetectParam(rect).
 * crop_center_x/y are frame coordinates (column, row); -1 means the frame centre.
 */
public class SlaviDetectParam {
    public int image_rotate;
    public int crop_center_x;
    public int crop_center_y;
    public int crop_width;
    public int crop_height;
    public int resize_width;
    public int resize_height;
    public int border_size;
    public int offset_y;
    public int detect_center;
    /** Minimum black/white distance (p95 - p5) for a code to count as present. */
    public int min_dist_bw;
    public int min_sharpness;
    public int min_mseq_intensitive;
    public float min_mseq_snr;
    public int min_brightness;
    public int max_brightness;
    public float min_rescale_factor;
    public float max_rescale_factor;
    public float rescale_factor;
    /** 1: the output is stretched to the full 0-255 range. */
    public int improve_histogram;
    public int thumbnail;
    public int detect_rotate;
    /** 1: the output is inverted. */
    public int invert_image;
    public int color_channel;
    /** 1: only whether a code is present is checked (state EXIST). */
    public int no_detect;
    public int no_mseq;
    public int code_type;
}
