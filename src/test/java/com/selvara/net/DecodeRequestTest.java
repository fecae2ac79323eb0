/*
 * Sends decode uploads through DecodeRequest to the service that ServiceTestBase runs. image()
 * draws a QR code with ZXing into a PNG data URL, and the Answer callback records either the
 * returned request and model or the failure status. The test thread polls Answer.done with
 * waitFor, because the callback arrives on another thread. A fresh ANDROID_ID before each test
 * makes the phone unknown to the service, so registerPhone must run before any upload that is
 * expected to succeed.
 */
package com.selvara.net;

import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.testing.ServiceTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Decode uploads against the stand-in, which reads the uploaded image with ZXing: the answer for a registered and an
 * unknown code, and the statuses the camera screen branches on (463 re-init, 525 document failure count).
 */
public class DecodeRequestTest extends ServiceTestBase {

    /** Outcome of one decode upload. */
    static class Answer implements HttpClientCallbackForAndroid {
        /**
         * Each callback writes done last; because done is volatile, seeing it true also makes the
         * fields written before it visible to the polling test thread.
         */
        volatile boolean done;
        int status;
        Object request;
        Object model;

        @Override
        public void onSuccess(Object request, Object model) {
            this.request = request;
            this.model = model;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            status = code;
            done = true;
        }
    }

    @Before
    public void freshDevice() {
        // A random ANDROID_ID per test makes each test a device the service has not registered
        // yet.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }

    private static void registerPhone() {
        // Client init takes the plain HttpClientCallback, so NetStatusTest's Answer is reused
        // instead of this class.
        NetStatusTest.Answer init = new NetStatusTest.Answer();
        new ClientInitNewRequest().doClientInit(init, true);
        waitFor(() -> init.done);
    }

    /** A PNG upload in the form the detector makes ("data:image/png;base64,..."); text null gives a blank image. */
    private static String image(String text) throws Exception {
        // The canvas is 240x240, the same as the QR matrix, so each matrix cell maps to one pixel;
        // with text null no cell is set and every pixel stays white.
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                img.setRGB(x, y, m != null && m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static Answer nanogrid(String text) throws Exception {
        // Uses the shorter DecodeRequest constructor with an empty detect result, since this test
        // varies only the image.
        DecodeRequest request = new DecodeRequest(image(text), new SlaviDetectResult(), 1);
        Answer answer = new Answer();
        request.sendNanogridDecode(request, answer);
        waitFor(() -> answer.done);
        // On success the callback must hand back the very request object that was sent; on failure
        // the model stays null and so must the request.
        assertSame(answer.model == null ? null : request, answer.request);
        return answer;
    }

    @Test
    public void registeredCodeIsDecodedUnknownCodeIsNot() throws Exception {
        registerPhone();

        // Both uploads run after a single registration; the serial encoded in the QR code is the
        // only difference between them.
        NanogridDecodersResponseModel known = (NanogridDecodersResponseModel) nanogrid("SRA-100001").model;
        NanogridDecodersResponseModel unknown = (NanogridDecodersResponseModel) nanogrid("SRA-123456").model;

        assertEquals(2, known.getResultCode());
        assertEquals(100001L, (long) known.getNanogrid().getSerialNumber());
        assertEquals("Selvara 修护精华 30ml", known.getNanogrid().getNanogridProduct().getName());
        assertEquals(0, unknown.getResultCode());
        assertNull(unknown.getNanogrid());
    }

    @Test
    public void unregisteredPhoneGets463AndUnreadableDocumentGets525() throws Exception {
        // No registerPhone has run yet, so even the registered code is refused with 463.
        assertEquals(463, nanogrid("SRA-100001").status);

        registerPhone();
        // image(null) is a blank image with nothing to read, and the datagrid path answers it with
        // 525.
        DecodeRequest request = new DecodeRequest(image(null), new SlaviDetectResult(), 1, 1f,
                System.currentTimeMillis(), null, "", 4f, 400, 8, 1);
        Answer answer = new Answer();
        request.sendDatagridDecode(request, answer);
        waitFor(() -> answer.done);
        assertEquals(525, answer.status);
    }
}
