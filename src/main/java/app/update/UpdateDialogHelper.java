/*
 * Shows the app-update dialog built from the first software version in
 * S2iClientManager.mClientInit, after checking that the network is up. isForceUpdate decides
 * whether the dialog can be cancelled; it is true when the debug config flag or the server's force
 * flag is set. The update button opens the version web page through openWebsite, which also clears
 * the debug flag. When the helper was built with a CameraEventListener, scanning is paused while
 * the dialog shows and resumed on dismiss; capture is also disabled if the website was opened.
 */
package app.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebSettings;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.activity.CameraEventListener;
import com.selvara.main.S2iClientManager;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

public class UpdateDialogHelper {

    private final Context context;
    private CameraEventListener host;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder = null;
    private long lastClickTime;
    private boolean forced;
    /**
     * Set by openWebsite and never cleared, so every later dismiss of this helper's dialog
     * disables capture.
     */
    private boolean openedWebsite = false;

    public boolean isForced() {
        return forced;
    }

    public UpdateDialogHelper(Context mContext) {
        this.context = mContext;
    }

    public UpdateDialogHelper(Context mContext, CameraEventListener mHost) {
        this.context = mContext;
        this.host = mHost;
    }

    /**
     * In debug builds the STR_REG_UPDATEVERSION config flag forces the update; otherwise the
     * server's software entry decides.
     */
    public static boolean isForceUpdate() {
        if (GlobInfo.isDebug()
                && GlobInfo.getConfigValue(GlobInfo.STR_REG_UPDATEVERSION, false)) {
            return true;
        }
        return S2iClientManager.mClientInit.getSoftware().isForceUpdate();
    }

    /**
     * Without a network connection, a tip dialog with the network error text is shown instead of
     * the update dialog.
     */
    public void checkAndShowUpdate() {


        if (NetUtil.checkNetworkState()) {
            showUpdateDialog();
        } else {
            GlobInfo.createLoupeTipDialog(context, context.getString(R.string.s2i_detect_permission_title), context.getString(R.string.s2i_net_error));
        }
    }


    private void showUpdateDialog() {
        try {
            if (S2iClientManager.mClientInit != null && S2iClientManager.mClientInit.getSoftware() != null &&
                    S2iClientManager.mClientInit.getSoftware().getSoftwareVersions() != null &&
                    S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().size() != 0) {
                if (dialogBuilder == null) {
                    dialogBuilder = new AlertDialog.Builder(context, R.style.dialog_uvc);
                }
                dialogBuilder.setTitle(context.getString(R.string.s2i_dialog_update_title) + "(" + Constants.getAppVersion() + ")")
                        .setMessage(S2iClientManager
                                .mClientInit
                                .getSoftware()
                                .getSoftwareVersions().get(0).getDescription())
                        .setPositiveButton(R.string.s2i_btn_update, null);
                // Non-cancelable is the default; only the non-forced branch below turns cancel
                // back on and adds the Cancel button.
                dialogBuilder.setCancelable(false);
                if (isForceUpdate()) {
                    forced = true;
                } else {
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setNegativeButton(R.string.s2i_btn_cancel, null);
                    forced = false;
                }

                // The dialog is created once and reused, so builder changes made after the first
                // call do not change the dialog already built.
                if (dialog == null) {
                    dialog = dialogBuilder.create();
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                    // Only a helper built with a host pauses it; onDismiss sets the scanning
                    // state back.
                    if (host != null) {
                        host.setScanningState(true, true);
                    }
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (host == null) {
                            return;
                        }
                        host.setScanningState(false, true);
                        if (openedWebsite){
                            host.setCaptureEnabled(false);
                        }
                    }
                });
                // The positive button was given a null listener and is rewired here, after show,
                // because getButton only returns a button once the dialog is showing. Replacing
                // its listener also stops the automatic dismiss, so a forced dialog stays open
                // after the tap.
                Button updateButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                updateButton.setOnClickListener(view -> {
                    // ignore repeated taps within two seconds
                    if (System.currentTimeMillis() - lastClickTime < 2000) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    openWebsite();
                    if (!isForceUpdate()) {
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the builder and the forced flag; an empty negative label is used to remove the
     * Cancel button when the update is forced.
     */
    public void refreshCancelOption() {
        boolean isForce = isForceUpdate();
        if (isForce) {
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton("", null);
        } else {
            dialogBuilder.setCancelable(true);
            dialogBuilder.setNegativeButton(R.string.s2i_btn_cancel, null);
        }
        forced = isForce;
    }

    public void openWebsite() {
        // Clearing the debug flag means that, in debug builds, only the server's force flag can
        // keep the update forced after this.
        GlobInfo.setConfigValue(GlobInfo.STR_REG_UPDATEVERSION, false);
        openedWebsite = true;
        Intent intent = new Intent(context, S2iWebViewActivity.class);
        intent.putExtra("webSiteTitle", R.string.s2i_dialog_update_title);
        intent.putExtra("webSiteUrl", Constants.getVersionUrl());
        // LOAD_NO_CACHE makes the web view load the version page from the network rather than from
        // its cache.
        intent.putExtra("cacheMode", WebSettings.LOAD_NO_CACHE);
        context.startActivity(intent);
    }

}
