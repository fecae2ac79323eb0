package com.selvara.s2iopencv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState.DetectState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The on-device image check, in plain Java. A frame is either a raw camera frame (any image type
 * but 8: NV21 layout, the first width*height bytes are luma, width passed as the row step) or an
 * encoded picture (type 8, JPEG/PNG, its byte length passed in place of the width).
 * The crop is resampled into the caller's buffer and measured there: brightness, whether a code
 * is present (textured blocks), its box, size ratio, shape, washed-out share, sharpness (variance
 * of the Laplacian at no more than frame resolution) and rotation. The same frame always gives the
 * same answer. Encoders write PNG as "data:image/png;base64,...".
 */
public class OpenCVUtils {
    private static final int SATURATED = 250;
    private static final float MAX_ROTATE_DEGREE = 10f;
    private static final float MAX_ASPECT = 2f;
    private static final int BLOCK_COLS = 4;
    private static final int BLOCK_ROWS = 6;

    /** One channel of a frame; reads outside clamp to the edge. */
    private abstract static class Plane {
        final int w, h;

        Plane(int w, int h) {
            this.w = w;
            this.h = h;
        }

        abstract int at(int x, int y);

        int get(int x, int y) {
            return at(Math.max(0, Math.min(w - 1, x)), Math.max(0, Math.min(h - 1, y)));
        }
    }

    /** Luma and colour planes of a frame. */
    private static class Frame {
        int w, h;
        Plane luma;
        Plane[] rgb;
    }

    private static int clamp255(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) Math.round(v);
    }

    private static Frame readFrame(byte[] data, long dataLen, int height, int imageType) {
        if (data == null) {
            return null;
        }
        Frame f = new Frame();
        if (imageType == 8) {
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, (int) Math.min(dataLen, data.length));
            if (bmp == null) {
                return null;
            }
            final int w = bmp.getWidth(), h = bmp.getHeight();
            final int[] px = new int[w * h];
            bmp.getPixels(px, 0, w, 0, 0, w, h);
            f.w = w;
            f.h = h;
            f.rgb = new Plane[3];
            for (int c = 0; c < 3; c++) {
                final int shift = 16 - 8 * c;
                f.rgb[c] = new Plane(w, h) {
                    int at(int x, int y) {
                        return (px[y * w + x] >> shift) & 0xff;
                    }
                };
            }
            f.luma = new Plane(w, h) {
                int at(int x, int y) {
                    int p = px[y * w + x];
                    return (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8;
                }
            };
            return f;
        }
        final int w = (int) dataLen, h = height;
        if (w <= 0 || h <= 0 || (long) w * h > data.length) {
            return null;
        }
        f.w = w;
        f.h = h;
        f.luma = new Plane(w, h) {
            int at(int x, int y) {
                return data[y * w + x] & 0xff;
            }
        };
        final int cStride = 2 * ((w + 1) / 2);
        final boolean chroma = data.length >= w * h + cStride * ((h + 1) / 2);
        f.rgb = new Plane[3];
        for (int c = 0; c < 3; c++) {
            final int channel = c;
            f.rgb[c] = new Plane(w, h) {
                int at(int x, int y) {
                    int lum = data[y * w + x] & 0xff;
                    if (!chroma) {
                        return lum;
                    }
                    // NV21: interleaved V,U at half resolution after the luma plane
                    int i = w * h + (y / 2) * cStride + (x / 2) * 2;
                    int v = (data[i] & 0xff) - 128, u = (data[i + 1] & 0xff) - 128;
                    if (channel == 0) {
                        return clamp255(lum + 1.402 * v);
                    }
                    return channel == 1 ? clamp255(lum - 0.344 * u - 0.714 * v) : clamp255(lum + 1.772 * u);
                }
            };
        }
        return f;
    }

    /** Resamples the window (x0, y0, cw, ch) to ow x oh: box average when shrinking, bilinear when enlarging. */
    private static int[] render(Plane p, double x0, double y0, double cw, double ch, int ow, int oh) {
        int[] out = new int[ow * oh];
        double sx = cw / ow, sy = ch / oh;
        for (int oy = 0; oy < oh; oy++) {
            for (int ox = 0; ox < ow; ox++) {
                int v;
                if (sx >= 1 && sy >= 1) {
                    int xs = (int) (x0 + ox * sx), xe = Math.max(xs + 1, (int) (x0 + (ox + 1) * sx));
                    int ys = (int) (y0 + oy * sy), ye = Math.max(ys + 1, (int) (y0 + (oy + 1) * sy));
                    long sum = 0;
                    for (int y = ys; y < ye; y++) {
                        for (int x = xs; x < xe; x++) {
                            sum += p.get(x, y);
                        }
                    }
                    v = (int) (sum / ((long) (xe - xs) * (ye - ys)));
                } else {
                    double fx = x0 + (ox + 0.5) * sx - 0.5, fy = y0 + (oy + 0.5) * sy - 0.5;
                    int ix = (int) Math.floor(fx), iy = (int) Math.floor(fy);
                    double ax = fx - ix, ay = fy - iy;
                    v = clamp255((p.get(ix, iy) * (1 - ax) + p.get(ix + 1, iy) * ax) * (1 - ay)
                            + (p.get(ix, iy + 1) * (1 - ax) + p.get(ix + 1, iy + 1) * ax) * ay);
                }
                out[oy * ow + ox] = v;
            }
        }
        return out;
    }

    /** Turns a w x h image 90 degrees clockwise; the result is h wide and w high. */
    private static int[] rotate(int[] src, int w, int h) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[x * h + (h - 1 - y)] = src[y * w + x];
            }
        }
        return out;
    }

    /** The window rendered to ow x oh, turned clockwise first when rotate is set. */
    private static int[] view(Plane p, double[] win, int ow, int oh, boolean rotate) {
        if (!rotate) {
            return render(p, win[0], win[1], win[2], win[3], ow, oh);
        }
        return rotate(render(p, win[0], win[1], win[2], win[3], oh, ow), oh, ow);
    }

    /** The crop window {x0, y0, width, height} in frame coordinates, kept inside the frame. */
    private static double[] cropWindow(SlaviDetectParam sp, int w, int h) {
        double cw = sp.crop_width > 0 ? Math.min(sp.crop_width, w) : w;
        double ch = sp.crop_height > 0 ? Math.min(sp.crop_height, h) : h;
        double cx = sp.crop_center_x >= 0 ? sp.crop_center_x : w / 2.0;
        double cy = (sp.crop_center_y >= 0 ? sp.crop_center_y : h / 2.0) + sp.offset_y;
        return new double[]{Math.max(0, Math.min(w - cw, cx - cw / 2)), Math.max(0, Math.min(h - ch, cy - ch / 2)), cw, ch};
    }

    private static int pick(int first, int second, int def) {
        return first > 0 ? first : second > 0 ? second : def;
    }

    /**
     * Crops and resizes the frame into outImage (resize_width x resize_height of sp, gray or RGB,
     * doubled per side on success when double_pixel is set), measures it and sets the state.
     * Returns -1 when the frame cannot be read or the buffer is too small, else 0.
     */
    public int s2iOpencvSlaviDetect(byte[] data, long dataLen, int height, int imageType, SlaviDetectParam sp,
                                    SlaviDetectResult result, OpenCVDetectParam op, OpenCVDetectResult ocv,
                                    byte[] outImage, String extra) {
        Frame f = readFrame(data, dataLen, height, imageType);
        if (f == null) {
            return -1;
        }
        double[] win = cropWindow(sp, f.w, f.h);
        boolean rot = sp.image_rotate == 1;
        int rw = sp.resize_width > 0 ? sp.resize_width : (int) win[2];
        int rh = sp.resize_height > 0 ? sp.resize_height : (int) win[3];
        int[] g = view(f.luma, win, rw, rh, rot);

        // brightness and contrast
        int[] hist = new int[256];
        long sum = 0;
        for (int v : g) {
            hist[v]++;
            sum += v;
        }
        double mean = sum / (double) g.length;
        int p5 = percentile(hist, g.length, 0.05), p95 = percentile(hist, g.length, 0.95);
        int contrast = p95 - p5;
        result.brightness = (int) Math.round(mean);
        result.detected_color_channel = 0;

        // a code shows as textured blocks; lone blocks are noise
        int bs = Math.max(4, Math.min(rw, rh) / 40), bx = rw / bs, by = rh / bs;
        boolean[] textured = new boolean[bx * by];
        double minStd = Math.max(8, contrast / 10.0);
        for (int j = 0; j < by; j++) {
            for (int i = 0; i < bx; i++) {
                long s = 0, s2 = 0;
                for (int y = j * bs; y < (j + 1) * bs; y++) {
                    for (int x = i * bs; x < (i + 1) * bs; x++) {
                        int v = g[y * rw + x];
                        s += v;
                        s2 += (long) v * v;
                    }
                }
                double n = bs * bs, m = s / n;
                textured[j * bx + i] = Math.sqrt(Math.max(0, s2 / n - m * m)) > minStd;
            }
        }
        int kept = 0, l = rw, t = rh, r = 0, b = 0;
        for (int j = 0; j < by; j++) {
            for (int i = 0; i < bx; i++) {
                if (!textured[j * bx + i] || !hasTexturedNeighbour(textured, bx, by, i, j)) {
                    continue;
                }
                kept++;
                l = Math.min(l, i * bs);
                t = Math.min(t, j * bs);
                r = Math.max(r, (i + 1) * bs);
                b = Math.max(b, (j + 1) * bs);
            }
        }
        boolean found = kept >= 4 && contrast >= pick(sp.min_dist_bw, 0, 24);

        int minBright = pick(op == null ? 0 : op.min_brightness, sp.min_brightness, 30);
        int maxBright = pick(op == null ? 0 : op.max_brightness, sp.max_brightness, 240);
        int minSharp = pick(op == null ? 0 : op.min_sharpness, sp.min_sharpness, 200);
        int maxRefl = pick(op == null ? 0 : op.max_reflection, 0, 50);
        float minRatio = op != null && op.min_size_ratio > 0 ? op.min_size_ratio : 0.8f;
        float maxRatio = op != null && op.max_size_ratio > 0 ? op.max_size_ratio : 1.5f;
        int border = pick(op == null ? 0 : op.border_size, sp.border_size, 0);
        if (2 * border >= Math.min(rw, rh)) {
            border = 0;
        }

        ocv.change_camera_zoom_state = found ? 1 : 0;
        ocv.valid_size = 0;
        ocv.is_90_upload = 0;
        ocv.score = 0;
        ocv.rotate_degree = 0;
        ocv.rescale_factor = 1;
        ocv.detect_block_values = null;
        ocv.x = ocv.y = ocv.width = ocv.height = 0;
        result.x1 = result.y1 = result.x2 = result.y2 = 0;
        result.sharpness = 0;
        result.mseq_x1_snr = result.mseq_x2_snr = result.mseq_x1_intensitive = result.mseq_x2_intensitive = 0;

        DetectState state;
        if (mean < minBright) {
            state = DetectState.ENUM_DETECT_S2I_TOO_DARK;
        } else if (mean > maxBright) {
            state = DetectState.ENUM_DETECT_S2I_TOO_BRIGHT;
        } else if (!found) {
            state = DetectState.ENUM_OCV_DETECT_STATE_NOEXIST;
        } else {
            int bw = r - l, bh = b - t;
            ocv.x = l;
            ocv.y = t;
            ocv.width = bw;
            ocv.height = bh;
            result.x1 = l;
            result.y1 = t;
            result.x2 = r;
            result.y2 = b;
            double ratio = Math.max(bw, bh) / (double) (Math.min(rw, rh) - 2 * border);
            double aspect = Math.max(bw, bh) / (double) Math.min(bw, bh);
            // a code running over two opposite edges of the crop is larger than the crop can show
            boolean cut = (l == 0 && r >= bx * bs) || (t == 0 && b >= by * bs);
            boolean tooBig = cut || ratio > maxRatio;
            ocv.valid_size = !tooBig && ratio >= minRatio ? 1 : 0;
            float autoZoom = op != null ? op.auto_zoom : 0;
            ocv.rescale_factor = autoZoom > 0 ? (float) (autoZoom / ratio) : 1f;
            int reflection = washedOutPercent(g, rw, l, t, bw, bh);
            result.sharpness = sharpness(f.luma, win, rw, rh, rot, l, t, r, b);
            measureEdges(g, rw, l, t, r, b, (p5 + p95) / 2, result, ocv);
            ocv.detect_block_values = blocks(g, rw, rh, border);
            boolean checkRotate = (op != null && op.detect_rotate == 1) || sp.detect_rotate == 1;
            boolean checkSize = op != null && op.validate_size_ratio == 1;

            double score = Math.min(1, MAX_ASPECT / aspect);
            if (checkSize) {
                score = Math.min(score, cut ? 0.5 : ratio < minRatio ? ratio / minRatio : ratio > maxRatio ? maxRatio / ratio : 1);
            }
            score = Math.min(score, reflection > maxRefl ? maxRefl / (double) reflection : 1);
            score = Math.min(score, result.sharpness < minSharp ? result.sharpness / (double) minSharp : 1);
            if (checkRotate) {
                score = Math.min(score, Math.abs(ocv.rotate_degree) > MAX_ROTATE_DEGREE ? MAX_ROTATE_DEGREE / Math.abs(ocv.rotate_degree) : 1);
            }
            ocv.score = (int) Math.floor(score * 100);

            if (sp.no_detect == 1) {
                state = DetectState.ENUM_OCV_DETECT_STATE_EXIST;
            } else if (aspect > MAX_ASPECT) {
                state = DetectState.ENUM_DETECT_INVALID_CODE;
            } else if (checkSize && tooBig) {
                state = DetectState.ENUM_DETECT_SIZE_TOO_BIG;
            } else if (checkSize && ratio < minRatio) {
                state = DetectState.ENUM_DETECT_SIZE_TOO_SMALL;
            } else if (reflection > maxRefl) {
                state = DetectState.ENUM_DETECT_REFLECTION;
            } else if (result.sharpness < minSharp) {
                state = DetectState.ENUM_DETECT_UNSHARP;
            } else if (checkRotate && Math.abs(ocv.rotate_degree) > MAX_ROTATE_DEGREE) {
                state = DetectState.ENUM_DETECT_ROTATE;
            } else if (op != null && op.is_auto_zoomed == 0 && autoZoom > 0 && ocv.valid_size == 0
                    && Math.abs(1 - ocv.rescale_factor) > op.rescale_factor) {
                state = DetectState.ENUM_DETECT_S2I_SUCCESS_TO_RESIZE;
            } else {
                state = DetectState.ENUM_DETECT_S2I_SUCCESS;
            }
            if (op != null && op.is_allow_90_upload == 1 && state != DetectState.ENUM_DETECT_S2I_SUCCESS && ocv.score >= 90) {
                ocv.is_90_upload = 1;
            }
        }
        result.detectState = state.ordinal();

        // the output buffer
        boolean ok = state == DetectState.ENUM_DETECT_S2I_SUCCESS || ocv.is_90_upload == 1;
        int scale = op != null && op.double_pixel == 1 && ok ? 2 : 1;
        int ow = rw * scale, oh = rh * scale;
        boolean color = op != null && op.image_color == 1;
        if (outImage == null || outImage.length < ow * oh * (color ? 3 : 1)) {
            return -1;
        }
        if (color) {
            for (int c = 0; c < 3; c++) {
                int[] ch = view(f.rgb[c], win, ow, oh, rot);
                for (int i = 0; i < ch.length; i++) {
                    outImage[i * 3 + c] = (byte) ch[i];
                }
            }
        } else {
            int[] out = scale == 1 ? g : view(f.luma, win, ow, oh, rot);
            boolean stretch = sp.improve_histogram == 1 && contrast > 0;
            for (int i = 0; i < out.length; i++) {
                int v = stretch ? clamp255((out[i] - p5) * 255.0 / contrast) : out[i];
                outImage[i] = (byte) (sp.invert_image == 1 ? 255 - v : v);
            }
        }
        return 0;
    }

    /**
     * The same check on the crop; the caller reads only change_camera_zoom_state (1 when a code is
     * in the picture).
     */
    public int opencvCameraStateCheck(byte[] data, long dataLen, int height, int imageType, SlaviDetectParam sp,
                                      SlaviDetectResult result, OpenCVDetectParam op, OpenCVDetectResult ocv,
                                      byte[] outImage, String extra) {
        return s2iOpencvSlaviDetect(data, dataLen, height, imageType, sp, result, op, ocv, outImage, extra);
    }

    private static int percentile(int[] hist, int n, double q) {
        int target = (int) (n * q), acc = 0;
        for (int v = 0; v < 256; v++) {
            acc += hist[v];
            if (acc > target) {
                return v;
            }
        }
        return 255;
    }

    private static boolean hasTexturedNeighbour(boolean[] tex, int bx, int by, int i, int j) {
        for (int dj = -1; dj <= 1; dj++) {
            for (int di = -1; di <= 1; di++) {
                int x = i + di, y = j + dj;
                if ((di != 0 || dj != 0) && x >= 0 && y >= 0 && x < bx && y < by && tex[y * bx + x]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Percent of the 8 x 8 cells of the box in which every pixel is saturated. */
    private static int washedOutPercent(int[] g, int rw, int l, int t, int bw, int bh) {
        int[] min = new int[64];
        boolean[] seen = new boolean[64];
        java.util.Arrays.fill(min, 255);
        for (int y = t; y < t + bh; y++) {
            for (int x = l; x < l + bw; x++) {
                int c = ((y - t) * 8 / bh) * 8 + (x - l) * 8 / bw;
                seen[c] = true;
                min[c] = Math.min(min[c], g[y * rw + x]);
            }
        }
        int cells = 0, washed = 0;
        for (int c = 0; c < 64; c++) {
            if (seen[c]) {
                cells++;
                if (min[c] >= SATURATED) {
                    washed++;
                }
            }
        }
        return Math.round(100f * washed / cells);
    }

    /**
     * Variance of the 4-neighbour Laplacian over the code box, measured at frame resolution, or at
     * output resolution when the crop was shrunk (so enlarging never softens the measure).
     */
    private static int sharpness(Plane luma, double[] win, int rw, int rh, boolean rot, int l, int t, int r, int b) {
        int uw = rot ? rh : rw, uh = rot ? rw : rh;
        // box in the unrotated render, then in the frame
        double ul = rot ? t : l, ut = rot ? rw - r : t, ur = rot ? b : r, ub = rot ? rw - l : b;
        double kx = win[2] / uw, ky = win[3] / uh;
        double fx = win[0] + ul * kx, fy = win[1] + ut * ky, fw = (ur - ul) * kx, fh = (ub - ut) * ky;
        double s = Math.min(1, 1 / Math.max(kx, ky));
        int w = Math.max(3, (int) Math.round(fw * s)), h = Math.max(3, (int) Math.round(fh * s));
        int[] p = render(luma, fx, fy, fw, fh, w, h);
        double sum = 0, sum2 = 0;
        int n = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                double lap = 4 * p[i] - p[i - 1] - p[i + 1] - p[i - w] - p[i + w];
                sum += lap;
                sum2 += lap * lap;
                n++;
            }
        }
        double m = sum / n;
        return (int) Math.round(sum2 / n - m * m);
    }

    /** Edge strength per axis, its ratio to the noise of the light pixels, and the dominant edge angle. */
    private static void measureEdges(int[] g, int rw, int l, int t, int r, int b, int mid,
                                     SlaviDetectResult result, OpenCVDetectResult ocv) {
        double sx = 0, sy = 0, c4 = 0, s4 = 0, ls = 0, ls2 = 0;
        int n = 0, nl = 0;
        for (int y = Math.max(1, t); y < Math.min(b, g.length / rw - 1); y++) {
            for (int x = Math.max(1, l); x < Math.min(r, rw - 1); x++) {
                int i = y * rw + x;
                int gx = g[i + 1] - g[i - 1], gy = g[i + rw] - g[i - rw];
                sx += Math.abs(gx);
                sy += Math.abs(gy);
                // edge direction taken four times (period 90 degrees), weighted by strength: (gx + i gy)^4 / |g|^3
                double mag = Math.sqrt(gx * gx + gy * gy), d = (double) gx * gx - gy * gy;
                if (mag > 0) {
                    c4 += (d * d - 4.0 * gx * gx * gy * gy) / (mag * mag * mag);
                    s4 += 4.0 * gx * gy * d / (mag * mag * mag);
                }
                n++;
                if (g[i] >= mid) {
                    ls += g[i];
                    ls2 += (double) g[i] * g[i];
                    nl++;
                }
            }
        }
        if (n == 0) {
            return;
        }
        double noise = nl == 0 ? 0 : Math.sqrt(Math.max(0, ls2 / nl - (ls / nl) * (ls / nl)));
        result.mseq_x1_intensitive = (float) (sx / n);
        result.mseq_x2_intensitive = (float) (sy / n);
        result.mseq_x1_snr = (float) (sx / n / (noise + 1));
        result.mseq_x2_snr = (float) (sy / n / (noise + 1));
        ocv.rotate_degree = (float) Math.toDegrees(Math.atan2(s4, c4) / 4);
    }

    /**
     * Cells of the focus box (the output without its border), 4 columns by 6 rows, listed column by
     * column from the right, top to bottom: 1 where the cell holds hardly any edges (less than a
     * quarter of the box average), so no code content is seen there.
     */
    private static int[] blocks(int[] g, int rw, int rh, int border) {
        int iw = rw - 2 * border, ih = rh - 2 * border;
        double[] energy = new double[BLOCK_COLS * BLOCK_ROWS];
        int[] count = new int[energy.length];
        double total = 0;
        for (int y = Math.max(1, border); y < Math.min(rh - 1, border + ih); y++) {
            for (int x = Math.max(1, border); x < Math.min(rw - 1, border + iw); x++) {
                int i = y * rw + x;
                double e = Math.abs(g[i + 1] - g[i - 1]) + Math.abs(g[i + rw] - g[i - rw]);
                int col = (x - border) * BLOCK_COLS / iw, row = (y - border) * BLOCK_ROWS / ih;
                int cell = (BLOCK_COLS - 1 - col) * BLOCK_ROWS + row;
                energy[cell] += e;
                count[cell]++;
                total += e;
            }
        }
        int n = 0;
        for (int c : count) {
            n += c;
        }
        int[] flags = new int[energy.length];
        for (int c = 0; c < flags.length; c++) {
            flags[c] = count[c] > 0 && energy[c] / count[c] < 0.25 * total / Math.max(1, n) ? 1 : 0;
        }
        return flags;
    }

    /**
     * The crop for the focus box, in portrait coordinates of a landscape frame h high and w wide
     * (so the rect lives in h x w). The preview's height shows the frame's width; the focus box
     * becomes the inner part of the output picture and picBorder of picWidth is added around it.
     */
    public Rect getCropArea(int h, int w, int previewHeight, int focusBoxWidth, int picBorder, int picWidth, Rect out) {
        if (out == null) {
            out = new Rect();
        }
        double scale = previewHeight > 0 ? w / (double) previewHeight : 1;
        double inner = focusBoxWidth * scale;
        double side = picWidth > 2 * picBorder ? inner * picWidth / (picWidth - 2 * picBorder) : inner + 2 * picBorder;
        int s = (int) Math.round(Math.min(side, Math.min(h, w)));
        out.left = (h - s) / 2;
        out.top = (w - s) / 2;
        out.right = out.left + s;
        out.bottom = out.top + s;
        return out;
    }

    /**
     * Maps a rect of the output picture to the view: the inner part (without border) covers the
     * focus box, centred on the screen width and preview height (onScreen), else relative to the box.
     */
    public Rect getShapeRect(Rect raw, OpenCVDetectParam p, int focusBoxWidth, int screenWidth, int previewHeight, boolean onScreen) {
        if (p == null || p.resize_width <= 0 || p.resize_height <= 0) {
            return new Rect(raw.left, raw.top, raw.right, raw.bottom);
        }
        int border = 2 * p.border_size < Math.min(p.resize_width, p.resize_height) ? p.border_size : 0;
        float s = focusBoxWidth / (float) (p.resize_width - 2 * border);
        float cx = onScreen ? screenWidth / 2f : focusBoxWidth / 2f, cy = onScreen ? previewHeight / 2f : focusBoxWidth / 2f;
        float hw = p.resize_width / 2f, hh = p.resize_height / 2f;
        return new Rect(Math.round(cx + (raw.left - hw) * s), Math.round(cy + (raw.top - hh) * s),
                Math.round(cx + (raw.right - hw) * s), Math.round(cy + (raw.bottom - hh) * s));
    }

    /**
     * Focus-box state for a detect state: 0 nothing usable (no code, too dark, too bright), 3 a
     * passing code (mask hidden), 4 a code that is only present, 1 a code that failed a check
     * (shown by its score).
     */
    public int getFocusBoxState(int detectState) {
        if (detectState == DetectState.ENUM_OCV_DETECT_STATE_NOEXIST.ordinal()
                || detectState == DetectState.ENUM_DETECT_S2I_TOO_DARK.ordinal()
                || detectState == DetectState.ENUM_DETECT_S2I_TOO_BRIGHT.ordinal()) {
            return 0;
        }
        if (detectState == DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal()
                || detectState == DetectState.ENUM_DETECT_S2I_SUCCESS_TO_RESIZE.ordinal()) {
            return 3;
        }
        return detectState == DetectState.ENUM_OCV_DETECT_STATE_EXIST.ordinal() ? 4 : 1;
    }

    /** Mean luma of the centred part (percent of each side) of a frame. */
    public double checkBrightCustomPercent(byte[] nv21, int w, int h, float percent) {
        float k = Math.max(0.01f, Math.min(1f, percent));
        int cw = Math.max(1, Math.round(w * k)), ch = Math.max(1, Math.round(h * k));
        int x0 = (w - cw) / 2, y0 = (h - ch) / 2;
        long sum = 0;
        for (int y = y0; y < y0 + ch; y++) {
            for (int x = x0; x < x0 + cw; x++) {
                sum += nv21[y * w + x] & 0xff;
            }
        }
        return sum / (double) ((long) cw * ch);
    }

    /** The gray buffer (w x h) as a PNG data string. Quality and format do not apply to PNG. */
    public String convertImagePixelBase64(byte[] gray, int w, int h, int quality, int format) {
        return pngBase64(gray, w, h, 1);
    }

    /** The RGB buffer (w x h x 3) as a PNG data string. */
    public String convertColorImageToRgbBase64(byte[] rgb, int w, int h, int quality, int format) {
        return pngBase64(rgb, w, h, 3);
    }

    /**
     * A crop of the original frame as a gray PNG data string. The crop is given in portrait
     * coordinates (as getCropArea gives it): top/cropH run along the frame's width, left/cropW
     * back along its height; the picture is turned upright.
     */
    public String convertImageToBase64(byte[] frame, int strideOrLen, int h, int imageType, int top, int left,
                                       int cropH, int cropW, int quality) {
        Frame f = readFrame(frame, strideOrLen, h, imageType);
        if (f == null) {
            return null;
        }
        int x0 = Math.max(0, Math.min(f.w - 1, top)), y1 = Math.max(1, Math.min(f.h, f.h - left));
        int cw = Math.max(1, Math.min(cropH, f.w - x0)), ch = Math.max(1, Math.min(cropW, y1));
        int[] g = view(f.luma, new double[]{x0, y1 - ch, cw, ch}, ch, cw, true);
        byte[] px = new byte[g.length];
        for (int i = 0; i < g.length; i++) {
            px[i] = (byte) g[i];
        }
        return pngBase64(px, ch, cw, 1);
    }

    private static String pngBase64(byte[] px, int w, int h, int channels) {
        if (px == null || w <= 0 || h <= 0 || px.length < w * h * channels) {
            return null;
        }
        try {
            return "data:image/png;base64," + Base64.encodeToString(png(px, w, h, channels), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** PNG, 8 bit gray (1 channel) or RGB (3 channels), no row filter. */
    static byte[] png(byte[] px, int w, int h, int channels) throws IOException {
        int row = w * channels;
        byte[] raw = new byte[(row + 1) * h];
        for (int y = 0; y < h; y++) {
            System.arraycopy(px, y * row, raw, y * (row + 1) + 1, row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, (byte) (channels == 3 ? 2 : 0), 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
