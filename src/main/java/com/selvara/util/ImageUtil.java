/*
 * Converts images between base64 text, raw NV21, RGB and gray buffers, Android camera Image planes
 * and ARGB_8888 Bitmaps, and also renders QR codes, exports JPEG as base64, reads EXIF values and
 * tests a colour's luminance. Every method is static and no state is shared. For a camera Image,
 * getImageFormat checks whether the planes can be copied directly as NV21 by getBytesFromImage or
 * must be repacked sample by sample by getDataFromImage; the resulting NV21 bytes can then be fed
 * to nv21ToBitmap. The Bitmap-producing converters return null for unusable input rather than
 * throwing.
 */
package com.selvara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.ExifInterface;
import android.media.Image;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Bitmap and camera-image conversions.
 */
public final class ImageUtil {

    /** Image type code for frames whose planes are already laid out as NV21. */
    public static final int IMAGE_TYPE_NV21_PLANES = 7;
    /** Image type code for frames converted to NV21 (same code as Camera1 preview frames). */
    public static final int IMAGE_TYPE_NV21 = 1;

    /**
     * Decodes a base64 image, with or without a "data:...;base64," prefix; null when it cannot be
     * read.
     */
    public static Bitmap stringToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        String data = base64;
        int comma = data.indexOf(',');
        // A comma within the first 100 characters is taken as the end of a data URI header such as
        // "data:image/png;base64,", and everything up to it is dropped; the base64 alphabet has no
        // comma, so bare base64 passes through unchanged.
        if (comma >= 0 && comma < 100) {
            data = data.substring(comma + 1);
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, handled below;
            // well-formed base64 that is not an image makes decodeByteArray return null instead.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            RLog.e("ImageUtil", "bad base64 image: " + e.getMessage());
            return null;
        }
    }

    /**
     * YUV preview frame (Camera1 default format NV21) to Bitmap.
     */
    public static Bitmap yuvToBitmap(byte[] data, int width, int height) {
        return nv21ToBitmap(data, width, height);
    }

    /**
     * Converts a frame laid out as a full Y plane followed by one interleaved V,U pair per 2x2
     * pixel block; a buffer holding only the Y plane is accepted and gives a grayscale image,
     * because chroma then stays 0.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        int frameSize = width * height;
        // Full NV21 needs width*height*3/2 bytes, e.g. 460800 for 640x480.
        boolean hasChroma = nv21.length >= frameSize + frameSize / 2;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two luma rows, so j>>1 selects it; in a 4x4 frame rows 2 and
            // 3 both read chroma from offset 16+4=20.
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (nv21[j * width + i] & 0xff);
                int v = 0;
                int u = 0;
                if (hasChroma) {
                    // Clearing the low bit maps columns 2k and 2k+1 onto the same pair, V first
                    // and U second.
                    int uvIndex = uvRow + (i & ~1);
                    v = (nv21[uvIndex] & 0xff) - 128;
                    u = (nv21[uvIndex + 1] & 0xff) - 128;
                }
                // YUV-to-RGB coefficients with chroma centred on 128; e.g. y=100, v=50, u=0 gives
                // r=100+70=170, g=100-35=65, b=100, and clamp keeps each channel within 0..255.
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                // Alpha is forced opaque and channels are packed as 0xAARRGGBB, the layout
                // createBitmap expects for ARGB_8888.
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Packed 3-byte RGB buffer to Bitmap.
     */
    public static Bitmap rgbToBitmap(byte[] rgb, int width, int height) {
        // Input holds R, G, B bytes per pixel in row-major order, so pixel i starts at byte 3*i;
        // trailing bytes beyond width*height*3 are ignored.
        if (rgb == null || width <= 0 || height <= 0 || rgb.length < width * height * 3) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = Color.rgb(rgb[3 * i] & 0xff, rgb[3 * i + 1] & 0xff, rgb[3 * i + 2] & 0xff);
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 8-bit gray buffer to Bitmap.
     */
    public static Bitmap grayToBitmap(byte[] gray, int width, int height) {
        if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int g = gray[i] & 0xff;
            // The gray value is copied into all three channels with full alpha.
            argb[i] = 0xff000000 | (g << 16) | (g << 8) | g;
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            // Null or a non-positive target size returns the input itself rather than null;
            // otherwise createScaledBitmap resamples with filtering.
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * JPEG of the bitmap as base64 (no line breaks); null for a null bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is clamped to the 0..100 range compress accepts, so 150 becomes 100 and -5
        // becomes 0; NO_WRAP keeps the encoded text on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * QR code image of the text, black on white; null when it cannot be encoded.
     */
    public static Bitmap createQrCodeBitmap(String text, int width, int height) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // UTF-8 lets non-ASCII text be encoded, and a margin of one module keeps a thin quiet zone
        // around the code.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The matrix is sized to the requested width and height; a non-positive size or text
            // too long for a QR code throws, and the catch below turns that into null.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become black and clear ones white, written row by row in the
                    // pixel array's order.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            RLog.e("ImageUtil", "QR encode failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * True when the colour is dark (relative luminance below one half).
     */
    public static boolean isDark(int color) {
        // Luma weights give a value in 0..1; e.g. pure red scores 0.299 and counts as dark, pure
        // green scores 0.587 and does not.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255.0;
        return luminance < 0.5;
    }

    /**
     * EXIF values of a still picture, sent with its upload: rotation in degrees, exposure time (s),
     * ISO, f-number, focal length (mm). Unknown values are 0.
     */
    public static List<Float> getImageRotation(byte[] jpeg) {
        return readExif(jpeg);
    }

    /**
     * Same EXIF values as getImageRotation, for Camera2 stills.
     */
    public static List<Float> getJpegInfo(byte[] jpeg) {
        return readExif(jpeg);
    }

    /**
     * Always returns exactly five values in the order rotation, exposure, ISO, f-number, focal
     * length, so callers index them by position. Null input or a read failure leaves the remaining
     * values at 0, while values read before a failure are kept.
     */
    private static List<Float> readExif(byte[] jpeg) {
        List<Float> values = new ArrayList<>();
        float rotation = 0f;
        float exposure = 0f;
        float iso = 0f;
        float fNumber = 0f;
        float focal = 0f;
        if (jpeg != null) {
            try {
                ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
                // Only the three pure rotations map to degrees; normal, mirrored and unknown
                // orientations leave 0.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270f;
                        break;
                    default:
                        break;
                }
                exposure = (float) exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0d);
                // ISO is read as an integer and widened to float to fit the list.
                iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
                fNumber = (float) exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0d);
                focal = (float) exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0d);
            } catch (IOException | RuntimeException e) {
                RLog.w("ImageUtil", "no EXIF: " + e.getMessage());
            }
        }
        values.add(rotation);
        values.add(exposure);
        values.add(iso);
        values.add(fNumber);
        values.add(focal);
        return values;
    }

    /**
     * IMAGE_TYPE_NV21_PLANES (7) when a YUV_420_888 image stores its chroma as interleaved VU
     * right after V (so the planes can be copied as NV21), else IMAGE_TYPE_NV21 (1): the image is
     * converted with getDataFromImage.
     */
    public static int getImageFormat(Image image) {
        // Any format other than YUV_420_888 is routed to the converting path.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            return IMAGE_TYPE_NV21;
        }
        Image.Plane[] planes = image.getPlanes();
        // Direct copying needs packed rows (row stride equal to width for Y and V) and chroma with
        // pixel stride 2, i.e. interleaved samples; fewer than three planes cannot be inspected.
        if (planes.length < 3 || planes[0].getRowStride() != image.getWidth()
                || planes[1].getPixelStride() != 2 || planes[2].getPixelStride() != 2
                || planes[2].getRowStride() != image.getWidth()) {
            return IMAGE_TYPE_NV21;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        // Interleaved VU: the U buffer is the V buffer one byte on (V0 U0 V1 U1 ...).
        int n = Math.min(64, Math.min(u.remaining(), v.remaining() - 1));
        // n is at most 64 and holds one byte back from V so that reading V at k+1 stays inside its
        // buffer; an empty or one-byte chroma buffer gives n<=0 and falls back.
        if (n <= 0) {
            return IMAGE_TYPE_NV21;
        }
        for (int k = 0; k < n; k++) {
            // Absolute gets leave both buffer positions untouched; any mismatch means U is not V
            // shifted by one byte, so V cannot be copied as a VU block.
            if (v.get(v.position() + 1 + k) != u.get(u.position() + k)) {
                return IMAGE_TYPE_NV21;
            }
        }
        return IMAGE_TYPE_NV21_PLANES;
    }

    /**
     * NV21 bytes of an image whose planes are NV21-compatible (see getImageFormat).
     */
    public static byte[] getBytesFromImage(Image image) {
        // Relies on getImageFormat having passed: rows are packed and the V plane buffer already
        // holds V,U pairs in NV21 order.
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        byte[] nv21 = new byte[width * height + width * height / 2];
        // duplicate gives an independent position, so the relative get does not move the Image's
        // own buffer position.
        ByteBuffer y = planes[0].getBuffer().duplicate();
        int ySize = Math.min(width * height, y.remaining());
        y.get(nv21, 0, ySize);
        ByteBuffer vu = planes[2].getBuffer().duplicate();
        int vuSize = Math.min(width * height / 2, vu.remaining());
        // The V buffer, starting at its first V byte, is copied as the whole chroma block after
        // the Y plane.
        vu.get(nv21, width * height, vuSize);
        // For a 4x2 image the block is 4 bytes; if V has only 3 remaining, V0 U0 V1 are copied and
        // the final U1 comes from the last byte of the U buffer.
        if (vuSize < width * height / 2) {
            // The V plane buffer ends before the last U byte.
            ByteBuffer u = planes[1].getBuffer();
            nv21[nv21.length - 1] = u.get(u.limit() - 1);
        }
        return nv21;
    }

    /**
     * Converts a YUV_420_888 image to the given layout (ImageFormat.NV21, else I420).
     */
    public static byte[] getDataFromImage(Image image, int colorFormat) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        // YUV_420_888 counts 12 bits per pixel, so the output holds width*height*3/2 bytes: the Y
        // plane plus quarter-size U and V.
        byte[] out = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];
        boolean nv21 = colorFormat == ImageFormat.NV21;
        for (int p = 0; p < planes.length && p < 3; p++) {
            ByteBuffer buffer = planes[p].getBuffer().duplicate();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            // Chroma is subsampled by two in both directions, so w and h are halved for planes 1
            // and 2.
            int shift = p == 0 ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            int offset;
            int step;
            if (p == 0) {
                offset = 0;
                step = 1;
            } else if (nv21) {
                // V (plane 2) fills the even offsets after Y and U (plane 1) the odd ones; e.g.
                // for 4x2, V goes to bytes 8 and 10 and U to 9 and 11.
                offset = width * height + (p == 1 ? 1 : 0);
                step = 2;
            } else {
                // Planar I420 instead: all of U follows Y, then all of V, each w*h bytes long.
                offset = width * height + (p == 1 ? 0 : w * h);
                step = 1;
            }
            int base = buffer.position();
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    // Row and pixel strides map each sample back to its byte in the source, so
                    // padded rows and interleaved chroma are handled the same way.
                    int index = base + row * rowStride + col * pixelStride;
                    // Indices past the buffer limit are skipped, leaving that output byte 0, but
                    // offset still advances so later samples stay aligned.
                    if (index < buffer.limit()) {
                        out[offset] = buffer.get(index);
                    }
                    offset += step;
                }
            }
        }
        return out;
    }

    /**
     * Limits a channel to 0..255; e.g. -12 becomes 0 and 300 becomes 255.
     */
    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
