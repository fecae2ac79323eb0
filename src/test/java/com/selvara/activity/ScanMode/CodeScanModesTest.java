package com.selvara.activity.ScanMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.selvara.activity.S2iBarcodeActivity;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.activity.S2iDocFailureActivity;
import com.selvara.activity.S2iDocSuccessActivity;
import com.selvara.activity.S2iGuomiSuccessActivity;
import com.selvara.activity.S2iSettingActivity;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.ClientInitResponseHandler;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.testing.CameraHost;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.view.scan.NavigationSettingView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scans from the camera screen (opened by the main screen's button, modes switched on the mode strip): plain QR
 * codes in QR mode, document codes in seal mode; and the QR white/black list rule of the client init answer.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraHost.YuvJpeg.class)
public class CodeScanModesTest extends ServiceTestBase {

    @After
    public void closeApp() {
        S2iClientManager.exit();
        GlobInfo.dismissDialog(); // a tip dialog left open (static) would block the next test's captures
        EventBus.getDefault().removeAllStickyEvents();
        service.getData().root().getAsJsonObject("software").add("qrCodeWhiteList", new JsonArray());
    }

    /** A leftward drag on the mode strip: the next mode of the strip. */
    private static void swipeToNextMode(Activity cam) {
        View strip = cam.findViewById(R.id.ViewRoot);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 330, 22, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 250, 24, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 250, 24, 0));
        CameraHost.idle();
    }

    /** Back from a result screen: the camera screen was in the background and comes back with its preview. */
    private static void backToCamera(Activity cam) {
        CameraHost.leaveAndReturn(cam);
        CameraHost.startPreview(cam, 1280, 960);
    }

    private static Intent scan(Activity cam, String text, BarcodeFormat format) {
        Intent next = CameraHost.scanUntilStarted(cam, CameraHost.codeFrame(cam, text, format), 30000);
        assertNotNull(text, next);
        return next;
    }

    /** Scrolls the result list row by row until the text is shown. */
    private static boolean listShows(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rv_dec_trace);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (CameraHost.showsText(screen, text)) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        CameraHost.idle();
        return activity;
    }

    private static S2iCameraActivity openCamera() throws Exception {
        CameraHost.deviceReady();
        return CameraHost.openFromMain();
    }

    @Test
    public void qrModeOpensUrlInBrowserTextInBarcodeScreenAndRefusesBlacklisted() throws Exception {
        S2iCameraActivity cam = openCamera();
        swipeToNextMode(cam);
        assertEquals(BaseScanMode.ScanModel.ENUM_SCAN_STATE_QRCODE.name(),
                GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""));
        // the tool bar keeps its settings button, and it opens Settings
        View settings = ((NavigationSettingView) cam.findViewById(R.id.v_camera_navigation)).getSettingButton();
        assertTrue(settings.isShown());
        settings.performClick();
        assertEquals(S2iSettingActivity.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());

        // a dark scene offers the torch
        byte[] dark = CameraHost.codeFrame(null, BarcodeFormat.QR_CODE, 1280, 960, 0, 20, 20);
        CameraHost.waitUntil(() -> {
            CameraHost.sendFrame(cam, dark);
            return CameraHost.showsText(cam, "Tap to light up");
        }, 30000);

        Intent web = scan(cam, "https://www.example.com/tea?id=7", BarcodeFormat.QR_CODE);
        assertEquals(S2iWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/tea?id=7", web.getStringExtra("webSiteUrl"));

        backToCamera(cam);
        S2iBarcodeActivity barcode = open(S2iBarcodeActivity.class, scan(cam, "Batch 2024-0815 / Selvara", BarcodeFormat.QR_CODE));
        assertEquals("Batch 2024-0815 / Selvara", ((TextView) barcode.findViewById(R.id.tv_qrResult)).getText().toString());
        assertNotNull(((ImageView) barcode.findViewById(R.id.iv_qr)).getDrawable());

        backToCamera(cam);
        byte[] blocked = CameraHost.codeFrame(cam, "https://blocked.example.com/win", BarcodeFormat.QR_CODE);
        CameraHost.waitUntil(() -> {
            CameraHost.sendFrame(cam, blocked);
            return GlobInfo.isTipDialogShow();
        }, 30000);
        assertNull(shadowOf(cam).getNextStartedActivity());
        TextView refused = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(cam.getString(R.string.s2i_qrcode_blacklist_blocked), refused.getText().toString());
    }

    @Test
    public void sealModeOpensDocumentCertificateAndAfterCountedFailuresFailureScreen() throws Exception {
        S2iCameraActivity cam = openCamera();
        swipeToNextMode(cam);
        swipeToNextMode(cam);
        assertEquals(BaseScanMode.ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE.name(),
                GlobInfo.getConfigValue(Constants.S2I_SCAN_CODE_KEY, ""));

        S2iDocSuccessActivity doc = open(S2iDocSuccessActivity.class, scan(cam, "DOC-2024-0001", BarcodeFormat.DATA_MATRIX));
        assertTrue(listShows(doc, "发票 2024-0001 金额 12800.00 元"));
        long firstId = EventBus.getDefault().getStickyEvent(DocResultMessage.class).getId();
        doc.finish();

        // an unknown document code: the failure screen after maxDatagridDecodeErrorNum (3) failed answers
        backToCamera(cam);
        open(S2iDocFailureActivity.class, scan(cam, "DOC-1999-0404", BarcodeFormat.DATA_MATRIX));

        backToCamera(cam);
        S2iGuomiSuccessActivity guomi = open(S2iGuomiSuccessActivity.class, scan(cam, "DOC-2024-0002", BarcodeFormat.DATA_MATRIX));
        assertTrue(listShows(guomi, "CN=Selvara Demo Co.,O=Selvara,C=CN"));
        // decode ids of the service: the three failed answers of the unknown code lie between the two successes
        assertEquals(firstId + 4, EventBus.getDefault().getStickyEvent(DocResultMessage.class).getId());
    }

    /** A seal code with its inner modules flipped at random: the screen still sees a code, ZXing reads none. */
    private static byte[] scrambledSealCode(Activity cam) {
        int w = CameraHost.previewSize(cam)[0];
        byte[] f = CameraHost.codeFrame(cam, "DOC-2024-0001", BarcodeFormat.DATA_MATRIX);
        int first = -1, last = 0, m = 0;
        for (int i = 0; i < w * CameraHost.previewSize(cam)[1]; i++) {
            if (f[i] == 30) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        while (f[first + m] == 30) {
            m++; // the top-left module of the clock track
        }
        Random random = new Random(525);
        for (int y = first / w + m; y <= last / w - m; y += m) {
            for (int x = first % w + m; x <= last % w - m; x += m) {
                for (int j = 0, flip = random.nextInt(2); flip == 1 && j < m * m; j++) {
                    int p = (y + j / m) * w + x + j % m;
                    f[p] = (byte) (f[p] == 30 ? 220 : 30);
                }
            }
        }
        return f;
    }

    /** Unreadable seal codes: status 525, counted one answer at a time; the failure screen on the last, not before. */
    @Test
    public void sealModeOpensFailureScreenAfterCountedStatus525NotBefore() throws Exception {
        S2iCameraActivity cam = openCamera();
        swipeToNextMode(cam);
        swipeToNextMode(cam);
        byte[] frame = scrambledSealCode(cam);
        for (int failure = 1; failure <= Constants.getMaxDecodeErrorNum(); failure++) {
            GlobInfo.setConfigValue("S2I_LAST_ERROR_CODE", 0);
            int shown = ShadowDialog.getShownDialogs().size();
            // one upload at a time: its processing dialog stays up until the answer
            assertTrue(CameraHost.scanUntil(cam, frame, () -> ShadowDialog.getShownDialogs().size() > shown, 30000));
            CameraHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000);
            assertEquals(525, GlobInfo.getConfigValue("S2I_LAST_ERROR_CODE", 0));
            Intent next = shadowOf(cam).getNextStartedActivity();
            if (failure < Constants.getMaxDecodeErrorNum()) {
                assertNull("failure " + failure, next);
            } else {
                assertNotNull("failure " + failure, next);
                open(S2iDocFailureActivity.class, next);
            }
        }
    }

    /** The lists come from the client init answer; the blacklist wins over a whitelist match. */
    @Test
    public void qrListsOfClientInitAllowRefuseByWhitelistAndByBlacklist() {
        clientInit();
        assertEquals(1, Constants.checkQrCodeListMatch(Constants.getSoftware(), "any text"));
        assertEquals(-2, Constants.checkQrCodeListMatch(Constants.getSoftware(), "https://blocked.example.com/win"));

        JsonArray white = new JsonArray();
        white.add("https://");
        service.getData().root().getAsJsonObject("software").add("qrCodeWhiteList", white);
        clientInit();
        assertEquals(1, Constants.checkQrCodeListMatch(Constants.getSoftware(), "https://www.example.com/a"));
        assertEquals(-1, Constants.checkQrCodeListMatch(Constants.getSoftware(), "http://www.example.com/a"));
        assertEquals(-1, Constants.checkQrCodeListMatch(Constants.getSoftware(), "any text"));
        assertEquals(-2, Constants.checkQrCodeListMatch(Constants.getSoftware(), "https://blocked.example.com/win"));
    }

    private static void clientInit() {
        Object[] answer = new Object[1];
        new ClientInitNewRequest().doClientInit(new HttpClientCallback() {
            public void onSuccess(Object result) {
                answer[0] = result;
            }

            public void onFailure(int status, String message) {
                answer[0] = status;
            }
        }, true);
        waitFor(() -> answer[0] != null);
        new ClientInitResponseHandler().handleResponse((ClientinitResponseModel) answer[0]);
    }

    /** trace_callback on: each QR text read in QR mode goes to the integrator's callback, one read after another. */
    @Test
    public void qrModeWithTraceCallbackHandsEachReadToTheCallback() throws Exception {
        List<String> texts = new ArrayList<>();
        SelvaRaModule.selvaRaResultInterface = new SelvaRaModule.SelvaRaResultInterface() {
            public void onSelvaRaResult(String result) {
                texts.add(result);
            }

            public void onSelvaRaError(String error) {
            }
        };
        try {
            S2iCameraActivity cam = openCamera();
            swipeToNextMode(cam);
            GlobInfo.setConfigValue("trace_callback", true); // as an integrator's start leaves it (the main screen clears it)
            byte[] frame = CameraHost.codeFrame(cam, "Batch 2024-0815 / Selvara", BarcodeFormat.QR_CODE);
            assertTrue(CameraHost.scanUntil(cam, frame, () -> texts.size() >= 2, 30000));
        } finally {
            SelvaRaModule.selvaRaResultInterface = null;
        }
    }

    /** The focus updater a mode starts stops reposting once its camera screen is destroyed. */
    @Test
    public void focusUpdaterStopsWithTheCameraScreen() throws Exception {
        S2iCameraActivity cam = openCamera();
        BaseScanMode mode = ReflectionHelpers.getField(cam, "currentScanMode");
        assertTrue(mode.handler.hasCallbacks(mode.focusUpdater));
        CameraHost.close(cam);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(mode.handler.hasCallbacks(mode.focusUpdater));
    }
}
