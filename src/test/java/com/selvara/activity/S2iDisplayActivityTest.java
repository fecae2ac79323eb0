/*
 * Drives the image-display screen under Robolectric, started from a file URI with the load view
 * state, and polls with waitFor until views appear or another activity starts. Before each load,
 * online() sets up shared state: a random device id, a validated network and a finished client
 * init whose answer is handled before the photo is written. Results are read back from the next
 * started intent and from the sticky DecodeBaseMessage on the default EventBus. One test swaps the
 * AsyncTask executor so the image check only runs after the screen is destroyed.
 */
package com.selvara.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.ClientInitResponseHandler;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.testing.ServiceTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older image screen, started directly with an image as its own code reads it (data URI, view state
 * FROMLOAD), checks the image, uploads it on "pai" and opens the result screen for the stand-in's answer.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class S2iDisplayActivityTest extends ServiceTestBase {

    @Test
    public void loadedImageIsCheckedUploadedAndShownAsProduct() throws Exception {
        S2iDisplayActivity display = load(online()).get();
        View captureView = display.findViewById(R.id.captureView);
        // The click waits until the capture view is visible, which the test takes as the sign that
        // the loaded image passed its check.
        waitFor(() -> captureView.getVisibility() == View.VISIBLE);
        display.findViewById(R.id.capture_rlayout_pai).performClick();
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line can still
        // take it.
        waitFor(() -> shadowOf(display).peekNextStartedActivity() != null);
        Intent result = shadowOf(display).getNextStartedActivity();
        assertEquals(S2iDecodeSuccessActivity.class.getName(), result.getComponent().getClassName());
        // The decode answer is a sticky event, so it can still be read after the result screen has
        // been started.
        DecodeBaseMessage message = EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class);
        // 100001 matches the number in the QR text SRA-100001 that online() draws into the photo.
        assertEquals(100001L, (long) message.getDecodersResponseModel().getNanogrid().getSerialNumber());

        // The success screen is built from the captured intent, and its title must show the
        // product name of the answer.
        S2iDecodeSuccessActivity success = Robolectric.buildActivity(S2iDecodeSuccessActivity.class, result).setup().get();
        assertEquals("Selvara 修护精华 30ml",
                ((TextView) success.findViewById(R.id.navigation_title_default)).getText().toString());
        assertTrue(display.isFinishing());
    }

    /** A picture size of other height than width is uploaded at that size. */
    @Test
    public void pictureIsUploadedAtTheConfiguredHeight() throws Exception {
        // The first device config of the service data is changed before load, so the client init
        // run by online() returns a resize height of 480.
        service.getData().root().getAsJsonArray("deviceConfigs").get(0).getAsJsonObject().addProperty("opencvResizeHeight", 480);
        S2iDisplayActivity display = load(online()).get();
        View captureView = display.findViewById(R.id.captureView);
        waitFor(() -> captureView.getVisibility() == View.VISIBLE);
        display.findViewById(R.id.capture_rlayout_pai).performClick();
        waitFor(() -> shadowOf(display).peekNextStartedActivity() != null);
        String image = EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class).getImageBase64String();
        // The upload is a data URI: everything after the first comma is the Base64 payload, which
        // is decoded and read back as an image.
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1))));
        // Comparing one "WxH" string puts both sizes into a single failure message.
        assertEquals(640 + "x" + 480, uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    /** Started without an image, the screen closes instead of crashing. */
    @Test
    public void noImageClosesTheScreen() {
        // A null URI leaves the intent with no data, while the view state extra is still set.
        assertTrue(load(null).get().isFinishing());
    }

    /** Back pressed while the image is still being checked: the check ends quietly. */
    @Test
    public void backDuringTheCheckDoesNotCrash() throws Exception {
        List<Runnable> checks = new ArrayList<>();
        // AsyncTask work is collected in the list and not run, so back, pause, stop and destroy
        // all happen while the check is still pending.
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        ActivityController<S2iDisplayActivity> display = load(online());
        display.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        display.pause().stop().destroy();
        // The held checks run only after destroy, and idling the main looper then delivers
        // whatever they posted back.
        checks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(display.get().isDestroyed());
    }

    /** A photo of the code, to be checked and uploaded on the phone made ready here. */
    private static Uri online() throws Exception {
        // a registered phone, online, with the client init the main screen would have made
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // Giving the active network NET_CAPABILITY_VALIDATED makes the device report itself as
        // online.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // The one-slot array lets the callback pass out its answer: the model on success, or the
        // boxed status on failure, in which case the cast below throws ClassCastException.
        Object[] init = new Object[1];
        new ClientInitNewRequest().doClientInit(new HttpClientCallback() {
            public void onSuccess(Object result) {
                init[0] = result;
            }

            public void onFailure(int status, String message) {
                init[0] = status;
            }
        }, true);
        waitFor(() -> init[0] != null);
        new ClientInitResponseHandler().handleResponse((ClientinitResponseModel) init[0]);

        // a photo of the code: a QR of SRA-100001 on a white square
        BitMatrix m = new QRCodeWriter().encode("SRA-100001", BarcodeFormat.QR_CODE, 640, 640);
        BufferedImage img = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 640; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x202020 : 0xF0F0F0);
            }
        }
        // The PNG goes into the app cache dir, and the method returns a file URI to it.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        ImageIO.write(img, "png", photo);
        return Uri.fromFile(photo);
    }

    private static ActivityController<S2iDisplayActivity> load(Uri data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), S2iDisplayActivity.class)
                .setData(data)
                .putExtra(S2iCameraActivity.viewStateKey, S2iDisplayActivity.CameraViewState.CAMERAVIEWSTATE_FROMLOAD);
        // setup() drives the screen through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(S2iDisplayActivity.class, intent).setup();
    }
}
