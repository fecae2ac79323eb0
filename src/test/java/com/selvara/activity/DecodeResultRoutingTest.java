/*
 * Calls the camera screen's showDecodeResult directly with hand-built decode answers and reads
 * back which activity it starts. The answer helper writes service-shaped JSON and parses it with
 * Gson, so the model is filled in the same way as a real response. route clears sticky events
 * before each call, then idles the looper and pops the next started intent, so each check sees
 * only its own call's effects. The tests cover the product's web order, then each result type,
 * then the GuoMi and failure cases. The camera is opened afresh in the @Before for every test.
 */
package com.selvara.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.S2i.s2i.R;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.testing.CameraHost;
import com.selvara.testing.ServiceTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.history.HistoryStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The routing rules of BaseS2iCameraActivity.showDecodeResult: web order first, then the product's result type. */
public class DecodeResultRoutingTest extends ServiceTestBase {
    private S2iCameraActivity cam;

    @Before
    public void camera() throws Exception {
        CameraHost.deviceReady();
        cam = CameraHost.openFromMain();
    }

    @After
    public void closeApp() {
        S2iClientManager.exit();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A decode answer as the service sends it (code 400001 is the stand-in's contract document). */
    private static NanogridDecodersResponseModel answer(int resultCode, int webOrder, String webUrl, int type, String data, boolean guoMi) {
        // A negative webOrder writes a null product; otherwise, for example, webOrder 1, url ""
        // and type 0 give a product with decodeWebOrder 1, an empty decodeWebUrl and
        // decodeResultType 0.
        String product = webOrder < 0 ? "null" : "{\"id\":4,\"name\":\"P\",\"decodeWebOrder\":" + webOrder
                + ",\"decodeWebUrl\":\"" + webUrl + "\",\"decodeResultType\":" + type + "}";
        // data and webUrl are pasted into the JSON without escaping, so they must contain no
        // quotes or backslashes; guoMi adds a certificate with serial "GM-1".
        return new Gson().fromJson("{\"id\":7,\"resultCode\":" + resultCode + ",\"createTime\":1714550400000,"
                + "\"nanogrid\":{\"id\":7,\"data\":\"" + data + "\",\"clientId\":1,\"serialNumber\":400001,\"productId\":4,"
                + "\"brandOwnerName\":\"Selvara Demo Co.\",\"timestamp\":1714550400000,\"nanogridProduct\":" + product + "},"
                + "\"guoMiCertificate\":" + (guoMi ? "{\"serialNumber\":\"GM-1\"}" : "null") + "}",
                NanogridDecodersResponseModel.class);
    }

    private Intent route(NanogridDecodersResponseModel answer) {
        // Cleared first, so the sticky-event checks below see only what this call posted.
        EventBus.getDefault().removeAllStickyEvents();
        cam.showDecodeResult(answer);
        CameraHost.idle();
        // Pops the intent, and returns null when nothing was started.
        return shadowOf(cam).getNextStartedActivity();
    }

    @Test
    public void webOrderOpensTheWebPageAndDecidesTheHistory() {
        // Web order 1 with a URL as the code's data opens that URL.
        Intent web = route(answer(2, 1, "", 0, "https://www.example.com/p?sn=1", false));
        assertEquals(S2iWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/p?sn=1", web.getStringExtra("webSiteUrl"));
        // The web screen is given the result title resource as an int extra.
        assertEquals(R.string.s2i_result_title, web.getIntExtra("webSiteTitle", 0));
        // A web-order route still saves one history entry.
        assertEquals(1, new HistoryStore().getAllHistoryData().size());

        // Web order 2 opens the product's decodeWebUrl whatever the data holds.
        web = route(answer(2, 2, "https://www.example.com/tea/verify", 0, "plain text", false));
        assertEquals(S2iWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/tea/verify", web.getStringExtra("webSiteUrl"));

        // web order 1 without a URL in the data, and web order 2 without a URL, fall through to the result type
        assertEquals(S2iDecodeSuccessActivity.class.getName(),
                route(answer(2, 1, "", 0, "batch B2405", false)).getComponent().getClassName());
        assertEquals(S2iDecodeSuccessActivity.class.getName(),
                route(answer(2, 2, "", 0, "batch B2405", false)).getComponent().getClassName());
        // History size before the web order 0 route below.
        int saved = new HistoryStore().getAllHistoryData().size();
        route(answer(2, 0, "", 0, "batch B2405", false)); // web order 0 keeps no history
        assertEquals(saved, new HistoryStore().getAllHistoryData().size());
    }

    @Test
    public void resultTypesPickTheResultScreen() {
        // The index is the result type; type 4 is left null because it opens its screen
        // asynchronously and is checked separately below.
        Class<?>[] screens = {S2iDecodeSuccessActivity.class, S2iNewDecIdentityCardActivity.class,
                S2iNewNameCardActivity.class, S2iFaceValidateActivity.class, null, S2iNewDecTraceAllActivity.class};
        for (int type = 0; type < screens.length; type++) {
            if (screens[type] == null) continue;
            // The same data is used for every type; it carries a face_token, which the face check
            // type 3 reads.
            Intent intent = route(answer(2, 1, "", type, "林伟 face_token:ft-7c1d0e5a9b", false));
            assertEquals("type " + type, screens[type].getName(), intent.getComponent().getClassName());
            // Each result screen is told it was opened from the capture flow and which scan mode
            // was in use.
            assertEquals(true, intent.getBooleanExtra("fromCapture", false));
            assertEquals(cam.currentScanMode.getScanModel().ordinal(), intent.getIntExtra("scan_mode_name", -1));
            assertNotNull(EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class));
            // Types above 0 also post a detect result message.
            if (type > 0) assertNotNull(EventBus.getDefault().getStickyEvent(DetectResultMessage.class));
        }
        // a GuoMi certificate overrides the type
        assertEquals(S2iGuomiSuccessActivity.class.getName(),
                route(answer(2, 1, "", 2, "x", true)).getComponent().getClassName());
        assertEquals("GM-1", EventBus.getDefault().getStickyEvent(DocResultMessage.class).getGuoMiCertificate().getSerialNumber());

        // type 4 fetches the document first, then opens the contract screen with it
        assertNull(route(answer(2, 1, "", 4, "SC-2024-0815", false)));
        // route returned null because the document fetch runs first, so this waits until the
        // contract screen is started.
        waitFor(() -> shadowOf(cam).peekNextStartedActivity() != null);
        Intent contract = shadowOf(cam).getNextStartedActivity();
        assertEquals(S2iContractDecActivity.class.getName(), contract.getComponent().getClassName());
        // The fetched document is passed as the pdfDetail extra.
        assertNotNull((DocumentDetail) contract.getSerializableExtra("pdfDetail"));

        // anything but result code 2, or no nanogrid, is a failure
        assertEquals(S2iDecodeFailureActivity.class.getName(),
                route(answer(0, 1, "", 0, "x", false)).getComponent().getClassName());
        NanogridDecodersResponseModel none = answer(0, 1, "", 0, "x", false);
        // Result code 0 and no nanogrid at all, to check that a missing nanogrid is handled.
        none.setNanogrid(null);
        assertEquals(S2iDecodeFailureActivity.class.getName(), route(none).getComponent().getClassName());
    }

    /** Result type 3 (face check) with no data in the code: the plain success screen. */
    @Test
    public void faceTypeWithoutDataOpensTheSuccessScreen() {
        // Round-trips through a JSON tree, because removing the data key is how to get an answer
        // whose nanogrid has no data.
        JsonObject noData = new Gson().toJsonTree(answer(2, 1, "", 3, "x", false)).getAsJsonObject();
        noData.getAsJsonObject("nanogrid").remove("data");
        assertEquals(S2iDecodeSuccessActivity.class.getName(),
                route(new Gson().fromJson(noData, NanogridDecodersResponseModel.class)).getComponent().getClassName());
    }
}
