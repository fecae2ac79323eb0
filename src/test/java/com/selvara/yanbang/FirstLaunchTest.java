/*
 * Runs the app's launch flow under Robolectric and checks which screen each step starts, using the
 * intent that each activity records as started. The helper nextAfterSplash runs a splash screen
 * until it hands over. The first and second tests then call it again after agreeing or cancelling,
 * to check that only agreeing changes where a later splash leads. Robolectric gives each test
 * fresh app state, so every test begins with no consent stored.
 */
package com.selvara.yanbang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash → privacy consent on first launch → main screen; later launches skip the privacy screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void firstLaunchAsksForConsentOnceThenOpensMainScreen() throws Exception {
        // No consent has been stored yet in this test, so the splash has to hand over to the
        // privacy screen.
        Intent next = nextAfterSplash();
        assertEquals(S2iPrivacyActivity.class.getName(), next.getComponent().getClassName());

        // The privacy screen is built from the splash's own intent, so it gets any extras the
        // splash attached.
        S2iPrivacyActivity privacy = Robolectric.buildActivity(S2iPrivacyActivity.class, next).setup().get();
        privacy.findViewById(R.id.btn_privacy_agree).performClick();
        Intent main = shadowOf(privacy).getNextStartedActivity();
        assertEquals(S2iMainActivity.class.getName(), main.getComponent().getClassName());
        // Agreeing must also finish the consent screen, not just start the main screen on top of
        // it.
        assertTrue(privacy.isFinishing());

        S2iMainActivity mainActivity = Robolectric.buildActivity(S2iMainActivity.class, main).setup().get();
        Banner<?, ?> banner = mainActivity.findViewById(R.id.banner);
        assertEquals(2, banner.getRealCount());
        // other keys (volume) do not count; the first Back press only arms the double-press exit
        mainActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Null here means the volume key showed no toast at all, since nothing has shown a toast
        // earlier in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
        mainActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(mainActivity.getString(R.string.s2i_msg_exit), ShadowToast.getTextOfLatestToast());

        // A second splash run in the same test now sees the consent stored by the agree click and
        // goes straight to the main screen.
        assertEquals(S2iMainActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void cancellingConsentClosesWithoutAgreeing() throws Exception {
        S2iPrivacyActivity privacy = Robolectric.buildActivity(S2iPrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.btn_privacy_cancel).performClick();
        // Cancelling is expected to open a confirmation AlertDialog rather than close at once;
        // getLatestDialog returns the most recently shown one.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs work the negative button posted, so finishing has taken
        // effect before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isFinishing());
        // Declining stores no consent, so a new splash still leads to the privacy screen.
        assertEquals(S2iPrivacyActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void splashLeftBeforeItsTimerOpensNothing() throws Exception {
        ActivityController<S2iSplashScreenActivity> splash = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup();
        splash.pause().stop().destroy();
        // Waits past the splash's 2 s timer, so a start left pending after destroy would have run
        // by the following idle.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Starts the splash screen and waits for its 2 s timer to start the next screen. */
    private static Intent nextAfterSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup().get();
        // Polls at most 50 times with 100 ms sleeps, about 5 s, idling the main looper each time
        // so the timer's posted work can run; peek leaves the intent in place for
        // getNextStartedActivity below.
        for (int i = 0; i < 50 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The splash has to finish itself when it hands over.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }
}
