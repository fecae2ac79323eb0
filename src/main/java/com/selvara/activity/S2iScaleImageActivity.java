/*
 * Shows a zoomable image decoded from a base64 string. The string comes as a sticky
 * ScaleImageMessage over EventBus. The image is closed by tapping the close button or the
 * background. Registering in onCreate delivers the sticky message to getData at once on the main
 * thread, which fills base64Data before the bitmap is decoded. On destroy the bitmap is recycled,
 * the sticky message is removed when the screen is finishing, and the subscriber is unregistered.
 */
package com.selvara.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.S2i.s2i.R;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.selvara.eventbus.message.ScaleImageMessage;
import com.selvara.util.ImageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iScaleImageActivity extends AbsBaseActivity implements View.OnClickListener {
    private GestureImageView imageView;
    private ImageButton closeButton;
    private ConstraintLayout backgroundLayout;
    /**
     * Set by getData from the sticky message before onCreate decodes it.
     */
    private String base64Data;
    private Bitmap bitmap;

    /**
     * A null message leaves base64Data unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getData(ScaleImageMessage message) {
        if (message != null) {
            base64Data = message.getBase64String();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton || v == backgroundLayout) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before stringToBitmap below, because registering is what delivers the sticky
        // message and fills base64Data.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_s2i_scale_image);
        closeButton = findViewById(R.id.ib_scale_image_close);
        backgroundLayout = findViewById(R.id.cl_scale_image_bg);
        closeButton.setOnClickListener(S2iScaleImageActivity.this);
        backgroundLayout.setOnClickListener(S2iScaleImageActivity.this);

        imageView = findViewById(R.id.giv_scale_image);
        bitmap = ImageUtil.stringToBitmap(base64Data);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            // Frees the pixel memory of the bitmap this screen decoded for itself.
            bitmap.recycle();
        }
        // Removes the sticky message so the next time this screen opens it does not show this
        // image again. A screen recreated (e.g. on rotation) still needs it.
        ScaleImageMessage event = EventBus.getDefault().getStickyEvent(ScaleImageMessage.class);
        if (isFinishing() && event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        // Unregistering last stops later posts from reaching this destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
