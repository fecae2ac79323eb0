/*
 * Feeds synthetic NV21 camera frames to OpenCVUtils and checks the detection state it reports for
 * good and bad frames. frame() renders a ZXing QR code into the luma plane, centred, with optional
 * rotation, stretch, glare and blur, and fills the chroma bytes with neutral 128. param() and
 * slavi() build the thresholds and the crop size that detect() passes to s2iOpencvSlaviDetect,
 * together with a fresh result, a fresh OpenCV result and a new output buffer. Each test changes
 * one Spec field or one parameter from these defaults, then reads the state, score and flags left
 * in result and ocv, and decodes the encoded output back with ZXing.
 */
package com.selvara.s2iopencv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState.DetectState;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The image check on synthetic NV21 frames (1280 x 720) holding a QR code: each threshold branch,
 * the crop area and the encoders (the server side reads the PNG with ZXing).
 */
public class OpenCVUtilsTest {
    /**
     * The frame is 1280x720, the output is a 320 px square with a 40 px border, and the default
     * code side is 400 px.
     */
    private static final int W = 1280, H = 720, OUT = 320, BORDER = 40, BOX = 400;
    private static final String TEXT = "https://s2i.test/p/1001";
    private final OpenCVUtils cv = new OpenCVUtils();

    /** Frame options: code side in px, levels, blur radius, glare share, angle, horizontal stretch. */
    private static class Spec {
        /**
         * Defaults are a 400 px code with modules at 30 on a 220 background, no blur, glare or
         * rotation, and a horizontal stretch of 1.
         */
        int size = BOX, white = 220, black = 30, blur, background = 220;
        double glare, angle, stretch = 1;
    }

    private static byte[] frame(Spec s) throws Exception {
        // Margin 0 and requested size 0 give the bare module matrix, n cells per side, which the
        // render loop scales itself.
        BitMatrix m = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        int n = m.getWidth();
        int[] y = new int[W * H];
        double cos = Math.cos(Math.toRadians(-s.angle)), sin = Math.sin(Math.toRadians(-s.angle));
        for (int py = 0; py < H; py++) {
            for (int px = 0; px < W; px++) {
                // Offset of the pixel from the frame centre; dividing x by stretch widens the
                // drawn code horizontally by that factor.
                double dx = (px - W / 2.0) / s.stretch, dy = py - H / 2.0;
                // Rotating each pixel by -angle to find the code point under it draws the code
                // turned by +angle.
                double u = dx * cos - dy * sin, v = dx * sin + dy * cos;
                // Maps u in [-size/2, size/2) onto cells 0..n-1; e.g. with size 400 and n = 25, u
                // = -200 gives cell 0 and u = 0 gives floor(12.5) = 12.
                int mx = (int) Math.floor((u / s.size + 0.5) * n), my = (int) Math.floor((v / s.size + 0.5) * n);
                // size 0 puts no pixel inside the code, so the whole frame becomes background.
                boolean in = s.size > 0 && mx >= 0 && my >= 0 && mx < n && my < n;
                int val = in && m.get(mx, my) ? s.black : in ? s.white : s.background;
                // Glare is a centred square of side glare*size inside the code, set to full white.
                if (in && Math.abs(u) < s.glare * s.size / 2 && Math.abs(v) < s.glare * s.size / 2) {
                    val = 255;
                }
                y[py * W + px] = val;
            }
        }
        // Applies two box-blur passes of radius blur; blur 0 skips both.
        for (int pass = 0; pass < 2 && s.blur > 0; pass++) {
            y = boxBlur(y, s.blur);
        }
        // NV21 is the W*H luma plane followed by W*H/2 interleaved chroma bytes, and chroma 128
        // means no colour.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < W * H; i++) {
            nv21[i] = (byte) y[i];
        }
        return nv21;
    }

    /**
     * Separable box blur: a horizontal then a vertical mean over 2r+1 pixels, clamping indices at
     * the edges, with integer division rounding down.
     */
    private static int[] boxBlur(int[] src, int r) {
        int[] tmp = new int[src.length], out = new int[src.length];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int sum = 0;
                for (int k = -r; k <= r; k++) {
                    sum += src[y * W + Math.max(0, Math.min(W - 1, x + k))];
                }
                tmp[y * W + x] = sum / (2 * r + 1);
            }
        }
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int sum = 0;
                for (int k = -r; k <= r; k++) {
                    sum += tmp[Math.max(0, Math.min(H - 1, y + k)) * W + x];
                }
                out[y * W + x] = sum / (2 * r + 1);
            }
        }
        return out;
    }

    private OpenCVDetectParam param() {
        OpenCVDetectParam p = new OpenCVDetectParam();
        // The states in the tests are judged against these values: sharpness 200, brightness
        // 30..240, reflection 30 and size ratio 0.8..1.5.
        p.min_sharpness = 200;
        p.min_brightness = 30;
        p.max_brightness = 240;
        p.max_reflection = 30;
        p.min_size_ratio = 0.8f;
        p.max_size_ratio = 1.5f;
        p.rescale_factor = 0.01f;
        p.auto_zoom = 0.8f;
        p.border_size = BORDER;
        p.resize_width = OUT;
        p.resize_height = OUT;
        // is_auto_zoomed 1 is the default here; the last test sets it to 0 to get a zoom request
        // instead of plain success.
        p.is_auto_zoomed = 1;
        return p;
    }

    private SlaviDetectParam slavi() {
        // The crop size comes from the same getCropArea call the first test checks, 533 px square
        // for these values.
        Rect crop = cv.getCropArea(H, W, W, BOX, BORDER, OUT, new Rect());
        SlaviDetectParam sp = new SlaviDetectParam();
        sp.crop_center_x = -1;
        sp.crop_center_y = -1;
        sp.crop_width = crop.width();
        sp.crop_height = crop.height();
        sp.resize_width = OUT;
        sp.resize_height = OUT;
        return sp;
    }

    private SlaviDetectResult result;
    private OpenCVDetectResult ocv;
    private byte[] out;

    private int detect(Spec s, OpenCVDetectParam p) throws Exception {
        result = new SlaviDetectResult();
        ocv = new OpenCVDetectResult();
        // The buffer grows by 4 with double_pixel (twice each side) and by 3 with image_color;
        // with both set it holds 320*320*12 bytes.
        out = new byte[OUT * OUT * (p.double_pixel == 1 ? 4 : 1) * (p.image_color == 1 ? 3 : 1)];
        // The call itself must return 0; the outcome is in result.detectState, which is returned
        // as the enum ordinal.
        assertEquals(0, cv.s2iOpencvSlaviDetect(frame(s), W, H, 1, slavi(), result, p, ocv, out, ""));
        return result.detectState;
    }

    private static String decodeQr(String dataUrl) throws Exception {
        assertTrue(dataUrl.startsWith("data:image/png;base64,"));
        // Drops the data-URL prefix before the comma and decodes the base64 PNG.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(dataUrl.split(",")[1])));
        int[] argb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(img.getWidth(), img.getHeight(), argb);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void cropAreaIsTheCentredFocusBoxWithItsBorder() {
        // preview height 1280 shows the frame width: 400 px box, 320 px output with 40 px border
        Rect r = cv.getCropArea(H, W, W, BOX, BORDER, OUT, new Rect());
        // 400 px of box must fill the 240 px inside a 320 px output with 40 px borders, so the
        // crop is 400*320/240 = 533.3, i.e. 533; the frame height H is passed as the width, so the
        // left edge is (720-533)/2 = 93.
        assertEquals(533, r.width());
        assertEquals(533, r.height());
        assertEquals((H - 533) / 2, r.left);
        assertEquals((W - 533) / 2, r.top);
        // a box larger than the frame is held to the frame's short side; a preview twice as high halves it
        assertEquals(H, cv.getCropArea(H, W, W, 2000, BORDER, OUT, null).width());
        // A 2560 px preview shows the 400 px box as 200 frame pixels, and 200*320/240 = 266.7
        // rounds to 267.
        assertEquals(267, cv.getCropArea(H, W, 2 * W, BOX, BORDER, OUT, null).width());
    }

    @Test
    public void brightnessWindowAndEmptyFrame() throws Exception {
        Spec dark = new Spec();
        dark.white = 25;
        dark.black = 5;
        dark.background = 25;
        // Every luma value is at most 25, under min_brightness 30, and a frame too dark scores 0.
        assertEquals(DetectState.ENUM_DETECT_S2I_TOO_DARK.ordinal(), detect(dark, param()));
        assertEquals(0, ocv.score);
        assertTrue(cv.checkBrightCustomPercent(frame(dark), W, H, 1f) < 30);

        Spec bright = new Spec();
        bright.white = 252;
        bright.black = 225;
        bright.background = 252;
        // Every luma value is between 225 and 252, against max_brightness 240.
        assertEquals(DetectState.ENUM_DETECT_S2I_TOO_BRIGHT.ordinal(), detect(bright, param()));

        Spec empty = new Spec();
        empty.size = 0;
        // Mid-grey 128 sits inside the brightness window, so the only failure left is that no code
        // exists.
        empty.background = 128;
        assertEquals(DetectState.ENUM_OCV_DETECT_STATE_NOEXIST.ordinal(), detect(empty, param()));
        assertEquals(0, ocv.change_camera_zoom_state);
        assertEquals(0, cv.getFocusBoxState(result.detectState));
    }

    @Test
    public void sharpWellLitCodeSucceedsTheSameWayEachTimeAndEncodesReadably() throws Exception {
        OpenCVDetectParam p = param();
        p.detect_rotate = 1;
        p.validate_size_ratio = 1;
        assertEquals(DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal(), detect(new Spec(), p));
        assertEquals(1, ocv.valid_size);
        assertEquals(100, ocv.score);
        assertEquals(1, ocv.change_camera_zoom_state);
        assertEquals(3, cv.getFocusBoxState(result.detectState));
        assertTrue(result.sharpness >= 200);
        // The detected width must lie within 16 px of the 240 px the code should fill inside the
        // border.
        assertTrue(Math.abs(ocv.width - (OUT - 2 * BORDER)) <= 16);
        // The same frame is detected twice and must give byte-identical output and the same
        // sharpness.
        byte[] first = out.clone();
        int sharpness = result.sharpness;
        detect(new Spec(), p);
        assertArrayEquals(first, out);
        assertEquals(sharpness, result.sharpness);

        assertEquals(TEXT, decodeQr(cv.convertImagePixelBase64(out, OUT, OUT, 90, 0)));
        assertEquals(TEXT, decodeQr(cv.convertImageToBase64(frame(new Spec()), W, H, 1, 300, 100, 680, 520, 80)));
        p.image_color = 1;
        p.double_pixel = 1;
        detect(new Spec(), p);
        // With double_pixel and image_color set, the output is 640x640 RGB and goes through the
        // colour encoder.
        assertEquals(TEXT, decodeQr(cv.convertColorImageToRgbBase64(out, 2 * OUT, 2 * OUT, 100, 0)));
    }

    @Test
    public void blurredCodeIsUnsharpUnlessNinetyUploadAllowsIt() throws Exception {
        Spec blurred = new Spec();
        blurred.blur = 6;
        // Two passes of radius 6 smear the module edges enough to drop sharpness under 200.
        assertEquals(DetectState.ENUM_DETECT_UNSHARP.ordinal(), detect(blurred, param()));
        assertTrue(result.sharpness < 200);
        assertEquals(1, cv.getFocusBoxState(result.detectState));

        // a sharp code just under a raised threshold still scores 90+ and may be uploaded
        detect(new Spec(), param());
        OpenCVDetectParam p = param();
        // The threshold sits 5% above the sharpness just measured, so the same sharp frame now
        // fails on sharpness alone.
        p.min_sharpness = (int) (result.sharpness * 1.05);
        p.is_allow_90_upload = 1;
        assertEquals(DetectState.ENUM_DETECT_UNSHARP.ordinal(), detect(new Spec(), p));
        assertTrue(ocv.score >= 90);
        assertEquals(1, ocv.is_90_upload);
    }

    @Test
    public void glareOverTheCodeIsReflection() throws Exception {
        Spec glare = new Spec();
        // The glare square covers 80% of the code side.
        glare.glare = 0.8;
        assertEquals(DetectState.ENUM_DETECT_REFLECTION.ordinal(), detect(glare, param()));
    }

    @Test
    public void sizeShapeRotationAndResize() throws Exception {
        OpenCVDetectParam p = param();
        p.validate_size_ratio = 1;
        Spec small = new Spec();
        // 200 px is half of the expected 400, a ratio of 0.5, below 0.8; the 700 px code below is
        // 1.75, above 1.5.
        small.size = 200;
        assertEquals(DetectState.ENUM_DETECT_SIZE_TOO_SMALL.ordinal(), detect(small, p));
        assertEquals(0, ocv.valid_size);
        // the empty top-right cell of the focus box is marked, a centre cell is not
        assertEquals(1, ocv.detect_block_values[0]);
        assertEquals(0, ocv.detect_block_values[6 + 2]);
        Spec big = new Spec();
        big.size = 700;
        assertEquals(DetectState.ENUM_DETECT_SIZE_TOO_BIG.ordinal(), detect(big, p));
        // without size validation the small code passes
        assertEquals(DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal(), detect(small, param()));

        Spec wide = new Spec();
        wide.size = 150;
        // The code is 150 px tall and stretched to 450 px wide, so it is not square and is
        // reported as an invalid code.
        wide.stretch = 3;
        assertEquals(DetectState.ENUM_DETECT_INVALID_CODE.ordinal(), detect(wide, param()));

        Spec turned = new Spec();
        turned.size = 300;
        turned.angle = 25;
        p = param();
        p.detect_rotate = 1;
        assertEquals(DetectState.ENUM_DETECT_ROTATE.ordinal(), detect(turned, p));
        // The measured angle must be within 3 degrees of 25, with either sign.
        assertEquals(25, Math.abs(ocv.rotate_degree), 3);

        // before auto zoom, a good code outside the size window asks for a zoom by auto_zoom / ratio
        p = param();
        p.is_auto_zoomed = 0;
        assertEquals(DetectState.ENUM_DETECT_S2I_SUCCESS_TO_RESIZE.ordinal(), detect(small, p));
        // The small code has ratio 0.5, so the requested factor is 0.8/0.5 = 1.6, allowing 0.15
        // either way.
        assertEquals(0.8 / 0.5, ocv.rescale_factor, 0.15);
        // A code of the expected size still gives plain success even before auto zoom.
        assertEquals(DetectState.ENUM_DETECT_S2I_SUCCESS.ordinal(), detect(new Spec(), p));
    }
}
