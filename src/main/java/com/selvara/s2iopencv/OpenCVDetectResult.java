package com.selvara.s2iopencv;

/**
 * What the image check found, in output-buffer coordinates.
 */
public class OpenCVDetectResult {
    /** Box of the code. */
    public int x;
    public int y;
    public int width;
    public int height;
    /** 1 when a code was found and its size is inside the size window. */
    public int valid_size;
    /** 24 cells of the focus box (4 columns from the right, 6 rows each); 1 = no code content there. */
    public int[] detect_block_values;
    /** Factor the zoom should be multiplied by so that the code reaches auto_zoom of the box. */
    public float rescale_factor;
    public int is_90_upload;
    /** 1 when a code is in the picture. */
    public int change_camera_zoom_state;
    /** 0-100: how close the frame is to passing every check. */
    public int score;
    /** Dominant angle of the code's edges, -45..45 degrees. */
    public float rotate_degree;
}
