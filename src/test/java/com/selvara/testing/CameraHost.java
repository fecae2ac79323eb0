package com.selvara.testing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.selvara.camera.CameraBase;
import com.selvara.main.S2iClientManager;
import com.selvara.yanbang.S2iMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device states the camera screen needs under Robolectric (battery, validated network, permissions, location, a
 * Camera1 device) and frames for its preview callback: a code drawn into the luma plane of an NV21 frame, centred
 * in the focus box (the crop getCropArea takes is a centred square).
 */
public final class CameraHost {
    public static final double LATITUDE = 31.23, LONGITUDE = 121.47;

    private CameraHost() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Everything a scan needs: battery, validated network, camera + location + phone permissions, a fix, a back camera. */
    public static void deviceReady() {
        battery(80);
        network(true);
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        location(LATITUDE, LONGITUDE);
        backCamera();
    }

    /** The sticky battery intent that onResume reads (updateBatteryLevel needs it). */
    public static void battery(int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The active network with or without NET_CAPABILITY_VALIDATED (NetUtil.checkNetworkState). */
    public static void network(boolean validated) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void deny(String... permissions) {
        shadowOf(app()).denyPermissions(permissions);
    }

    /** Providers on, the location service restarted by the app's own manager, then a fix delivered. */
    public static void location(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        S2iClientManager.getInstance().restartLocation(60, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        idle();
    }

    /** GPS switched off: providers disabled (the listener hears it). */
    public static void gpsOff() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setLocationEnabled(false);
        idle();
    }

    /** One back-facing Camera1 device with id 0. */
    public static void backCamera() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and waits for worker threads, e.g. OkHttp answers, detect tasks) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Builds and sets up (create/start/resume/visible) the activity the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** The screen goes to the background (e.g. system settings) and comes back: pause, stop, restart, start, resume. */
    public static void leaveAndReturn(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** The screen is closed for good: pause, stop, destroy. */
    public static void close(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().destroy();
        idle();
    }

    /** The Camera1 surface goes away (surfaceDestroyed), as when the screen leaves the foreground. */
    public static void surfaceDestroyed(Activity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(cameraView(activity))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceDestroyed(holder);
        }
        idle();
    }

    /**
     * As the user does it: the main screen's scan button (SelvaRaModule.startS2iCamera(true)) opens the camera screen;
     * waits for its client init answer (mClientInit is cleared first) and starts a 1280x960 preview.
     */
    public static <T extends Activity> T openFromMain() throws ClassNotFoundException {
        S2iClientManager.mClientInit = null;
        S2iMainActivity main = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
        main.findViewById(com.selvara.yanbang.R.id.ib_main_button).performClick();
        T cam = startNext(main);
        waitUntil(() -> S2iClientManager.mClientInit != null, 10000);
        startPreview(cam, 1280, 960);
        return cam;
    }

    /** Hands the frame in again and again until the condition holds; false if it still fails after timeoutMs. */
    public static boolean scanUntil(Activity cam, byte[] frame, BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sendFrame(cam, frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        return true;
    }

    /** Hands the frame in until the screen starts another screen; that screen's intent (null after timeoutMs). */
    public static Intent scanUntilStarted(Activity cam, byte[] frame, long timeoutMs) {
        scanUntil(cam, frame, () -> shadowOf(cam).peekNextStartedActivity() != null, timeoutMs);
        return shadowOf(cam).getNextStartedActivity();
    }

    /** Hands the frame in n times, letting each detect (and any answer) finish. */
    public static void scanFrames(Activity cam, byte[] frame, int n) {
        for (int i = 0; i < n; i++) {
            sendFrame(cam, frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(100);
            idle();
        }
    }

    /** True when a shown TextView in the activity's window holds exactly this text. */
    public static boolean showsText(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsText(View v, String text) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The Camera1 surface of a camera screen (S2iCameraActivity.cameraView), or null. */
    public static CameraBase cameraView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static CameraBase find(View v) {
        if (v instanceof CameraBase) {
            return (CameraBase) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CameraBase c = find(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Runs the Camera1 surface callbacks: surfaceCreated opens the camera, then the driver offers only the given
     * preview size (Robolectric's default list holds 320x240 and 640x480), then surfaceChanged configures and
     * starts the preview.
     */
    public static Camera startPreview(Activity activity, int width, int height) {
        CameraBase view = cameraView(activity);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        if (view.camera != null) {
            Camera.Parameters p = view.camera.getParameters();
            p.set("preview-size-values", width + "x" + height);
            p.setPreviewSize(width, height);
        }
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceChanged(holder, 17, activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels);
        }
        idle();
        return view.camera;
    }

    /** The preview size the camera screen got (width, height). */
    public static int[] previewSize(Activity activity) {
        Camera.Size s = cameraView(activity).camera.getParameters().getPreviewSize();
        return new int[]{s.width, s.height};
    }

    /**
     * An NV21 frame (chroma 128) of the given size, grey {@code white}, with the code (QR_CODE or DATA_MATRIX) of
     * the text drawn in {@code black} modules, centred, about {@code side} pixels wide; null text = no code.
     */
    public static byte[] codeFrame(String text, BarcodeFormat format, int width, int height, int side, int white, int black) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) white);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (text == null) {
            return nv21;
        }
        BitMatrix m;
        try {
            // DataMatrix square like the printed document codes (ZXing would pick a rectangle for short texts)
            Map<EncodeHintType, Object> hints = Map.of(EncodeHintType.MARGIN, 0,
                    EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
            m = new MultiFormatWriter().encode(text, format, 0, 0, hints);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        int scale = Math.max(1, side / Math.max(m.getWidth(), m.getHeight()));
        int x0 = (width - m.getWidth() * scale) / 2, y0 = (height - m.getHeight() * scale) / 2;
        for (int j = 0; j < m.getHeight() * scale; j++) {
            for (int i = 0; i < m.getWidth() * scale; i++) {
                if (m.get(i / scale, j / scale)) {
                    nv21[(y0 + j) * width + x0 + i] = (byte) black;
                }
            }
        }
        return nv21;
    }

    /** A sharp code frame at the screen's preview size (white 220, modules 30, ~1/3 of the shorter side). */
    public static byte[] codeFrame(Activity activity, String text, BarcodeFormat format) {
        int[] s = previewSize(activity);
        return codeFrame(text, format, s[0], s[1], Math.min(s[0], s[1]) / 3, 220, 30);
    }

    /** Hands a frame to the preview callback the camera screen set (nothing happens while it has none). */
    public static void sendFrame(Activity activity, byte[] nv21) {
        shadowOf(cameraView(activity).camera).invokePreviewCallback(nv21);
        idle();
    }

    /**
     * Robolectric has no YuvImage encoder (the native compressToJpeg returns false): this shadow turns the NV21 rect
     * into ARGB and compresses it with Bitmap.compress. Use with @GraphicsMode(NATIVE) and
     * {@code @Config(shadows = CameraHost.YuvJpeg.class)}.
     */
    @Implements(YuvImage.class)
    public static class YuvJpeg {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            byte[] d = real.getYuvData();
            int w = real.getWidth(), h = real.getHeight();
            int[] argb = new int[rect.width() * rect.height()];
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    int px = rect.left + x, py = rect.top + y;
                    int l = d[py * w + px] & 0xff, i = w * h + (py / 2) * w + (px / 2) * 2;
                    int v = (d[i] & 0xff) - 128, u = (d[i + 1] & 0xff) - 128;
                    int r = Math.max(0, Math.min(255, (int) (l + 1.402 * v)));
                    int g = Math.max(0, Math.min(255, (int) (l - 0.344 * u - 0.714 * v)));
                    int b = Math.max(0, Math.min(255, (int) (l + 1.772 * u)));
                    argb[y * rect.width() + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }
}
