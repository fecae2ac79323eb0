/*
 * Robolectric tests of UpdateDialogHelper on the main screen. Each test edits the software section
 * of the service data so its newest version is one above this build. It then runs the app's client
 * init request, waits for its result, shows the dialog, and checks the title, the buttons and what
 * the clicks do. A proxied CameraEventListener records each call with its arguments in hostCalls,
 * so the tests can assert exactly which host methods the dialog invoked and in what order.
 */
package app.update;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.google.gson.JsonObject;
import com.selvara.activity.CameraEventListener;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.testing.ServiceTestBase;
import com.selvara.util.GlobInfo;
import com.selvara.yanbang.BuildConfig;
import com.selvara.yanbang.S2iMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt for a server version newer than this build. */
public class UpdateDialogHelperTest extends ServiceTestBase {

    private static final String URL = "https://www.example.com/s2i/download/3.11.0";
    private final List<String> hostCalls = new ArrayList<>();
    /**
     * The dynamic proxy implements every interface method by logging the method name with its
     * arguments and returning null.
     */
    private final CameraEventListener host = (CameraEventListener) Proxy.newProxyInstance(CameraEventListener.class.getClassLoader(),
            new Class<?>[]{CameraEventListener.class}, (proxy, method, args) -> {
                hostCalls.add(method.getName() + Arrays.toString(args));
                return null;
            });
    private S2iMainActivity activity;

    @Before
    public void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Gives the active network the validated capability before the main activity is created.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        activity = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
    }

    @Test
    public void newerServerVersionIsOfferedAndOpensItsPage() {
        clientInit(false);
        // The fetched server version code is this build's code plus 1, so the check reports an
        // update.
        assertTrue(GlobInfo.checkVersion(activity, GlobInfo.getServiceVersionCode()));
        AlertDialog dialog = showDialog();
        // The version name follows the localised update title in parentheses.
        assertEquals(activity.getString(R.string.s2i_dialog_update_title) + "(3.11.0)",
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Showing the dialog pauses the host once, with both arguments true.
        assertEquals(Arrays.asList("setScanningState[true, true]"), hostCalls);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The intent the positive button started is built into the web page screen, to check which
        // address it loads.
        S2iWebViewActivity page = Robolectric.buildActivity(S2iWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(URL, shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After the dialog closes, the host is resumed with a false first argument and capture is
        // disabled, in that order.
        assertEquals(Arrays.asList("setScanningState[true, true]", "setScanningState[false, true]", "setCaptureEnabled[false]"), hostCalls);
    }

    @Test
    public void forcedUpdateCannotBeCancelled() {
        clientInit(true);
        AlertDialog dialog = showDialog();
        // A forced update hides the cancel button, and the back press must not close the dialog.
        assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(S2iWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Even after the page opens, the forced dialog stays showing and the host is never
        // resumed; only the pause call is recorded.
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("setScanningState[true, true]"), hostCalls);
    }

    /** Built without a host (as the settings screen builds it): update still opens the page. */
    @Test
    public void helperWithoutHostStillOpensTheUpdatePage() {
        clientInit(false);
        new UpdateDialogHelper(activity).checkAndShowUpdate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a host, the dialog still starts the page, passing the address in the webSiteUrl
        // extra.
        assertEquals(URL, shadowOf(activity).getNextStartedActivity().getStringExtra("webSiteUrl"));
        assertFalse(dialog.isShowing());
    }

    /** The stand-in lists a version newer than this build, then the app's client init fetches it. */
    private void clientInit(boolean forced) {
        // The first entry of softwareVersions is the one edited to be newer than this build.
        JsonObject software = service.getData().root().getAsJsonObject("software");
        software.addProperty("forceUpdate", forced);
        JsonObject newest = software.getAsJsonArray("softwareVersions").get(0).getAsJsonObject();
        newest.addProperty("versionCode", BuildConfig.VERSION_CODE + 1);
        newest.addProperty("versionName", "3.11.0");
        newest.addProperty("url", URL);
        // Cleared first, so waitFor can succeed only on the result of this request.
        S2iClientManager.mClientInit = null;
        new ClientInitNewRequest().doClientInit(activity, false);
        waitFor(() -> S2iClientManager.mClientInit != null);
    }

    private AlertDialog showDialog() {
        new UpdateDialogHelper(activity, host).checkAndShowUpdate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
