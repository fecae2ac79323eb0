package com.selvara.s2iopencv;

/**
 * Thresholds and switches of the image check. Built by Constants.buildOpenCvDetectParam() from the
 * device config, or filled with defaults by the scan modes.
 */
public class OpenCVDetectParam {
    /** Minimum variance of the Laplacian over the code. */
    public int min_sharpness;
    /** Maximum share (percent) of washed-out cells in the code. */
    public int max_reflection;
    /** Mean brightness window (0-255). */
    public int min_brightness;
    public int max_brightness;
    /** Allowed code size relative to the focus box (the output without its border). */
    public float min_size_ratio;
    public float max_size_ratio;
    /** Code size the auto zoom aims at, relative to the focus box. */
    public float auto_zoom;
    /** Largest zoom change (as a fraction) that needs no resize of a code outside the size window. */
    public float rescale_factor;
    public int border_size;
    public int resize_width;
    public int resize_height;
    public float focus_length;
    public int is_auto_zoomed;
    /** 1: a successful frame is written at twice the resize size. */
    public int double_pixel;
    /** 1: the output buffer is RGB. */
    public int image_color;
    /** 1: a code outside the size window gives too big / too small. */
    public int validate_size_ratio;
    /** 1: a frame that scores 90 or more may be uploaded although it failed a check. */
    public int is_allow_90_upload;
    /** 1: a code turned by more than 10 degrees gives the rotate state. */
    public int detect_rotate;
    public int detect_block;
    public int camera_zoom_state;
    public int is_find_small_selvara;
    public int is_calculate_sharpness;
    public int detect_mseq;
    public int no_opencv;
    public int frame_width;
    public int qrcode_with_selvara;
    public int current_dpi;
    public float reduce_sharpness_ratio;
}
