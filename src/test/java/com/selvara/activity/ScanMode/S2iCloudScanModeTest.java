/*
 * Drives the shared cloud scan mode through a headless detect. integratorSetUp grants location
 * permission, simulates a current GPS fix and installs static SelvaRaModule callbacks, and
 * removeCallbacks clears them after each test. Frames are synthetic NV21 images built by frame().
 * Each test requests client init, waits for its answer in inits, then checks the ordinal that
 * detect returns and, through reflection, the internal detect state. Product answers arrive later
 * in results or errors, so the tests poll these lists with waitFor. Detect accepts a frame only
 * after a successful init that allows capture, and only while no upload is pending.
 */
package com.selvara.activity.ScanMode;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvara.activity.ScanMode.S2iCloudScanMode.ENUM_DETECT_RESULT;
import com.selvara.callback.S2iClientInitBase;
import com.selvara.callback.S2iClientInitResult;
import com.selvara.callback.S2iParam;
import com.selvara.main.SelvaRaModule;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.s2idetect.SlaviDetectState.DetectState;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An integrator's headless detect on a fresh install, as the README shows it: callbacks set, client init, then
 * NV21 camera frames (640 x 480) with a QR drawn into the luma plane inside the crop area.
 */
public class S2iCloudScanModeTest extends ServiceTestBase {
    /**
     * Frame size shared by frame() and every detect call; the 320 px QR sits in the middle of this
     * luma plane.
     */
    private static final int W = 640, H = 480;
    /**
     * Appended to from the result callbacks, which may run after detect returns, so tests poll
     * sizes with waitFor instead of reading at once.
     */
    private final List<String> results = new ArrayList<>(), errors = new ArrayList<>();
    /**
     * Both init callbacks append here, so getResult tells success (1) from failure (0) and the
     * list index counts how many inits have answered.
     */
    private final List<S2iClientInitBase> inits = new ArrayList<>();

    /** A centred QR of 320 px with the given grey levels, box-blurred by the radius (0 = sharp). */
    private static byte[] frame(String text, int white, int black, int blur) throws Exception {
        // Margin 0 makes the matrix exactly 320 x 320; the white fill around it acts as the quiet
        // zone.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 320,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
        int[] y = new int[W * H];
        Arrays.fill(y, white);
        for (int j = 0; j < m.getHeight(); j++) {
            for (int i = 0; i < m.getWidth(); i++) {
                // Centring offsets: (480 - 320) / 2 = 80 rows and (640 - 320) / 2 = 160 columns,
                // so module (0,0) lands at index 80 * 640 + 160.
                y[(j + (H - m.getHeight()) / 2) * W + i + (W - m.getWidth()) / 2] = m.get(i, j) ? black : white;
            }
        }
        // A separable box filter: even passes average along the row, odd passes along the column.
        // Blur 3 gives one 7-wide horizontal pass and one 7-tall vertical pass; blur 0 skips the
        // loop and keeps edges sharp.
        for (int pass = 0; pass < 2 * blur; pass++) {
            int[] out = new int[W * H];
            for (int p = 0; p < W * H; p++) {
                int x = p % W, r = p / W, sum = 0;
                for (int k = -blur; k <= blur; k++) {
                    // Clamping the index repeats the edge pixel, so samples near the border never
                    // read outside the plane.
                    sum += pass % 2 == 0 ? y[r * W + Math.max(0, Math.min(W - 1, x + k))]
                            : y[Math.max(0, Math.min(H - 1, r + k)) * W + x];
                }
                // Integer division truncates; seven samples summing to 1000 give 142.
                out[p] = sum / (2 * blur + 1);
            }
            y = out;
        }
        // NV21 is the full luma plane followed by interleaved chroma at quarter size, so 640 * 480
        // * 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // 128 is neutral chroma, so only the luma carries the image; the next loop overwrites the
        // first W * H bytes.
        Arrays.fill(nv21, (byte) 128);
        for (int p = 0; p < W * H; p++) {
            // Luma values run from 0 to 255; the byte cast stores values above 127 as negative
            // bytes, which is the usual unsigned layout.
            nv21[p] = (byte) y[p];
        }
        return nv21;
    }

    private static int detectState(S2iCloudScanMode mode) throws Exception {
        // detect returns only the coarse result, so the private field is read to learn why a frame
        // failed. Renaming the field makes this throw NoSuchFieldException.
        Field f = S2iCloudScanMode.class.getDeclaredField("detectResult");
        f.setAccessible(true);
        return ((SlaviDetectResult) f.get(mode)).detectState;
    }

    @Before
    public void integratorSetUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the code under test both the location permission and a fix stamped with the
        // current time, in case it asks for location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // These callbacks are static and shared, which is why removeCallbacks nulls them;
        // otherwise a later test's events would land in this instance's lists.
        SelvaRaModule.s2iClientInitInterface = new SelvaRaModule.S2iClientInitInterface() {
            public void onS2iClientInit(S2iClientInitResult result) {
                inits.add(result);
            }

            public void onS2iClientInitError(S2iClientInitBase result) {
                inits.add(result);
            }
        };
        SelvaRaModule.selvaRaResultInterface = new SelvaRaModule.SelvaRaResultInterface() {
            public void onSelvaRaResult(String result) {
                results.add(result);
            }

            public void onSelvaRaError(String error) {
                errors.add(error);
            }
        };
    }

    @After
    public void removeCallbacks() {
        SelvaRaModule.s2iClientInitInterface = null;
        SelvaRaModule.selvaRaResultInterface = null;
    }

    @Test
    public void freshInstallClientInitThenFramesGiveProductOrError() throws Exception {
        // The same singleton serves every call below, so its init state and any pending upload
        // carry from one detect call to the next.
        S2iCloudScanMode mode = S2iCloudScanMode.getInstance();
        byte[] registered = frame("SRA-100001", 220, 30, 0);

        // a frame before the client init has answered
        mode.requestClientInit();
        // The init request is asynchronous. A frame sent before its answer gets UN_INIT right away
        // instead of waiting.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_UN_INIT.ordinal(), mode.detect(registered, W, H, ImageFormat.NV21, false));
        waitFor(() -> !inits.isEmpty());
        assertEquals(1, inits.get(0).getResult());
        S2iParam param = ((S2iClientInitResult) inits.get(0)).getS2iParam(); // the device config of the answer
        // The answer carries the device config. The focus frame width is capped by the screen
        // width; for example, a config width of 800 on a 720 px screen yields 720.
        assertEquals(Constants.getDeviceConfigSafe().getOpencvZoom(), param.getZoom(), 0f);
        assertEquals(Math.min(Constants.getDeviceConfigSafe().getOpencvFrameWidth(), GlobInfo.M_NSCREENWIDTH), param.getFocusFrameWidth());

        // Grey levels 25 and 5 make the whole frame dark. The QR is sharp, yet detect reports
        // failure with state TOO_DARK.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_FAILURE.ordinal(), mode.detect(frame("SRA-100001", 25, 5, 0), W, H, ImageFormat.NV21, false));
        assertEquals(DetectState.ENUM_DETECT_S2I_TOO_DARK.ordinal(), detectState(mode));
        // Normal contrast with blur radius 3 smears the module edges, giving failure with state
        // UNSHARP.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_FAILURE.ordinal(), mode.detect(frame("SRA-100001", 220, 30, 3), W, H, ImageFormat.NV21, false));
        assertEquals(DetectState.ENUM_DETECT_UNSHARP.ordinal(), detectState(mode));

        // SUCCESS only means the frame was taken for upload; the product comes later through
        // onSelvaRaResult.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_SUCCESS.ordinal(), mode.detect(registered, W, H, ImageFormat.NV21, false));
        waitFor(() -> !results.isEmpty());
        JsonObject product = JsonParser.parseString(results.get(0)).getAsJsonObject();
        // The registered code is expected to come back with resultCode 2, product id 1 and serial
        // 100001 from the service's data.
        assertEquals(2, product.get("resultCode").getAsInt());
        assertEquals(1, product.get("productId").getAsInt());
        assertEquals(100001, product.get("serialNumber").getAsInt());
        assertEquals("Selvara Demo Co.", product.get("brandOwnerName").getAsString());
        assertTrue(errors.isEmpty());

        // A code the service does not know is still accepted locally. The answer then arrives as
        // an error with resultCode 0, and results stays at one entry.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_SUCCESS.ordinal(), mode.detect(frame("SRA-000000", 220, 30, 0), W, H, ImageFormat.NV21, false));
        waitFor(() -> !errors.isEmpty());
        assertEquals(0, JsonParser.parseString(errors.get(0)).getAsJsonObject().get("resultCode").getAsInt());
        assertEquals(1, results.size());
    }

    @Test
    public void failedOrRefusedClientInitAllowsNoCaptureAndOneUploadRunsAtATime() throws Exception {
        S2iCloudScanMode mode = S2iCloudScanMode.getInstance();
        byte[] registered = frame("SRA-100001", 220, 30, 0);
        // a login token the service does not know: client init fails (401), the error callback comes
        GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "expired-token");
        mode.requestClientInit();
        waitFor(() -> !inits.isEmpty());
        assertEquals(0, inits.get(0).getResult());
        // After a failed init, frames are refused with NOT_ALLOW rather than UN_INIT.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_NOT_ALLOW.ordinal(), mode.detect(registered, W, H, ImageFormat.NV21, false));

        // the service's software settings may forbid headless capture
        GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "");
        // Editing the running service's data changes the next init answer. With skipCamera2 false,
        // init still succeeds (result 1) but headless capture is refused.
        JsonObject software = service.getData().root().getAsJsonObject("software");
        software.addProperty("skipCamera2", false);
        mode.requestClientInit();
        waitFor(() -> inits.size() == 2);
        // Restored only after the second answer has arrived, so the mode still holds the
        // forbidding setting. The third init then allows capture again.
        software.addProperty("skipCamera2", true);
        assertEquals(1, inits.get(1).getResult());
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_NOT_ALLOW.ordinal(), mode.detect(registered, W, H, ImageFormat.NV21, false));

        // while an upload is under way, frames are refused; after its answer they are checked again
        mode.requestClientInit();
        waitFor(() -> inits.size() == 3);
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_SUCCESS.ordinal(), mode.detect(registered, W, H, ImageFormat.NV21, false));
        // The second frame arrives before the first upload has answered, so it gets NETWORKING and
        // starts no upload; results therefore reaches exactly one.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_NETWORKING.ordinal(), mode.detect(registered, W, H, ImageFormat.NV21, false));
        waitFor(() -> results.size() == 1);
        // Once the answer is in, the same frame is accepted again and a second upload runs.
        assertEquals(ENUM_DETECT_RESULT.ENUM_DETECT_SUCCESS.ordinal(), mode.detect(registered, W, H, ImageFormat.NV21, false));
        waitFor(() -> results.size() == 2);
    }
}
