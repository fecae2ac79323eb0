/*
 * Robolectric tests of the scan history. Rows and decode answers are saved through HistoryStore,
 * and the history screen is reached by clicking the settings screen's history row. The assertions
 * check list order, and that a clicked row reposts its stored answer as a sticky EventBus event
 * for the decode result screen. They also check that deleting checked rows removes them from the
 * database. A second test checks that a config flag hides the history row unless the debug flag is
 * set.
 */
package app.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.Gson;
import com.selvara.activity.S2iDecodeSuccessActivity;
import com.selvara.activity.S2iSettingActivity;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.fragment.S2iHistoryActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.util.GlobInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan history: saved scans listed newest first, one opened again, the checked ones deleted from the database. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Runs both before and after each test, so every test starts without open screens, an open
     * database or earlier sticky events.
     */
    @Before
    @After
    public void closeApp() {
        // the app's own exit (finishes the screens, closes the database): no test sees another one's database
        S2iClientManager.exit();
        // Sticky events outlive the activities; without this, an earlier test's answer could
        // satisfy the sticky event check below.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void savedScansAreListedNewestFirstOpenedAndDeleted() {
        // Answers 17 and 18 are saved; the second has the later date, so it must be listed first.
        HistoryStore store = new HistoryStore();
        store.saveHistory(row(17, "2024-05-01 10:00:00", "Tea Co."), answer(17, "Tea Co.", "Green tea"));
        store.saveHistory(row(18, "2024-05-02 11:00:00", "Wine Co."), answer(18, "Wine Co.", "Red wine"));

        S2iSettingActivity settings = Robolectric.buildActivity(S2iSettingActivity.class).setup().get();
        settings.findViewById(R.id.history).performClick();
        // The settings click only records the intent. The history screen is then built from that
        // intent, so it receives the same extras a real launch would.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(S2iHistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.lv_history);
        // Lets work queued on the main looper within 100 ms run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, list.getChildCount());
        assertEquals("2024-05-02 11:00:00", text(list.getChildAt(0), R.id.title));
        assertEquals("Wine Co.", text(list.getChildAt(0), R.id.info));
        assertEquals("2024-05-01 10:00:00", text(list.getChildAt(1), R.id.title));

        // a row shows its stored answer again
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent result = shadowOf(history).getNextStartedActivity();
        assertEquals(S2iDecodeSuccessActivity.class.getName(), result.getComponent().getClassName());
        NanogridDecodersResponseModel shown = EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class).getDecodersResponseModel();
        assertEquals(17, shown.getId());
        assertEquals("Tea Co.", shown.getNanogrid().getBrandOwnerName());
        assertEquals("Green tea", shown.getNanogrid().getNanogridProduct().getName());

        // nothing checked, nothing deleted
        history.findViewById(R.id.btn_history_delete).performClick();
        // With no box checked, the delete button only shows this toast and both rows stay.
        assertEquals(history.getString(R.string.s2i_history_select_to_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.getAllHistoryData().size());

        CheckBox check = list.getChildAt(0).findViewById(R.id.cb_deletehistory);
        assertTrue(check.isShown());
        check.performClick();
        history.findViewById(R.id.btn_history_delete).performClick();
        // A new HistoryStore is used for the read, so the result does not depend on state held by
        // the first instance.
        List<?> left = new HistoryStore().getAllHistoryData();
        assertEquals(1, left.size());
        assertEquals(17, ((S2iShowHistoryDto) left.get(0)).getNanoGridId());
        // Deleting row 18 must also remove its stored answer, looked up here by answer id.
        assertNull(store.getHistoryNanogridById(18));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getChildCount());
        assertEquals("2024-05-01 10:00:00", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void historyRowIsHiddenByTheHostSettingExceptInDebug() {
        // The hide flag is set and debug is not, so the row is hidden; the second build adds the
        // debug flag, which overrides the hide flag.
        GlobInfo.setConfigValue("S2I_HIDE_HISTORY", "true");
        assertFalse(Robolectric.buildActivity(S2iSettingActivity.class).setup().get().findViewById(R.id.history).isShown());
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        assertTrue(Robolectric.buildActivity(S2iSettingActivity.class).setup().get().findViewById(R.id.history).isShown());
    }

    /** The history row the camera screen saves for a decoded scan. */
    private static S2iShowHistoryDto row(int answerId, String date, String brandOwner) {
        S2iShowHistoryDto dto = new S2iShowHistoryDto();
        // Result code 2 matches the resultCode of the answer built below.
        dto.setResultCode(2);
        dto.setBrandOwnerName(brandOwner);
        dto.setDate(date);
        dto.setNanoGridId(answerId);
        return dto;
    }

    /** A decode answer as the service sends it. */
    private static NanogridDecodersResponseModel answer(int id, String brandOwner, String product) {
        // Nested ids are offset from the answer id: for id 17, the record is 117 and the info 217.
        // This way the two saved answers never share a child id.
        String json = "{\"id\":" + id + ",\"resultCode\":2,\"createTime\":1714528800000,\"imageQuality\":85.0,"
                + "\"nanogrid\":{\"id\":" + id + ",\"data\":\"https://www.example.com/p\",\"clientId\":1,\"serialNumber\":123,"
                + "\"productId\":2,\"brandOwnerName\":\"" + brandOwner + "\",\"nanogridProduct\":{\"id\":2,\"name\":\""
                + product + "\",\"decodeWebOrder\":1}},"
                + "\"decodeRecord\":{\"id\":" + (id + 100) + ",\"decodeInfos\":[{\"id\":" + (id + 200)
                + ",\"resultCode\":2,\"imageQuality\":85.0,\"nanoCount\":12}]}}";
        return new Gson().fromJson(json, NanogridDecodersResponseModel.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
