/*
 * Runs a QR and barcode scanning mode on top of BaseScanMode. It installs a QrView overlay and a
 * QrFocusView in the camera layout, takes preview frames through startDetect, and decodes one
 * frame at a time on a QrDecodeTask. The decoding flag is the state they share: startDetect sets
 * it and drops frames while it is set, and the task's onPostExecute clears it after acting on the
 * result. Decoding tries Huawei Scan Kit first and falls back to ZXing when that call throws. The
 * task also measures frame brightness to decide whether to show the torch switch. Decoded text is
 * either forwarded to the host, or checked against a white/black list and then opened in a web
 * view or a barcode screen.
 */
package com.selvara.activity.ScanMode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.selvara.activity.CameraEventListener;
import com.selvara.activity.S2iBarcodeActivity;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.camera.FocusView;
import com.selvara.camera.QrFocusView;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.QrCodeUtils;
import com.selvara.util.RLog;
import com.selvara.view.scan.NavigationSettingView;
import com.selvara.view.scan.QrView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描模式
 */
public class QrScanMode extends BaseScanMode {
    protected static final String TAG = "j";

    /**
     * Static, so it is shared by every QrScanMode instance. Non-null means the dialog is on
     * screen, which keeps resetNavigation from stacking a second one; the confirm button sets it
     * back to null.
     */
    private static AlertDialog unsupportedDialog;

    /**
     * True while a frame is being decoded, and also set when the device is unsupported;
     * startDetect ignores frames while it is true.
     */
    private boolean decoding = false;
    private QrDecodeTask decodeTask;

    public QrScanMode(ScanHost scanHost, boolean back, CameraEventListener callback) {
        super(scanHost, back, callback);
        // Builds scanView and focusView at construction time, so initLayout and the other methods
        // find them already created.
        setupNavigation();
    }

    @Override
    public boolean[] resetNavigation() {
        super.resetNavigation();
        showHintText(null,false);//初始化提示语

        callback.turnOffFlash();
        callback.setZoom(Constants.QR_ZOOM);//设置放大倍数
        //不支持扫码的设备直接弹出提示框
        if ("CRUISE".equals(Constants.getDeviceModelName())) {
            decoding = true;
            if (unsupportedDialog == null) {
                showUnsupportedDialog(context);
            }
        }

        return new boolean[]{false, false};
    }

    @Override
    protected void initNavigationButtons() {
        super.initNavigationButtons();
        if (settingView != null) {
            settingView.reset();
            if (hasBackButton) {
                settingView.initImageButton(NavigationSettingView.ButtonType.BACK, NavigationSettingView.ButtonLocation.LEFT);
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.RIGHT1);
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
                // On the root screen there is nowhere to go back to, so the back button is hidden
                // there.
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.BACK, isRootScreen() ? View.GONE : View.VISIBLE);
            } else {
                settingView.initImageButton(NavigationSettingView.ButtonType.SETTING, NavigationSettingView.ButtonLocation.LEFT);
            }
            //判断是否在界面显示切换按钮
            if(Constants.isScanSettings()) {
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.VISIBLE);
            }else{
                settingView.setButtonVisibility(NavigationSettingView.ButtonType.SETTING, View.GONE);
            }
            settingView.hideUseLessButton();
        }
        refreshButtonColor();
    }


    @Override
    public boolean initZoomAndFlash(int zoomSize) {
        super.initZoomAndFlash(zoomSize);
        RLog.i(TAG, "initZoomAndFlash " + zoomSize);
        // The base class loads the capture mode; false is always returned here.
        return false;
    }

    @Override
    public FocusView getFocusView() {
        return focusView;
    }

    @Override
    public int getDpi() {
        // Reports the same QR_ZOOM value that resetNavigation passes to setZoom.
        return Constants.QR_ZOOM;
    }

    @Override
    public String getTitle() {
        super.getTitle();
        return context.getString(R.string.s2i_scan_mode_qr);
    }

    @Override
    public ScanModel getScanModel() {
        return ScanModel.ENUM_SCAN_STATE_QRCODE;
    }

    @Override
    protected void hideGif() {
        Log.d(TAG, "initTipGif: hel");
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        scanView = new QrView(context);//指定界面的显示view是QrView
        focusView=new QrFocusView(context);
        focusView.setButtonName(context.getString(R.string.s2i_scan_mode_qr));
        //闪光灯开关回调
        ((QrView) scanView).setLightChangeListener((view, isCheck) -> {
            if (isCheck) {
                // The torch state is kept globally in QR_OPEN_LIGHT.
                callback.turnOnFlash();
                GlobInfo.QR_OPEN_LIGHT = true;
            } else {
                callback.turnOffFlash();
                GlobInfo.QR_OPEN_LIGHT = false;
            }
        });
        // Deferred until scanView has been attached and laid out, so that the torch button can be
        // placed relative to focusView's position.
        scanView.post(()->{
            if(focusView==null)return;
            ((QrView)scanView).setLightPosition(focusView);
        });
        initNavigationButtons();
    }


    @Override
    public void initLayout(RelativeLayout layout) {
        if (focusView != null) {
            if (focusView.getParent() == layout) {
                layout.removeView(focusView);
            }
            focusView.setVisibility(View.VISIBLE);
            layout.addView(focusView,2);
        }
        if (scanView != null) {
            try {
                if (scanView.getParent() == layout) {
                    layout.removeView(scanView);
                    RLog.i("允许LupeScan:removeView-focusView");
                }
                scanView.setVisibility(View.VISIBLE);
                layout.addView(scanView, 3);
                scanView.setHintVisible(View.GONE);
                hideGif();
            } catch (Exception e) {
                RLog.e(TAG, "addFocusViewToSuperview: error", e);
            }

        }
        setRippleVisible(false);
    }

    @Override
    public boolean showHintText(Integer resId, boolean update) {
        return false;
    }

    @Override
    public void startDetect(byte[] imageData, long length, int width, int height, int imageType, boolean takePic, List evList, float focusDistance) {
        RLog.i(TAG, "handlePreviewImageData " + decoding);
        if (decoding) {
            callback.setSkipPreviewDetect(false);
            return;
        }
        decoding = true;
        try{
            // An AsyncTask can execute only once, so each frame gets a new task, but only when
            // there is no earlier task or the earlier one has FINISHED.
            if (decodeTask == null || decodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                decodeTask = new QrDecodeTask(this, imageData, width, height, imageType);
                decodeTask.execute();
            }
        }catch (Exception e){
            e.printStackTrace();
            decoding = false;
            callback.setSkipPreviewDetect(false);
        }
    }

    @Override
    public void setSkipDetectEnabled(boolean enabled) {
        // The enabled argument is ignored; the skip-detect checkbox is always hidden in this mode.
        if (scanView != null) {
            scanView.setSkipDetectCheckBoxVisibility(View.GONE);
        }
    }

    @Override
    public void onDetectResult(SlaviDetectResult s2iDetectResult) {
        Log.d(TAG, "addAssistInfo: uu");
    }

    @Override
    public void showLightSwitch(boolean enable) {
        if (enable) {
            ((QrView) scanView).setLightVisibility(View.VISIBLE);
        } else {
            if (!GlobInfo.QR_OPEN_LIGHT) {
                ((QrView) scanView).setLightVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSoundPlayed(int soundId) {
    }

    @Override
    public synchronized void showHelpGif(Context context, int searchType) {
        Log.d(TAG, "showGifTip: dfjkd");
    }

    @Override
    public void onTouch(MotionEvent event, RelativeLayout layoutSuperView, int outSize) {
        // Any touch on the preview also hides the scan hint.
        super.onTouch(event, layoutSuperView, outSize);
        if (scanView != null) {
            scanView.setHintVisible(View.GONE);
        }
    }

    @Override
    public BaseScanMode findModeByIndex(int nNextModelIndex, ArrayList<BaseScanMode> list) {
        super.findModeByIndex(nNextModelIndex, list);
        BaseScanMode mode = null;
        int nNextIndex = 0;
        if (list.size()>0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getScanModel() == getScanModel()) {
                    if (nNextModelIndex == 0) {
                        nNextIndex = i + 1;
                        break;
                    }
                    if (nNextModelIndex == 1) {
                        nNextIndex = i - 1;
                        break;
                    }
                }
            }
            if (nNextIndex >= list.size()) {
                nNextIndex = list.size() - 1;
            } else if (nNextIndex < 0) {
                //越界就取第一个
                nNextIndex=0;
            }
            return list.get(nNextIndex);
        }else{
            RLog.i(TAG, "nNextModelIndex="+nNextIndex);
            for (BaseScanMode item : list) {
                //查找二维码模式
                if (item.getScanModel() == getScanModel()) {
                    mode = item;
                    break;
                }
            }
            //没有就取第一个
            if (mode == null) {
                mode = list.get(0);
            }
        }
        return mode;
    }

    private static void showUnsupportedDialog(final Context context) {
        // The layout is inflated against a throwaway parent without attaching it, so its layout
        // params resolve. The cancel button is hidden, leaving confirm as the only way to close
        // the dialog.
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_s2i_exit_confirm, new RelativeLayout(context), false)
                .findViewById(R.id.rl_exit);

        unsupportedDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before setContentView, so the custom layout replaces the default
        // AlertDialog content in the window that show created.
        unsupportedDialog.show();
        unsupportedDialog.setContentView(contentView);
        unsupportedDialog.setCanceledOnTouchOutside(false);
        // The dialog is non-cancelable and ignores outside touches, so it closes only through the
        // confirm button below.
        unsupportedDialog.setCancelable(false);
        Button confirmBtn = (Button) contentView.findViewById(R.id.grain_tip_btn_ok);
        LinearLayout cancelBtnLayout=((LinearLayout)contentView.findViewById(R.id.btn_cancel_layout));
        cancelBtnLayout.setVisibility(View.GONE);
        TextView tipTextView=(TextView)contentView.findViewById(R.id.location_tip_tv_msg);
        tipTextView.setText("此设备不支持扫一扫功能");
        confirmBtn.setText(R.string.s2i_btn_confirm);
        confirmBtn.setOnClickListener(v -> {
            unsupportedDialog.dismiss();
            unsupportedDialog = null;
        });
    }

    @Override
    public int getModeId() {
        return 7;
    }

    @Override
    public int getLayoutId() {
        return 3;
    }

    /**
     * A static nested class that reaches the mode only through scanMode. decodedText and
     * barcodeFormat are written in doInBackground and read in onPostExecute, and AsyncTask makes
     * the background writes visible on the main thread.
     */
    private static class QrDecodeTask extends AsyncTask<String, Long, Boolean> {
        private final byte[] imageData;
        private final BaseScanMode scanMode;
        private final int width;
        private final int height;
        com.google.zxing.Result zxingResult;
        String barcodeFormat;
        private String decodedText;
        int imageType;

        QrDecodeTask(BaseScanMode scanMode, byte[] imageData, int width, int height, int imageType) {
            this.scanMode = scanMode;
            this.imageData = imageData;
            this.width = width;
            this.height = height;
            this.imageType = imageType;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The raw NV21 frame is compressed to a JPEG at quality 50 and then decoded into a
            // downsampled Bitmap. With inSampleSize 4, a 4000-pixel-wide frame becomes 1000 pixels
            // wide; a 1920-pixel frame uses 2 and becomes 960.
            YuvImage image = new YuvImage(imageData, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 50, stream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = width > 2000 ? 4 : 2;
            byte[] jpegData =stream.toByteArray();
            final Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            // If the JPEG cannot be decoded, the task reports "not dark" and sets no text, so
            // onPostExecute just resumes scanning.
            if (bitmap==null){return false;}
            // Photo mode is set because a single still bitmap is analysed rather than a stream.
            HmsScanAnalyzerOptions orcDemoOptions = new HmsScanAnalyzerOptions.Creator()
                    .setHmsScanTypes(8191)
                    .setPhotoMode(true)
                    .create();
            try {
                //使用华为SDK获取二维码内容
                HmsScan[] orcScan = ScanUtil.decodeWithBitmap(scanMode.context, bitmap, orcDemoOptions);
                // Only the first result is used. Any scanType other than the three listed leaves
                // barcodeFormat null.
                if (orcScan != null && orcScan.length != 0) {
                    decodedText = orcScan[0].originalValue;
                    switch (orcScan[0].scanType){
                        case 1:
                            barcodeFormat="QR_CODE";
                            break;
                        case 128:
                            barcodeFormat="BAR_CODE";
                            break;
                        case -1:
                            barcodeFormat="UNKNOWN";
                            break;
                    }
                }
            } catch (Throwable throwable) {
                //华为识别失败时，使用ZXing获取二维码内容
                zxingResult = QrCodeUtils.decodeBitmap(bitmap, true);
                if (zxingResult != null) {
                    decodedText = zxingResult.getText();
                    barcodeFormat = zxingResult.getBarcodeFormat().name();
                    RLog.i(TAG, "decodeQR " + zxingResult.getBarcodeFormat());
                    RLog.i(TAG, "decodeQR " + zxingResult.getText());
                }
            }
            //检查亮度是否足够
            double brightValue = openCVUtils.checkBrightCustomPercent(imageData, width, height, 1.0F);
            if (brightValue < scanMode.createDetectParam().min_brightness) {
                return true;
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean isDarkEnvironment) {
            // The dark flag shows the torch button through showLightSwitch. The button is hidden
            // again only while the torch is off.
            scanMode.showLightSwitch(isDarkEnvironment);
            if (!TextUtils.isEmpty(decodedText)) {
                // With trace_callback enabled, the decoded text and format go straight to the
                // host, and the white/black list check and screen launch are skipped.
                if (GlobInfo.getConfigValue("trace_callback", false)) {
                    scanMode.host.onSendRequested(decodedText,
                            null,
                            null,
                            null,
                            false,
                            barcodeFormat,
                            24,
                            true,
                            null);
                } else {
                    //黑白名单校验
                    int checkWhiteBlackList = Constants.checkQrCodeListMatch(Constants.getSoftware(), decodedText);
                    RLog.i(TAG, "checkQrCodeWhiteBlackList ret: " + checkWhiteBlackList);
                    if (checkWhiteBlackList > 0) {
                        // Text that starts with an http or https scheme opens in the web view; any
                        // other content goes to the barcode screen under the key "qrContent".
                        if (decodedText.startsWith("http://") || decodedText.startsWith("https://")) {
                            scanMode.context.startActivity(new Intent(scanMode.context, S2iWebViewActivity.class)
                                    .putExtra("webSiteTitle", R.string.s2i_qr_scan_title)
                                    .putExtra("webSiteUrl", decodedText));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("qrContent", decodedText);
                            scanMode.context.startActivity(new Intent(scanMode.context, S2iBarcodeActivity.class)
                                    .putExtras(bundle));
                        }
                    } else {
                        String errorMsg = scanMode.context.getString(R.string.s2i_qrcode_blacklist_blocked);
                        if (checkWhiteBlackList == -1) {
                            errorMsg = scanMode.context.getString(R.string.s2i_qrcode_whitelist_blocked);
                        }
                        // The confirm button clears decoding and resumes scanning, so the preview
                        // continues after the user closes the error.
                        GlobInfo.createLoupeTipDialog2(scanMode.context, scanMode.context.getString(R.string.s2i_dialog_error_title),
                                errorMsg,
                         () -> {
                            RLog.i(TAG, "Alert dialog confirm button clicked");
                            if (scanMode instanceof QrScanMode) {
                                ((QrScanMode) scanMode).decoding = false;
                                scanMode.callback.resumeScan();
                            }
                        });
                    }
                }
            } else {
                // Nothing was decoded, so scanning resumes and the next preview frame can be
                // tried.
                scanMode.callback.resumeScan();
            }
            // The flag is cleared on every path through onPostExecute, which lets startDetect
            // accept the next frame.
            if (scanMode instanceof QrScanMode) {
                ((QrScanMode) scanMode).decoding = false;
            }
        }
    }
}
