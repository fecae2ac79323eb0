/*
 * Drives the app's web screens under Robolectric by building each activity with setup(), taking
 * its WebView shadow and calling the WebViewClient or WebChromeClient callbacks directly, as if
 * the page had raised them. Intents the screens start are read back with getNextStartedActivity.
 * For the privacy screen, that intent is fed into a second activity build, so the chain from span
 * click to intent to page load is checked end to end. Configuration goes in through
 * GlobInfo.setConfigValue before the activity is built, because the later asserts compare against
 * exactly those values. The helpers at the bottom read the navigation title, fetch a WebView
 * shadow and fake a request that carries only its URL.
 */
package com.selvara.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.yanbang.OemWebViewActivity;
import com.selvara.yanbang.S2iPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading the privacy policy and the user agreement in the app's browser screens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void privacyPhrasesOpenTheConfiguredPolicyAndAgreementPages() {
        // Both URLs are set before the screen is built; the asserts at the end of the loop compare
        // against these exact strings.
        GlobInfo.setConfigValue(GlobInfo.KEY_PRIVACY_URL, "https://www.example.com/privacy");
        GlobInfo.setConfigValue(GlobInfo.KEY_USER_AGREEMENT_URL, "https://www.example.com/agreement");
        S2iPrivacyActivity privacy = Robolectric.buildActivity(S2iPrivacyActivity.class).setup().get();
        TextView text = privacy.findViewById(R.id.tv_privacy_bottom_text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly two clickable phrases are expected, and the loop tells them apart by text rather
        // than by span order, so it does not depend on which span comes first.
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            String phrase = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            // A phrase equal to s2i_privacy_compare is the policy link, and any other span is
            // counted as the agreement link, which is why the span count is pinned first.
            boolean isPrivacy = phrase.equals(privacy.getString(R.string.s2i_privacy_compare));
            span.onClick(text);
            // The intent the click started is replayed into a real OemWebViewActivity, so the
            // title it shows and the URL it loads are checked, not only the intent extras.
            OemWebViewActivity page = Robolectric.buildActivity(OemWebViewActivity.class,
                    shadowOf(privacy).getNextStartedActivity()).setup().get();
            assertEquals(privacy.getString(isPrivacy ? R.string.s2i_privacy_title : R.string.s2i_user_agreement), title(page));
            assertEquals(isPrivacy ? "https://www.example.com/privacy" : "https://www.example.com/agreement",
                    web(page, R.id.wv_web).getLastLoadedUrl());
        }
    }

    /** Settings "privacy": the policy page; a link back to it with history steps back instead of loading again. */
    @Test
    public void protocolScreenLoadsPolicyAndStepsBackToIt() {
        GlobInfo.setConfigValue(GlobInfo.KEY_PRIVACY_URL, "https://www.example.com/privacy");
        S2iProtocolActivity protocol = Robolectric.buildActivity(S2iProtocolActivity.class).setup().get();
        ShadowWebView web = web(protocol, R.id.webview_protocol);
        assertEquals("https://www.example.com/privacy", web.getLastLoadedUrl());
        WebView view = protocol.findViewById(R.id.webview_protocol);
        // A link to any other URL is left to the WebView itself, so the client returns false.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, request("https://www.example.com/other")));
        // Once history exists, a request for the policy URL itself is consumed (true) and becomes
        // exactly one goBack call instead of a second load.
        web.setCanGoBack(true);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, request("https://www.example.com/privacy")));
        assertEquals(1, web.getGoBackInvocations());
    }

    /** Settings "user agreement": the browser loads the URL and routes links by scheme. */
    @Test
    public void browserLoadsPageAndRoutesLinksByScheme() {
        // The title extra is a string resource id rather than text; the title assert checks that
        // the screen resolves it.
        Intent intent = new Intent().putExtra("webSiteTitle", R.string.s2i_user_agreement)
                .putExtra("webSiteUrl", "https://www.example.com/agreement");
        S2iWebViewActivity browser = Robolectric.buildActivity(S2iWebViewActivity.class, intent).setup().get();
        ShadowWebView web = web(browser, R.id.wv_web);
        assertEquals(browser.getString(R.string.s2i_user_agreement), title(browser));
        assertEquals("https://www.example.com/agreement", web.getLastLoadedUrl());
        WebView view = browser.findViewById(R.id.wv_web);

        // A tel: link is consumed by the screen and turned into an ACTION_DIAL intent that carries
        // the same URI unchanged.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, request("tel:4008001234")));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());

        // An http(s) link is also consumed, but it is loaded into the same WebView, so
        // getLastLoadedUrl moves on to it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, request("https://www.example.com/next")));
        assertEquals("https://www.example.com/next", web.getLastLoadedUrl());

        // A mailto: link goes out as an ACTION_VIEW intent instead of being loaded.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, request("mailto:support@vendor.example")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(browser).getNextStartedActivity().getAction());

        // a mini-program link goes to WeChat (the real SDK) once the app has a WeChat id, and the page closes
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://wap/miniapp/gh_1a2b/0/pages/index")));
        // Setting the id only after the first call shows that the earlier false came from the
        // missing id alone, since the identical link is then accepted and closes the screen.
        GlobInfo.setConfigValue(GlobInfo.KEY_WECHAT_APP_ID, "wx0123456789abcdef");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://wap/miniapp/gh_1a2b/0/pages/index")));
        assertTrue(browser.isFinishing());
    }

    /** A mini-program link without a page opens the home page; one without its type, or with a type that is no number, opens nothing. */
    @Test
    public void miniProgramLinkWithoutPageOpensAndBrokenOnesStay() {
        // The WeChat id is set up front, so only the shape of each link decides the outcome below.
        GlobInfo.setConfigValue(GlobInfo.KEY_WECHAT_APP_ID, "wx0123456789abcdef");
        S2iWebViewActivity browser = Robolectric.buildActivity(S2iWebViewActivity.class,
                new Intent().putExtra("webSiteUrl", "https://www.example.com/product")).setup().get();
        WebView view = browser.findViewById(R.id.wv_web);
        // Only the id segment, with no type segment after it, so the link is refused.
        assertFalse(web(browser, R.id.wv_web).getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://wap/miniapp/gh_1a2b")));
        // A type segment that is not a number is refused as well, even though a page path follows
        // it.
        assertFalse(web(browser, R.id.wv_web).getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://wap/miniapp/gh_1a2b/release/pages/index")));
        // The refused links leave the screen open; only the accepted link below finishes it.
        assertFalse(browser.isFinishing());
        assertTrue(web(browser, R.id.wv_web).getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://wap/miniapp/gh_1a2b/0")));
        assertTrue(browser.isFinishing());
    }

    /** A page asking for the location gets it only when the user agrees. */
    @Test
    public void pageAskingForLocationWaitsForTheUser() {
        S2iWebViewActivity browser = Robolectric.buildActivity(S2iWebViewActivity.class,
                new Intent().putExtra("webSiteUrl", "https://www.example.com/product")).setup().get();
        // Each answer is recorded as "origin allow retain", so the final check covers both the
        // order and the values.
        List<String> answers = new ArrayList<>();
        // Negative is clicked on the first pass and positive on the second; each pass raises a
        // fresh prompt.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            web(browser, R.id.wv_web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com/",
                    (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
            // Before the click, this prompt has not answered yet because the callback waits on the
            // dialog: zero answers on the first pass, one (the earlier refusal) on the second.
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? 0 : 1, answers.size());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // The click's result may be posted to the main looper, so the looper is drained before
            // the next pass and before the final check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // retain is false in both answers, so neither choice is kept for the origin.
        assertEquals(Arrays.asList("https://www.example.com/ false false", "https://www.example.com/ true false"), answers);
    }

    /** A camera that answers OK with an intent but no image URI: the page gets the photo file. */
    @Test
    public void feedbackPhotoAnsweredWithoutUriGivesTheCapturedFile() {
        FeedbackWebActivity feedback = Robolectric.buildActivity(FeedbackWebActivity.class,
                new Intent().putExtra("webSiteUrl", "https://www.example.com/feedback?id=")).setup().get();
        // A one-element array lets the lambda store the URIs it is handed.
        Uri[][] chosen = new Uri[1][];
        web(feedback, R.id.wv_web).getWebChromeClient().onShowFileChooser(feedback.findViewById(R.id.wv_web),
                uris -> chosen[0] = uris, null);
        Intent capture = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // An empty Intent with RESULT_OK carries no data URI, so the page must get the file the
        // screen passed to the camera as EXTRA_OUTPUT.
        shadowOf(feedback).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), chosen[0][0]);
    }

    /** Settings "feedback list": the title follows the page; back steps through the history, then leaves. */
    @Test
    public void customTitleBrowserFollowsPageTitleAndBacksThroughHistory() {
        ActivityController<S2iCustomTitleWebViewActivity> controller = Robolectric.buildActivity(S2iCustomTitleWebViewActivity.class,
                new Intent().putExtra("webSiteUrl", "https://www.example.com/feedback")).setup();
        S2iCustomTitleWebViewActivity browser = controller.get();
        ShadowWebView web = web(browser, R.id.wv_web);
        // Calling onReceivedTitle directly mimics the page reporting its title; the navigation
        // title must follow it.
        web.getWebChromeClient().onReceivedTitle(browser.findViewById(R.id.wv_web), "Feedback list");
        assertEquals("Feedback list", title(browser));
        // With history, back steps back in the WebView and keeps the screen open; without history,
        // the same button finishes the activity.
        web.setCanGoBack(true);
        browser.findViewById(R.id.navigation_btn_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        web.setCanGoBack(false);
        browser.findViewById(R.id.navigation_btn_back).performClick();
        assertTrue(browser.isFinishing());
    }

    static String title(Activity activity) {
        // Every screen in these tests shows its title in the shared navigation_title_default view.
        return ((TextView) activity.findViewById(R.id.navigation_title_default)).getText().toString();
    }

    static ShadowWebView web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    static WebResourceRequest request(String url) {
        // Every method of the proxy answers with the parsed Uri, so only getUrl() gives a
        // meaningful value; a call to a method with another return type, such as isForMainFrame(),
        // would throw a ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
