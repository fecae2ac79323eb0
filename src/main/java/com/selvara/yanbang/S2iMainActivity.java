/*
 * Shows the home screen: a two-page help banner, a theme-colored background and a main button that
 * starts the camera in macro scan mode. Back must be pressed twice within 2 seconds to quit. The
 * layout is inflated and wired in onResume rather than onCreate, so each return to this screen
 * rebuilds every view. Colors come from GlobInfo as strings and are parsed by Color.parseColor.
 */
package com.selvara.yanbang;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selvara.activity.AbsBaseActivity;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;
import com.selvara.yanbang.banner.BannerData;
import com.selvara.yanbang.banner.S2iBannerAdapter;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class S2iMainActivity extends AbsBaseActivity implements View.OnClickListener {

    private ImageButton mainImageButton;
    /**
     * True for 2000 ms after the first Back press; a second press in that window exits the
     * process.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the status bar is colored here, and it uses the title color, whereas the views use
        // the theme color.
        getWindow().setStatusBarColor(Color.parseColor(GlobInfo.getTitleColor(S2iClientManager.ThisApplication)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inflating on every resume reassigns mainImageButton each time, and the identity check in
        // onClick compares against that newest button.
        setContentView(R.layout.s2i_activity_main);
        initView();

        // Each return to this screen resets this config value to false.
        GlobInfo.setConfigValue("trace_callback", false);

    }

    private void initView() {
        Banner banner = findViewById(R.id.banner);


        // Each BannerData pairs a drawable with its caption, and the indicator's selected dot uses
        // the theme color.
        banner.setAdapter(new S2iBannerAdapter(Arrays.asList(
                new BannerData(R.drawable.s2i_banner_help1, getString(R.string.banner_help1)),
                new BannerData(R.drawable.s2i_banner_help2, getString(R.string.banner_help2))
        ))).setIndicator(new CircleIndicator(this))
                .setIndicatorSelectedColor(Color.parseColor(GlobInfo.getThemeColor(this)));

        banner.getAdapter().notifyDataSetChanged();
        banner.start();

        View view = findViewById(R.id.v_color_background);
        mainImageButton = findViewById(R.id.ib_main_button);

        view.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(this)));

        mainImageButton.setOnClickListener(this);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.s2i_ic_bt_selvara);

        if (drawable != null) {
            // wrap().mutate() gives this button its own drawable state, so the tint does not
            // spread to other users of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            drawable.setTint(Color.parseColor(GlobInfo.getThemeColor(this)));
            mainImageButton.setImageDrawable(drawable);

        }

        findViewById(R.id.s2i_main_bg).setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(this)));

    }


    @Override
    public void onClick(View view) {

        if (view == mainImageButton) {
            // The scan mode is stored in config as the enum's string form before the camera is
            // started.
            GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.toString());

            SelvaRaModule.startS2iCamera(true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only Back goes through the double-press check, and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }

        // Returning false for every key, Back included, without calling super means Back never
        // finishes this activity by itself.
        return false;
    }

    /**
     * 双击返回键退出应用
     */
    protected void exitBy2Click() {

        if (!isExit) {

            isExit = true; // 准备退出
            ToastUtil.showToast(getString(R.string.s2i_msg_exit));

            Timer timer = new Timer();
            TimerTask task;

            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread; the thread ends after it.
                    isExit = false; // 取消退出
                    timer.cancel();
                }
            };
            // Example: Back at 0 s shows the toast, and Back again at 1.5 s exits. A press at 2.5
            // s instead counts as a new first press.
            timer.schedule(task, 2000); // 2秒后重置退出标志

        } else {// 退出

            S2iClientManager.exit();
            // System.exit(0) ends the process after S2iClientManager.exit() has run.
            System.exit(0);
            finish();
        }
    }

}
