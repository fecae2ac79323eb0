/*
 * Checks the help list, whose rows come from the shooting modes in the current client init, along
 * with its detail pages and the help video screen. The clientInit helper writes a list of mode ids
 * into the service's software entry, runs the app's client init through the contact screen and
 * waits for its answer. titles measures and lays out the RecyclerView so its rows exist, then
 * reads each row's title. The detail page tests start the detail screen with a help key directly,
 * and texts gathers every TextView's text in the window to find the page body. Each test starts
 * with no client init.
 */
package com.selvara.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvara.main.S2iClientManager;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selvara.activity.WebScreensTest.title;
import static com.selvara.activity.WebScreensTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help list built from the shooting modes the client init offers, its pages and the help video. */
public class HelpScreensTest extends ServiceTestBase {

    @Before
    public void noClientInitYet() {
        // Without a client init the list falls back to the macro row alone, as
        // helpListFollowsTheOfferAndNeverIsEmpty expects.
        S2iClientManager.mClientInit = null;
    }

    @Test
    public void helpListOffersModeHelpAndVideo() {
        // A video URL in config adds the video row that ends the list.
        GlobInfo.setConfigValue(GlobInfo.KEY_HELP_VIDEO_URL, "https://www.example.com/help.mp4");
        // Modes 1, 3 and 9 give the macro and seal rows only; mode 9 adds no row.
        clientInit(1, 3, 9);
        S2iHelpActivity help = Robolectric.buildActivity(S2iHelpActivity.class).setup().get();
        RecyclerView rows = help.findViewById(R.id.rv_help_list);
        assertEquals(Arrays.asList(help.getString(R.string.s2i_help_macro_info), help.getString(R.string.s2i_help_seal_info),
                help.getString(R.string.s2i_help_video)), titles(rows));

        // The second row is the seal page; the detail screen is built from the intent it started.
        rows.getChildAt(1).performClick();
        S2iHelpDetailActivity seal = Robolectric.buildActivity(S2iHelpDetailActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals(help.getString(R.string.s2i_help_seal_info), title(seal));
        assertTrue(texts(seal.getWindow().getDecorView()).contains(help.getString(R.string.s2i_help_seal_text)));

        // The third row opens the video screen, which loads the configured URL.
        rows.getChildAt(2).performClick();
        S2iHelpVideoWebActivity video = Robolectric.buildActivity(S2iHelpVideoWebActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals("https://www.example.com/help.mp4", web(video, R.id.s2i_help_video_webView).getLastLoadedUrl());
    }

    @Test
    public void helpListFollowsTheOfferAndNeverIsEmpty() {
        // With no offer, the list holds only the macro row.
        assertEquals(Arrays.asList(string(R.string.s2i_help_macro_info)), titles(openHelp()));
        // Modes 2 and 7 give the QR and lupe rows.
        clientInit(2, 7);
        assertEquals(Arrays.asList(string(R.string.s2i_help_s2i_qr_info), string(R.string.s2i_help_lupe_info)), titles(openHelp()));
        clientInit(3);
        // Mode 3 alone gives the macro row.
        assertEquals(Arrays.asList(string(R.string.s2i_help_macro_info)), titles(openHelp()));
    }

    @Test
    public void helpPageShowsTheChosenModeAndMacroForUnknown() {
        // Title and body pairs, indexed by the help key minus one.
        int[][] pages = {{R.string.s2i_help_macro_info, R.string.s2i_help_macro_text}, {R.string.s2i_help_s2i_qr_info, R.string.s2i_help_s2i_qr_text},
                {R.string.s2i_help_seal_info, R.string.s2i_help_seal_text}, {R.string.s2i_help_lupe_info, R.string.s2i_help_lupe_text}};
        for (String help : new String[]{"1", "2", "3", "4", "9"}) {
            // An unknown key such as "9" falls back to index 0, the macro page.
            int[] page = pages[help.equals("9") ? 0 : Integer.parseInt(help) - 1];
            Activity detail = Robolectric.buildActivity(S2iHelpDetailActivity.class, new Intent().putExtra("help", help)).setup().get();
            assertEquals(string(page[0]), title(detail));
            assertTrue(help, texts(detail.getWindow().getDecorView()).contains(string(page[1])));
        }
    }

    /** Offers the given shooting modes and runs the app's client init against the stand-in. */
    private void clientInit(long... modeIds) {
        JsonArray modes = new JsonArray();
        // Each mode is written as an entry whose id and nested shootingMode id are both the given
        // id.
        for (long id : modeIds) {
            JsonObject mode = new JsonObject();
            mode.addProperty("id", id);
            mode.add("shootingMode", new JsonObject());
            mode.getAsJsonObject("shootingMode").addProperty("id", id);
            modes.add(mode);
        }
        // Replaces the offer in the shared service data before the client init runs.
        service.getData().root().getAsJsonObject("software").add("softwareShootingMode", modes);
        // Cleared so the wait below ends only when the new answer has been stored.
        S2iClientManager.mClientInit = null;
        Robolectric.buildActivity(S2iContactActivity.class).setup().get().doClientInitRequest();
        waitFor(() -> S2iClientManager.mClientInit != null);
        // Confirms the app accepted every offered mode, so the list checks test the help list and
        // not the parse.
        assertEquals(modeIds.length, Constants.getSoftware().getSoftwareShootingMode().size());
    }

    private static RecyclerView openHelp() {
        return Robolectric.buildActivity(S2iHelpActivity.class).setup().get().findViewById(R.id.rv_help_list);
    }

    private static List<String> titles(RecyclerView rows) {
        // A RecyclerView creates no child rows until it is measured and laid out; 4000 pixels
        // gives room for every row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_help_title)).getText().toString());
        }
        return titles;
    }

    static String texts(View view) {
        // Each TextView's text is followed by a newline, so joined texts stay separate for
        // contains checks.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // Walks ViewGroup children depth first; a view that is neither a TextView nor a group adds
        // an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static String string(int id) {
        // Reads from the application's resources, because no activity is open in the helper's
        // static context.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
