/*
 * Feedback web page that answers the WebView's file chooser by taking a photo. init installs a
 * WebChromeClient that stores the chooser callback and launches the camera. The camera writes to a
 * fixed feedback.jpg in the app's external pictures folder, shared through a FileProvider URI.
 * onActivityResult gives the WebView either the returned data URI or, when no data comes back,
 * that file's URI, then clears the callback; a cancel or an unknown request code answers null.
 * onBeforeLoad appends the decodeId extra to the page URL.
 */
package com.selvara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Feedback界面
 **/
public class FeedbackWebActivity extends S2iWebViewActivity {
    /**
     * URI of the capture target file, used as the result when the camera returns no data.
     */
    private Uri cameraImageUri;
    /**
     * Pending chooser callback. Every answer sets it to null, so each chooser request is answered
     * once.
     */
    private ValueCallback mUploadCallbackAboveL;
    @Override
    protected void init() {
        super.init();
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this activity will answer the callback
                // itself.
                mUploadCallbackAboveL = filePathCallback;
                launchImageCapture();
                return true;
            }
        });
    }

    private void launchImageCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is fixed, so each capture overwrites the previous feedback photo.
        String imageFileName = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "feedback.jpg";
        File imageFile = new File(imageFileName);
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // The authority is the package name plus .fileprovider, and it must match the provider
        // declared for the app.
        cameraImageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", imageFile);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(takePictureIntent, 129);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 129) {
                Uri[] uris;

                if (data == null || data.getData() == null) {
                    // 从相机返回的数据为空，以拍照图片为返回数据
                    uris = new Uri[]{cameraImageUri};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                    mUploadCallbackAboveL = null;
                } else {
                    // 不为空，使用返回的数据
                    uris = new Uri[]{data.getData()};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                    mUploadCallbackAboveL = null;
                }
            } else if (requestCode == 128) {
                Uri[] uris;

                if (data == null) {
                    uris = new Uri[]{cameraImageUri};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                    mUploadCallbackAboveL = null;
                } else {
                    uris = new Uri[]{data.getData()};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                    mUploadCallbackAboveL = null;
                }
            } else {
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                    mUploadCallbackAboveL = null;
                }
            }
        } else {
            // Answering null after a cancel releases the chooser, so the page can open it again.
            if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }
        }
    }

    /**
     * Feedback拼接decodeId
     */
    @Override
    protected void onBeforeLoad() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, so a number is always appended. For example, decodeId 42
        // adds the suffix 42 to the URL.
        int decodeId = intent.getIntExtra("decodeId", 0);
        url = url + decodeId;
    }
}
