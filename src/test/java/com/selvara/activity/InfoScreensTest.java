/*
 * Robolectric tests act on the info screens opened from Settings the way a user would: they click
 * the contact rows, the licence list, the permission rows and the language list. They then check
 * the intent each click started and the text the next screen shows. A started intent is popped
 * from the activity's shadow and passed to a new Robolectric build, so the test follows the
 * navigation into S2iWebViewActivity by hand. WebScreensTest's helpers read that screen's last
 * loaded URL and its title. The chosen language is stored in GlobInfo config and read by screens
 * built later, so the order of builds inside a language test matters.
 */
package com.selvara.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvara.util.GlobInfo;
import com.selvara.util.LanguageUtil;
import com.selvara.yanbang.S2iMainActivity;
import com.selvara.yanbang.S2iSplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;

import static com.selvara.activity.WebScreensTest.title;
import static com.selvara.activity.WebScreensTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info pages opened from Settings (contact, licences, permissions, language). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void contactRowsDialBrowseAndMail() {
        // setup() runs create, start and resume, so the rows' click listeners are bound before
        // performClick.
        S2iContactActivity contact = Robolectric.buildActivity(S2iContactActivity.class).setup().get();
        contact.findViewById(R.id.ll_phone).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once and later reads see only later starts.
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected URI is built from the same string resource the screen uses, so the test
        // holds whatever number the resource contains.
        assertEquals(Uri.parse("tel:" + contact.getString(R.string.s2i_contact_tel_num)), dial.getData());

        contact.findViewById(R.id.ll_website).performClick();
        // Robolectric records the website row's intent but does not start it, so that intent is
        // replayed into a fresh web view screen.
        S2iWebViewActivity site = Robolectric.buildActivity(S2iWebViewActivity.class,
                shadowOf(contact).getNextStartedActivity()).setup().get();
        assertEquals(contact.getString(R.string.s2i_contact_website_url), web(site, R.id.wv_web).getLastLoadedUrl());
        assertEquals(contact.getString(R.string.s2i_contact_website), title(site));

        contact.findViewById(R.id.ll_email).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:" + contact.getString(R.string.s2i_contact_email_addr)), mail.getData());
    }

    @Test
    public void mailRowWithoutMailAppShowsToast() {
        S2iContactActivity contact = Robolectric.buildActivity(S2iContactActivity.class).setup().get();
        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // no mail app is registered, so ACTION_SENDTO fails and the screen must show the toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        contact.findViewById(R.id.ll_email).performClick();
        assertEquals(contact.getString(R.string.s2i_no_mail_android), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceListShowsEveryAssetEntryAndOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expected rows come from the same asset the screen reads, so the count, the order and
        // the "name", "license" and "link" fields are compared without copying them into the test.
        JsonArray entries = JsonParser.parseReader(new InputStreamReader(app.getAssets().open("openResourceLicenses.json"), "UTF-8")).getAsJsonArray();
        S2iOpenSourceLicensesActivity screen = Robolectric.buildActivity(S2iOpenSourceLicensesActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.openSourceLicenses);
        assertEquals(entries.size(), list.getAdapter().getCount());
        // After the loop this holds the last row's view, which is reused as the clicked view.
        View row = null;
        for (int i = 0; i < entries.size(); i++) {
            // A null convertView makes the adapter inflate and bind a new row for every position.
            row = list.getAdapter().getView(i, null, list);
            JsonObject entry = entries.get(i).getAsJsonObject();
            assertEquals(entry.get("name").getAsString(), ((TextView) row.findViewById(R.id.openLicensesName)).getText().toString());
            assertEquals(entry.get("license").getAsString(), ((TextView) row.findViewById(R.id.openLicense)).getText().toString());
        }
        // With an empty asset the loop never runs and this is -1, so the test needs at least one
        // licence entry.
        int last = entries.size() - 1;
        // Position and id are both the last index, so the started page must carry the last entry's
        // name and link.
        list.performItemClick(row, last, last);
        S2iWebViewActivity page = Robolectric.buildActivity(S2iWebViewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(entries.get(last).getAsJsonObject().get("name").getAsString(), title(page));
        assertEquals(entries.get(last).getAsJsonObject().get("link").getAsString(), web(page, R.id.wv_web).getLastLoadedUrl());
    }

    @Test
    public void permissionRowsShowStateAfterReturnAndLinkToSystemSettings() {
        ActivityController<S2iPermissionSettingActivity> controller = Robolectric.buildActivity(S2iPermissionSettingActivity.class).setup();
        S2iPermissionSettingActivity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.rv_setting_permission);
        // The list has three rows, and index 2 is the camera row, the only permission this test
        // grants.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.s2i_permission_camera_title), rowText(rows, 2, R.id.tv_permission_name));
        assertEquals(screen.getString(R.string.s2i_permission_state_denied), rowText(rows, 2, R.id.tv_permission_state));
        // granted in the system settings, then back to this screen
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Pause then resume mimics coming back from the system settings; the new state is expected
        // only after this, as the screen reads permissions again on return.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.s2i_permission_state_granted), rowText(rows, 2, R.id.tv_permission_state));
        // Row 0 stays denied because only CAMERA was granted.
        assertEquals(screen.getString(R.string.s2i_permission_state_denied), rowText(rows, 0, R.id.tv_permission_state));

        screen.findViewById(R.id.tv_open_system_setting).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        // This literal equals the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + screen.getPackageName()), settings.getData());
    }

    @Test
    public void choosingChineseRestartsAppWithChineseStrings() {
        S2iLanguageActivity screen = Robolectric.buildActivity(S2iLanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_language);
        // Position 0 is checked on the first open, before any language has been chosen in this
        // test.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals("中文", list.getAdapter().getItem(1));
        // Clicking row 1 picks Chinese, a language not in force, so the screen restarts the app.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(S2iSplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must clear the task, so no screen built under the old language stays below
        // the splash screen.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        // The choice is persisted under LanguageUtil.LANGUAGE_KEY, which is what later screens
        // read.
        assertEquals("S2I_LANGUAGE_ZH", GlobInfo.getConfigValue(LanguageUtil.LANGUAGE_KEY, ""));

        // A screen built after the choice reads the stored language, so its title comes out in
        // Chinese.
        S2iContactActivity next = Robolectric.buildActivity(S2iContactActivity.class).setup().get();
        assertEquals("联系我们", title(next));
        // choosing the language in force again only closes the list
        S2iLanguageActivity again = Robolectric.buildActivity(S2iLanguageActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.lv_language);
        // The list now checks row 1, the stored choice, which is why clicking it again counts as
        // the language in force.
        assertEquals(1, list2.getCheckedItemPosition());
        list2.performItemClick(list2.getAdapter().getView(1, null, list2), 1, 1);
        // No restart intent is recorded, only the finish asserted next.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void choosingJapaneseShowsJapaneseScreensAndEnglishGoesBack() {
        // Row 3 is Japanese and row 2 is English, as the names returned by choose show.
        assertEquals("日本語", choose(3));
        S2iMainActivity main = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
        assertEquals("商品確認", ((TextView) main.findViewById(R.id.tv_main_button_label)).getText().toString());
        S2iSettingActivity settings = Robolectric.buildActivity(S2iSettingActivity.class).setup().get();
        assertEquals("設定", title(settings));
        assertEquals("日本語", ((TextView) settings.findViewById(R.id.language_view)).getText().toString());

        // Switching to English rebuilds Settings with English title and language label, proving
        // the change goes both ways.
        assertEquals("English", choose(2));
        settings = Robolectric.buildActivity(S2iSettingActivity.class).setup().get();
        assertEquals("Settings", title(settings));
        assertEquals("English", ((TextView) settings.findViewById(R.id.language_view)).getText().toString());
    }

    /** Picks a row of the language list (the app restarts); returns the row's name. */
    private static String choose(int position) {
        // Each call builds a new language screen, so its checked row reflects the language stored
        // by the previous call.
        S2iLanguageActivity screen = Robolectric.buildActivity(S2iLanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_language);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Every call must start the splash screen; choosing the language already in force starts
        // nothing, the intent would be null and this line would throw, so callers pass only a
        // different language.
        assertEquals(S2iSplashScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The name is read from the same adapter after the click, matching the row that was
        // chosen.
        return (String) list.getAdapter().getItem(position);
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        // RecyclerView binds view holders only during layout; measuring and laying out in a 1080
        // by 4000 pixel box gives room for all three rows, so findViewHolderForAdapterPosition
        // does not return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
