/*
 * Tests open each decode result screen the way the camera screen does, from the service's answer
 * to an uploaded QR image of a code. decode renders the code as a PNG, sends it through
 * DecodeRequest and keeps the image data URL in the upload field. controller posts that image and
 * the answer as sticky EventBus messages and builds the screen with capture extras. Sticky
 * messages and GlobInfo config values are the state shared between the test and the screens, which
 * is why @After removes all sticky events. Some tests edit the service's data before decoding, so
 * the answer the screen receives reflects that edit.
 */
package com.selvara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.barteksc.pdfviewer.PDFView;
import com.amap.api.maps2d.MapsInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.adapterData.trace.TraceItemBaseData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.camera.FaceCamera;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.eventbus.message.S2iScanHistoryMessage;
import com.selvara.eventbus.message.ScaleImageMessage;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.ClientInitResponseHandler;
import com.selvara.net.DecodeRequest;
import com.selvara.net.DocumentDetailRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result screens started as the camera screen starts them (BaseS2iCameraActivity.showDecodeResult:
 * intent extras and sticky messages), each from the stand-in's real answer to an uploaded code.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ResultScreensTest extends ServiceTestBase {

    /**
     * Runs before each test, so every screen opens after a client init the app has applied.
     */
    @Before
    public void registeredPhoneAfterClientInit() {
        // Each test gets a different random ANDROID_ID before its client init request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        Answer init = new Answer();
        // The Answer callback records the init result, and waitFor holds the test until it
        // arrives.
        new ClientInitNewRequest().doClientInit(init, true);
        waitFor(() -> init.done);
        // The init answer is applied through the app's own handler, as the app does after init.
        new ClientInitResponseHandler().handleResponse((ClientinitResponseModel) init.result);
        // The camera screen initialises Fresco before any result screen opens.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void dropResults() {
        // Removing the sticky messages keeps the next test's screens from reading this test's
        // answer or image.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void cardResultsListTheFieldsOfTheCode() {
        S2iNewNameCardActivity card = show(S2iNewNameCardActivity.class, decode("SRA-200001"), null);
        // texts collects the visible TextViews under the list, in layout order.
        List<String> texts = texts(card.findViewById(R.id.rv_card_list));
        assertTrue(texts.toString(), texts.containsAll(List.of("林伟", "Selvara Demo Co.", "+86 21 5555 0101", "lin.wei@example.com")));
        ((RecyclerView) card.findViewById(R.id.rv_card_list)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.iv_card_button).performClick();
        // The dial URI is "tel:" followed by the number exactly as shown in the card.
        assertEquals("tel:+86 21 5555 0101", shadowOf(card).getNextStartedActivity().getData().toString());

        S2iNewDecIdentityCardActivity id = show(S2iNewDecIdentityCardActivity.class, decode("SRA-300001"), null);
        texts = texts(id.findViewById(R.id.rv_card_list));
        // The identity card list holds the number label from resources as well as the field
        // values.
        assertTrue(texts.toString(), texts.containsAll(List.of("张三", id.getString(R.string.s2i_id_card_number),
                "310000199003070000", "上海市浦东新区示例路1号")));
    }

    /** On a phone without a dialer the phone button says so, as the email button does. */
    @Test
    public void cardPhoneButtonWithoutDialerShowsAHint() {
        // With checkActivities(true) the dial intent resolves to nothing, so starting it fails and
        // the screen shows its hint.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        S2iNewNameCardActivity card = show(S2iNewNameCardActivity.class, decode("SRA-200001"), null);
        ((RecyclerView) card.findViewById(R.id.rv_card_list)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.iv_card_button).performClick();
        // Idling lets the toast the click posted appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(card.getString(R.string.s2i_no_phone_android), ShadowToast.getTextOfLatestToast());
    }

    /** Opened without the document detail, the contract screen shows the code's data. */
    @Test
    public void contractWithoutDocumentDetailShowsTheCodeData() {
        S2iContractDecActivity contract = show(S2iContractDecActivity.class, decode("SRA-400001"), null);
        // Without "pdfDetail" the screen still builds its rows from the code's own data, including
        // a description item.
        assertTrue(contract.itemDataList.stream().anyMatch(i -> i instanceof TraceItemDescriptionData));
    }

    @Test
    public void contractShowsTheDocumentAndFetchesItsPdf() {
        NanogridDecodersResponseModel answer = decode("SRA-400001");
        Answer detail = new Answer();
        // The document detail is fetched with the answer's client id, serial number and product
        // id, as the camera flow does before opening the contract screen.
        new DocumentDetailRequest().requestDocumentDetail(answer.getNanogrid().getClientId(),
                answer.getNanogrid().getSerialNumber().toString(), answer.getNanogrid().getProductId(), detail);
        waitFor(() -> detail.done);
        // The detail is passed under "pdfDetail", and show uses this intent as the base of the
        // screen's intent.
        Intent extras = new Intent().putExtra("pdfDetail", (DocumentDetail) detail.result);
        S2iContractDecActivity contract = show(S2iContractDecActivity.class, answer, extras);
        List<String> values = values(contract);
        assertTrue(values.toString(), values.containsAll(List.of("contract-SC-2024-0815.pdf", "SC-2024-0815",
                "Selvara Demo Co.", "contracts@example.com")));
        // Only the start of the date value is compared, so whatever follows the day is not
        // checked.
        assertTrue(values.toString(), values.stream().anyMatch(v -> v.startsWith("2024-08-15")));

        contract.findViewById(R.id.btn_dec_trace_more).performClick();
        Intent pdf = shadowOf(contract).getNextStartedActivity();
        // resolve("/") keeps only the scheme, host and port of the service URL, so the expected
        // link does not depend on the service's path.
        URI origin = URI.create(service.getUrl()).resolve("/");
        assertEquals(origin + "doc/api/documents/download/1", pdf.getStringExtra("pdfLink"));
        S2iPDFPreviewActivity preview = Robolectric.buildActivity(S2iPDFPreviewActivity.class, pdf).setup().get();
        // The download answers and the viewer opens it: the service's PDF has one page.
        PDFView view = preview.findViewById(R.id.pdf_preview_view);
        // The viewer loads the download asynchronously; a page count of 1 means the PDF arrived
        // and opened.
        waitFor(() -> view.getPageCount() == 1);
    }

    @Test
    public void faceCheckGetsTokenAndShowsTheVerdict() {
        GlobInfo.setConfigValue(GlobInfo.KEY_BAIDU_FACE_CLIENT_ID, "s2i-face-client");
        GlobInfo.setConfigValue(GlobInfo.KEY_BAIDU_FACE_CLIENT_SECRET, "s2i-face-secret");
        // FACE_AUTH is cleared so the wait below sees a token fetched by this screen and not an
        // older one.
        GlobInfo.setConfigValue("FACE_AUTH", "");
        S2iFaceValidateActivity validate = show(S2iFaceValidateActivity.class, decode("SRA-500001"), null);
        // The screen requests the face token on opening and stores it under FACE_AUTH.
        waitFor(() -> !GlobInfo.getConfigValue("FACE_AUTH", "").isEmpty());

        validate.findViewById(R.id.face_image_validate).performClick();
        Intent capture = shadowOf(validate).getNextStartedActivity();
        assertEquals("ft-7c1d0e5a9b", capture.getStringExtra("faceToken"));
        S2iFaceRecognizationActivity camera = Robolectric.buildActivity(S2iFaceRecognizationActivity.class, capture).setup().get();
        // The face image is taken from the service's own data, so the service can match it.
        byte[] face = Base64.getDecoder().decode(service.getData().root().getAsJsonArray("faces").get(0)
                .getAsJsonObject().get("image").getAsString());
        // onPictureTaken is called on the FaceCamera found in the screen's view tree, handing it
        // the image without any camera hardware.
        find(camera.getWindow().getDecorView(), FaceCamera.class).onPictureTaken(face, null);

        S2iFaceExecuteActivity execute = Robolectric.buildActivity(S2iFaceExecuteActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        TextView verdict = execute.findViewById(R.id.tv_face_execute_result);
        String pass = execute.getString(R.string.s2i_face_match_pass, 0);
        // The pass string is formatted with 0 and cut before the first '0', so the check matches
        // the verdict text whatever score the service returns.
        String prefix = pass.substring(0, pass.indexOf('0'));
        waitFor(() -> verdict.getText().toString().startsWith(prefix));
    }

    @Test
    public void traceResultLeadsToRecordsBlockChainAndScansPagedToTheEnd() {
        // 25 trace steps (status 6 are scans): more than one page of the records screen
        JsonArray steps = service.getData().root().getAsJsonArray("traceNumbers").get(0).getAsJsonObject()
                .getAsJsonArray("traceNumberRecords");
        // Copies of the third record are added until the array holds 27, each with content "step
        // N" where N is the size before the add, so the last is "step 26".
        while (steps.size() < 27) {
            JsonObject step = steps.get(2).getAsJsonObject().deepCopy();
            step.addProperty("content", "step " + steps.size());
            steps.add(step);
        }
        NanogridDecodersResponseModel answer = decode("SRA-600001");
        S2iNewDecTraceAllActivity trace = show(S2iNewDecTraceAllActivity.class, answer, null);
        String recordsTitle = trace.getString(R.string.s2i_trace_records);
        // The trace rows arrive asynchronously, so the test waits for the records row to exist.
        waitFor(() -> row(trace, recordsTitle) != null);

        click(trace, row(trace, recordsTitle));
        S2iDecTraceRecordsActivity records = Robolectric.buildActivity(S2iDecTraceRecordsActivity.class,
                shadowOf(trace).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_trace_history);
        assertTrue(texts(list).contains("灌装完成"));
        // Each poll scrolls to the last item, which makes the trailing adapter ask for the next
        // page, until it reports NotLoading with the end reached.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return trailing(list).getLoadState() instanceof LoadState.NotLoading
                    && trailing(list).getLoadState().getEndOfPaginationReached();
        });
        // The ConcatAdapter's first part holds the data rows, and the trailing adapter is a
        // separate part, so its footer is not counted.
        assertEquals(25, ((ConcatAdapter) list.getAdapter()).getAdapters().get(0).getItemCount());
        assertTrue(texts(list).contains("step 26"));
        list.scrollToPosition(0);
        // Idling 100 ms lets the scroll and layout finish so a view holder exists at position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping the first record's chain background opens the block chain screen for that
        // record.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v_chain_background).performClick();
        S2iTraceBlockChainActivity chain = Robolectric.buildActivity(S2iTraceBlockChainActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertTrue(texts(chain.findViewById(R.id.rv_trace_blocktrain)).contains("0x1eefc2e1"));

        // The scan count row pages the code's decode records through TraceRecordRequest until an empty page.
        TraceItemBaseData history = trace.itemDataList.stream()
                .filter(i -> i.getItemType() == TraceItemBaseData.TYPE_SCAN_HISTORY).findFirst().orElse(null);
        click(trace, history);
        S2iDecTraceScanHistoryActivity scans = Robolectric.buildActivity(S2iDecTraceScanHistoryActivity.class,
                shadowOf(trace).getNextStartedActivity()).setup().get();
        RecyclerView scanList = scans.findViewById(R.id.rv_trace_scan_history);
        waitFor(() -> {
            // the user scrolls to the end of the list
            scanList.scrollToPosition(scanList.getAdapter().getItemCount() - 1);
            return trailing(scanList).getLoadState() instanceof LoadState.NotLoading
                    && trailing(scanList).getLoadState().getEndOfPaginationReached();
        });
        // Counts the service's decode records of serial number 600001, the number of rows the scan
        // list must end with.
        long expected = 0;
        for (JsonElement e : service.getData().root().getAsJsonArray("decodeRecords")) {
            expected += e.getAsJsonObject().get("serialNumber").getAsLong() == 600001 ? 1 : 0;
        }
        // The service data must hold more than 20 records of this code, so the count is reached
        // only through the paging loop above.
        assertTrue(expected > 20);
        assertEquals(expected, ((ConcatAdapter) scanList.getAdapter()).getAdapters().get(0).getItemCount());

        // The place row opens the map, the review row the uploaded image.
        click(trace, trace.itemDataList.stream().filter(i -> i.getItemType() == TraceItemBaseData.TYPE_ADDRESS_INFO).findFirst().get());
        Intent map = shadowOf(trace).getNextStartedActivity();
        assertEquals(S2iIMapActivity.class.getName(), map.getComponent().getClassName());
        // the real 2D map, kept off the network
        MapsInitializer.setNetworkEnable(false);
        // Only that setup runs; the test checks it completes.
        Robolectric.buildActivity(S2iIMapActivity.class, map).setup();
        click(trace, trace.itemDataList.stream().filter(i -> i.getItemType() == TraceItemBaseData.TYPE_REVIEW_DECODE_IMAGE_BUTTON).findFirst().get());
        S2iScaleImageActivity image = Robolectric.buildActivity(S2iScaleImageActivity.class,
                shadowOf(trace).getNextStartedActivity()).setup().get();
        // The image screen decoded the uploaded image, so its view has a drawable.
        assertNotNull(((ImageView) image.findViewById(R.id.giv_scale_image)).getDrawable());
    }

    /** A screen recreated by a configuration change (rotation) keeps the result it was opened with. */
    @Test
    public void screensKeepTheirResultWhenRecreated() {
        ActivityController<S2iFaceValidateActivity> face = controller(S2iFaceValidateActivity.class, decode("SRA-500001"), null);
        // recreate destroys and rebuilds the screen; the face token extra must still reach the
        // capture intent afterwards.
        face.recreate().get().findViewById(R.id.face_image_validate).performClick();
        assertEquals("ft-7c1d0e5a9b", shadowOf(face.get()).getNextStartedActivity().getStringExtra("faceToken"));

        // Each screen below is opened from a sticky message alone and then recreated, so the
        // rebuilt screen must read the same message again.
        ScaleImageMessage image = new ScaleImageMessage();
        image.setBase64String(upload);
        EventBus.getDefault().postSticky(image);
        S2iScaleImageActivity scale = Robolectric.buildActivity(S2iScaleImageActivity.class).setup().recreate().get();
        assertNotNull(((ImageView) scale.findViewById(R.id.giv_scale_image)).getDrawable());

        // Gson accepts these unquoted names, so this minimal TraceNumber holds a single record.
        EventBus.getDefault().postSticky(new Gson().fromJson(
                "{traceNumberRecords:[{content:'灌装完成',traceNumberStatus:{id:1,name:'灌装'}}]}", TraceNumber.class));
        S2iDecTraceRecordsActivity records = Robolectric.buildActivity(S2iDecTraceRecordsActivity.class).setup().recreate().get();
        assertTrue(texts(records.findViewById(R.id.rv_trace_history)).contains("灌装完成"));

        TraceItemBlockChainData block = new TraceItemBlockChainData();
        block.setTxHash("0x1eefc2e1");
        EventBus.getDefault().postSticky(block);
        S2iTraceBlockChainActivity chain = Robolectric.buildActivity(S2iTraceBlockChainActivity.class).setup().recreate().get();
        assertTrue(texts(chain.findViewById(R.id.rv_trace_blocktrain)).contains("0x1eefc2e1"));
    }

    /** A scan record page that fails shows the retry footer, and a retry loads that page. */
    @Test
    public void failedScanRecordPageCanBeRetried() {
        RecyclerView list = scanRecords().findViewById(R.id.rv_trace_scan_history);
        // Waits for more than 20 items before breaking the service, so a later page is the one
        // that fails.
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        JsonArray records = service.getData().root().getAsJsonArray("decodeRecords");
        // The records array is replaced by a string, so the service can no longer answer a page
        // and the trailing adapter turns to Error.
        service.getData().root().addProperty("decodeRecords", "unavailable");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> trailing(list).getLoadState() instanceof LoadState.Error);

        // The original array is restored before the retry, so the same page can now load.
        service.getData().root().add("decodeRecords", records);
        trailing(list).invokeFailRetry();
        waitFor(() -> ((ConcatAdapter) list.getAdapter()).getAdapters().get(0).getItemCount() > 20);
    }

    /** A first scan record page answered with an empty body ends the list instead of crashing. */
    @Test
    public void emptyFirstScanRecordPageEndsTheList() throws Exception {
        // Port 0 lets the system pick a free port, read back below from the server's address.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer to send no body, giving a 200 answer with an empty
            // body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // WEB_URL points the app's requests at this local server, so the first records page
            // gets the empty answer.
            GlobInfo.setConfigValue("WEB_URL", "http://127.0.0.1:" + empty.getAddress().getPort() + "/api/svc");
            RecyclerView list = scanRecords().findViewById(R.id.rv_trace_scan_history);
            waitFor(() -> trailing(list).getLoadState().getEndOfPaginationReached());
        } finally {
            // stop(0) in finally releases the port even when the wait fails.
            empty.stop(0);
        }
    }

    /** With the connect-URL setting on, a product without a marketing URL shows no more button. */
    @Test
    public void noMarketingUrlShowsNoMoreButton() {
        // The marketing URL is removed from the service's product before decoding, so the answer
        // lacks it.
        service.getData().root().getAsJsonArray("products").get(0).getAsJsonObject().remove("marketingUrl");
        GlobInfo.setConfigValue("S2I_CONNECT_URL", "true");
        S2iDecodeSuccessActivity success = show(S2iDecodeSuccessActivity.class, decode("SRA-100001"), null);
        // The setting is read while the screen is set up, so it is reset right after building,
        // before the visibility check.
        GlobInfo.setConfigValue("S2I_CONNECT_URL", "");
        assertEquals(View.GONE, success.findViewById(R.id.btn_dec_trace_more).getVisibility());
    }

    /** A red packet tapped after the screen's answer was replaced by one without a code opens nothing. */
    @Test
    public void redPacketOfAnAnswerWithoutCodeOpensNothing() {
        GlobInfo.setConfigValue(GlobInfo.KEY_WECHAT_APP_ID, "wx0123456789abcdef");
        S2iDecodeSuccessActivity success = show(S2iDecodeSuccessActivity.class, decode("SRA-100001"), null);
        // The answer for SRA-123456 has result code 0 (see the failure test), and it is posted
        // sticky over the success answer the screen opened with.
        DecodeBaseMessage failure = new DecodeBaseMessage();
        failure.setDecodersResponseModel(decode("SRA-123456"));
        EventBus.getDefault().postSticky(failure);
        View packet = success.findViewById(R.id.ll_red_packet);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent, at the centre of the packet view, which is the event the
        // packet's touch handling reacts to.
        packet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, packet.getWidth() / 2f, packet.getHeight() / 2f, 0));
        // Null shows the replaced answer led to no page opening.
        assertNull(shadowOf(success).getNextStartedActivity());
    }

    @Test
    public void successScreenOpensMarketingPageAndLottery() {
        // A WeChat app id is configured before the screen opens, and this test then expects the
        // red packet to be visible.
        GlobInfo.setConfigValue(GlobInfo.KEY_WECHAT_APP_ID, "wx0123456789abcdef");
        NanogridDecodersResponseModel answer = decode("SRA-100001");
        S2iDecodeSuccessActivity success = show(S2iDecodeSuccessActivity.class, answer, null);
        assertTrue(values(success).contains("Selvara Demo Co."));

        success.findViewById(R.id.btn_dec_trace_more).performClick();
        // The more button opens the product's marketing URL in a web screen, passed as
        // "webSiteUrl".
        assertEquals("https://www.example.com/serum", shadowOf(success).getNextStartedActivity().getStringExtra("webSiteUrl"));

        View packet = success.findViewById(R.id.ll_red_packet);
        assertEquals(View.VISIBLE, packet.getVisibility());
        long now = SystemClock.uptimeMillis();
        packet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, packet.getWidth() / 2f, packet.getHeight() / 2f, 0));
        // The lottery link carries the global serial number built from 1, 100001 and 1, so its
        // query matches the decoded code.
        assertEquals("https://www.example.com/lottery?sn=" + Constants.getGlobalSerialNumber(1, 100001L, 1),
                shadowOf(success).getNextStartedActivity().getStringExtra("webSiteUrl"));
    }

    /** Rule: the earlier decodes of the code are shown to trace users only, not to roles 0, 8 and 9. */
    @Test
    public void traceRowsOnSuccessScreenDependOnRole() {
        NanogridDecodersResponseModel answer = decode("SRA-100002");
        // Role 2 comes last, and each pass sets the role before building, so every screen reads
        // its own role.
        for (int role : new int[]{0, 8, 9, 2}) {
            GlobInfo.setConfigValue(GlobInfo.USER_ROlE, role);
            S2iDecodeSuccessActivity success = show(S2iDecodeSuccessActivity.class, answer, null);
            // The trace info row exists only for role 2; roles 0, 8 and 9 must give null.
            assertEquals("role " + role, role == 2, row(success, success.getString(R.string.s2i_trace_info)) != null);
        }
    }

    @Test
    public void failureFeedbackOpensFeedbackPageWithDecodeId() {
        NanogridDecodersResponseModel answer = decode("SRA-123456");
        // An unknown code decodes with result code 0, which is the answer a failure screen shows.
        assertEquals(0, answer.getResultCode());
        S2iDecodeFailureActivity failure = show(S2iDecodeFailureActivity.class, answer, null);
        failure.findViewById(R.id.new_dec_result_btn_feedback).performClick();
        Intent intent = shadowOf(failure).getNextStartedActivity();
        FeedbackWebActivity feedback = Robolectric.buildActivity(FeedbackWebActivity.class, intent).setup().get();
        // The feedback page URL is the feedback base URL followed by the decode answer's id.
        assertEquals(Constants.getFeedbackUrl() + answer.getId(),
                shadowOf((android.webkit.WebView) feedback.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    static class Answer implements HttpClientCallback {
        /**
         * Volatile because the callback runs on another thread while waitFor reads it; result is
         * written before done, so a reader who sees done also sees result.
         */
        volatile boolean done;
        Object result;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            // A failure marks done without a result, so callers then read a null result.
            done = true;
        }
    }

    /**
     * Holds the data URL of the last decoded image; controller posts it with the answer, so decode
     * has to run before the screen is built.
     */
    private String upload;

    /** Uploads a QR image of the code as the camera does and returns the stand-in's answer. */
    private NanogridDecodersResponseModel decode(String code) {
        try {
            // A 240 by 240 RGB image is filled from a QR matrix of the same size, black where the
            // matrix is set and white elsewhere.
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            // The PNG bytes are sent as a base64 data URL, the form the upload expects.
            upload = "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        DecodeRequest request = new DecodeRequest(upload, new SlaviDetectResult(), 1);
        // One-element arrays let the anonymous callback write results the enclosing method reads
        // after the wait.
        Object[] model = new Object[1];
        boolean[] done = new boolean[1];
        request.sendNanogridDecode(request, new HttpClientCallbackForAndroid() {
            @Override
            public void onSuccess(Object r, Object m) {
                model[0] = m;
                done[0] = true;
            }

            @Override
            public void onFailure(int status, String message) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // A failed decode leaves the slot empty, so this returns null.
        return (NanogridDecodersResponseModel) model[0];
    }

    /** Starts a result screen with the extras and sticky messages of BaseS2iCameraActivity.showDecodeResult. */
    private <T extends Activity> T show(Class<T> screen, NanogridDecodersResponseModel answer, Intent extras) {
        return controller(screen, answer, extras).get();
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> screen, NanogridDecodersResponseModel answer, Intent extras) {
        DetectResultMessage detect = new DetectResultMessage();
        detect.setImageBase64String(upload);
        detect.setDecodersResponseModel(answer);
        DecodeBaseMessage base = new DecodeBaseMessage();
        base.setImageBase64String(upload);
        base.setDecodersResponseModel(answer);
        // The detect message is posted only when the answer has a nanogrid whose product decode
        // result type is not 0; the base message is always posted.
        if (answer.getNanogrid() != null && answer.getNanogrid().getNanogridProduct().getDecodeResultType() != 0) {
            EventBus.getDefault().postSticky(detect);
        }
        EventBus.getDefault().postSticky(base);
        // An intent passed in keeps its extras and is retargeted to the screen, then gets the same
        // three capture extras as an empty one.
        Intent intent = (extras == null ? new Intent() : extras).setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra("fromCapture", true)
                .putExtra(S2iDecodeBaseActivity.EXTRA_RESULT_VIEW_STATE, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE)
                .putExtra("scan_mode_name", BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.ordinal());
        // setup() leaves the screen resumed and returns the controller, so callers can recreate
        // it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The scan records of serial number 600001, paged from the service as the trace screen opens them. */
    private static S2iDecTraceScanHistoryActivity scanRecords() {
        S2iScanHistoryMessage message = new S2iScanHistoryMessage();
        // 600001 is the serial number of the traced code whose records the service holds.
        message.setSerialNumber("600001");
        EventBus.getDefault().postSticky(message);
        // The screen is opened with "isNormal" set to true.
        return Robolectric.buildActivity(S2iDecTraceScanHistoryActivity.class,
                new Intent().putExtra("isNormal", true)).setup().get();
    }

    /**
     * Collects the values of the info rows in list order, skipping every other item type.
     */
    private static List<String> values(S2iDecodeBaseActivity screen) {
        List<String> values = new ArrayList<>();
        for (TraceItemBaseData item : screen.itemDataList) {
            if (item instanceof TraceItemInfoData) {
                values.add(((TraceItemInfoData) item).getValue());
            }
        }
        return values;
    }

    /**
     * Returns the first title row whose title starts with the prefix, or null when none does, so
     * callers can wait for it.
     */
    private static TraceItemTitleData row(S2iDecodeBaseActivity screen, String titlePrefix) {
        for (TraceItemBaseData item : screen.itemDataList) {
            if (item instanceof TraceItemTitleData && ((TraceItemTitleData) item).getTitle().startsWith(titlePrefix)) {
                return (TraceItemTitleData) item;
            }
        }
        return null;
    }

    /** Taps the row of the item in the screen's list. */
    private static void click(S2iDecodeBaseActivity screen, TraceItemBaseData item) {
        RecyclerView list = screen.findViewById(R.id.rv_dec_trace);
        int position = screen.itemDataList.indexOf(item);
        // Scrolling brings the row into view so it is bound, and the 100 ms idle lets layout
        // finish before its holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static TrailingLoadStateAdapter<?> trailing(RecyclerView list) {
        // Searches the parts of the ConcatAdapter for the trailing load state adapter and fails
        // the test when there is none.
        for (RecyclerView.Adapter<?> a : ((ConcatAdapter) list.getAdapter()).getAdapters()) {
            if (a instanceof TrailingLoadStateAdapter) {
                return (TrailingLoadStateAdapter<?>) a;
            }
        }
        throw new AssertionError("no trailing load state");
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible TextViews count, so hidden fields never satisfy a contains check.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static <V> V find(View view, Class<V> type) {
        // Searches depth first and returns the first view of the type, or null when none is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
