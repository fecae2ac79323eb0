/*
 * Base activity for the screens below. At creation it sets the light theme, keeps the screen on,
 * routes volume keys to music audio and colours the status bar from the configured title colours.
 * Subclasses call enableBackBtn and setCustomTitle after setContentView, because both look up
 * views in the inflated layout. Network work is tracked in the static
 * S2iClientManager.runningRequestQueue: doClientInitRequest adds to it, and removeRequest,
 * onSuccess and onDestroy drain it. As the client-init callback, it applies the response on
 * success and resends with the retry flag whenever the failure status is 467.
 */
package com.selvara.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.githang.statusbar.StatusBarCompat;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.ClientInitResponseHandler;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.LanguageUtil;
import com.selvara.util.NetUtil;
import com.selvara.util.RLog;

import java.util.Objects;

/**
 * 类描述：所有Activity的父类，定义所有Activity均有的属性和方法，减少不必要代码
 **/
public abstract class AbsBaseActivity extends AppCompatActivity implements HttpClientCallback {

    private static final String TAG = AbsBaseActivity.class.getSimpleName();
    protected boolean windowFeature = false;
    protected Context activityContext = null;
    /**
     * Cleared in onPause and onDestroy, but only when OTG mode is HAS_OTG_MODE; nothing in this
     * class sets it to true.
     */
    protected boolean isConnected = false;
    /**
     * Last failure dialog shown. showResultFailDialog dismisses it before replacing it, and
     * onDestroy dismisses it if it is still showing.
     */
    private AlertDialog requestFailDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views built during creation pick up
        // S2iLightTheme.
        getApplication().setTheme(R.style.S2iLightTheme);
        setTheme(R.style.S2iLightTheme);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The status bar takes the title background colour. Its dark-icon flag is whatever
        // ImageUtil.isDark returns for the title text colour. Color.parseColor throws
        // IllegalArgumentException on a colour string it cannot parse.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor(GlobInfo.getTitleColor(this)), ImageUtil.isDark(Color.parseColor(GlobInfo.getTitleTextColor(this))));
    }

    /**
     * 移除runningRequestQueue队列中保存的所有未处理完成的网络请求(取消所有请求)。
     */
    public void removeRequest() {
        // Nothing to cancel when the queue is absent or empty.
        if (S2iClientManager.runningRequestQueue == null || S2iClientManager.runningRequestQueue.isEmpty()) {
            return;
        }
        // Drains from the head. For each head entry, cancelAll runs on every one of its three
        // clients that is non-null, then the entry is removed, so the loop ends once the queue is
        // empty.
        while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
            if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
            }
            if (S2iClientManager.runningRequestQueue.getFirst().getAndroidHttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getAndroidHttpClient().cancelAll();
            }
            if (S2iClientManager.runningRequestQueue.getFirst().getNanogridApiHtttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getNanogridApiHtttpClient().cancelAll();
            }
            S2iClientManager.runningRequestQueue.removeFirst();
        }
    }



    /**
     * 启用标题栏返回按钮。
     */
    protected void enableBackBtn() {
        // Does nothing when the current layout has no navigation_btn_back view.
        ImageButton backBtn = findViewById(R.id.navigation_btn_back);
        if (null != backBtn) {
            // Back cancels every queued request before finishing the activity.
            backBtn.setOnClickListener(v -> {
                removeRequest();
                finish();
            });
            try {
                // Any tint failure, such as an unparsable title text colour, is printed and leaves
                // the default back icon in place.
                int backTextColor = Color.parseColor(GlobInfo.getTitleTextColor(this));
                Drawable backTextColorDrawable = ContextCompat.getDrawable(this, R.drawable.s2i_back);
                if (backTextColorDrawable != null) {
                    // mutate gives the wrapped drawable its own state, so the tint is not shared
                    // with other users of s2i_back.
                    Drawable wrappedDrawable = DrawableCompat.wrap(backTextColorDrawable).mutate();
                    //2、修改图片颜色 fillColor 修改的颜色，int类型
                    DrawableCompat.setTint(wrappedDrawable, backTextColor);
                    //3、为控件设置修改颜色后的图片
                    backBtn.setImageDrawable(wrappedDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置返回按钮颜色。
     */
    protected void setBackButtonColor(int color) {
        // Requires the layout to contain navigation_btn_back. requireNonNull throws if s2i_back
        // cannot be loaded.
        ImageButton backBtn = findViewById(R.id.navigation_btn_back);
        Drawable wrappedDrawable =
                DrawableCompat.wrap(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.s2i_back))).mutate();
        DrawableCompat.setTint(wrappedDrawable, color);
        backBtn.setImageDrawable(wrappedDrawable);
    }

    /**
     * 按配置设置标题栏的颜色、字号和标题文字
     */
    protected void setCustomTitle(String title) {
        TextView titleView = findViewById(R.id.navigation_title_default);
        if (null == titleView) {
            return;
        }
        // Colours and size come from GlobInfo config. The size is in dip, so it scales with screen
        // density.
        titleView.setBackgroundColor(Color.parseColor(GlobInfo.getTitleColor(this)));
        titleView.setTextColor(Color.parseColor(GlobInfo.getTitleTextColor(this)));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GlobInfo.getTitleTextSize(this));
        titleView.setText(title);
    }

    protected void doClientInitRequest() {
        ClientInitNewRequest clientInitRequest = new ClientInitNewRequest();
        // Queued before sending so that removeRequest can cancel it if the screen closes first.
        // The resend in onFailure passes true instead of false.
        S2iClientManager.runningRequestQueue.add(clientInitRequest);
        clientInitRequest.doClientInit(this, false);
    }

    @Override
    public void onSuccess(Object result) {
        try {
            // Empties the whole request queue before the response is applied, cancelling only each
            // entry's Nanogrid client.
            while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
                if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                    S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
                }
                S2iClientManager.runningRequestQueue.removeFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cast without a type check, so this callback expects only client-init results. Upload
        // features are enabled from the device's two camera feature values before the response
        // handler runs.
        ClientinitResponseModel clientinitResponse = (ClientinitResponseModel) result;
        Constants.enableUploadFeatures(clientinitResponse.getUniqueDevice().getDevice().getCamera1Feature(), clientinitResponse.getUniqueDevice().getDevice().getCamera2Feature());
        new ClientInitResponseHandler().handleResponse(clientinitResponse);
    }

    @Override
    public void onFailure(int status, String message) {
        RLog.e(TAG, "第一次发送clientInit失败");
        // Every failure is recorded, whatever its status. Only status 467 triggers a resend, which
        // is queued like the first request and reports back to this same callback.
        GlobInfo.recordErrorMessage(this, status, message);
        if (status == 467) {
            // 再次发送clientInit
            ClientInitNewRequest clientInitRequest = new ClientInitNewRequest();
            S2iClientManager.runningRequestQueue.add(clientInitRequest);
            clientInitRequest.doClientInit(this, true);
        }
    }

    /**
     * 根据错误码弹出错误Diag
     */
    protected void showResultFailDialog(int status) {
        // NetUtil maps the status code to its prompt text, which is then shown in the shared
        // dialog.
        String msg = NetUtil.getHttpStatusCodePromptInfo(status);
        showResultFailDialog(msg);
    }

    protected void showResultFailDialog(String msg) {
        // Dismissing any earlier dialog first keeps at most one failure dialog on screen.
        if (requestFailDialog != null) {
            requestFailDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // The confirm button has a null listener, so clicking it only closes the dialog.
        builder.setTitle(getString(R.string.s2i_detect_permission_title))
                .setMessage(msg) //设置message
                .setPositiveButton(R.string.s2i_btn_confirm, null);
        requestFailDialog = builder.create();
        requestFailDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled on any destroy, not only through the back button.
        removeRequest();
        if (Constants.getOtgMode() == Constants.otgMode.HAS_OTG_MODE) {
            isConnected = false;
        }
        if (requestFailDialog != null && requestFailDialog.isShowing()) {
            requestFailDialog.dismiss();
            requestFailDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.getOtgMode() == Constants.otgMode.HAS_OTG_MODE) {
            isConnected = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from LanguageUtil, so resources resolve in that
        // locale from the first lookup.
        super.attachBaseContext(LanguageUtil.setLanguage(newBase));
    }
}
