package com.selvara.s2idetect;

/**
 * Verdict and measurements of the image check. detectState is a SlaviDetectState.DetectState
 * ordinal; callers add 1000 (forced upload) and 2000 (90 upload) to it.
 */
public class SlaviDetectResult {
    public int detectState;
    public int sharpness;
    public int brightness;
    /** 0: the check ran on the luma channel. */
    public int detected_color_channel;
    /** Box of the code in output-buffer coordinates. */
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    /** Mean edge strength across columns (x1) and rows (x2) over the noise of the light parts. */
    public float mseq_x1_snr;
    public float mseq_x2_snr;
    /** Mean edge strength across columns (x1) and rows (x2). */
    public float mseq_x1_intensitive;
    public float mseq_x2_intensitive;
}
