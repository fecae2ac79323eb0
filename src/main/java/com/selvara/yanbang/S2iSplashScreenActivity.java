/*
 * Shows a full-screen splash with the screen kept on, then after 2000 ms opens either the privacy
 * screen or the main screen and finishes. The delay runs on a java.util.Timer, so the chosen
 * activity is started from the timer's thread. The choice reads PRIVACY_AGREE_FIRST with a default
 * of true, so an install where the flag was never written gets the privacy screen.
 */
package com.selvara.yanbang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selvara.activity.AbsBaseActivity;
import com.selvara.main.S2iClientManager;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;
import com.selvara.util.notch.NotchCompat;

import java.util.Timer;
import java.util.TimerTask;

public class S2iSplashScreenActivity extends AbsBaseActivity {


    private Timer m_objSplashTime;
    private MyTimerTask m_objSplashTimeTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);       //保持屏幕常亮

        // Translucent bar flags are cleared so that the transparent bar colors set below take
        // effect, while the LAYOUT_ flags let the content draw under the bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        //全屏并隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        //透明状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        //透明导航栏
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // 配置刘海屏
        NotchCompat.INSTANCE.immersiveDisplayCutout(getWindow());


        setContentView(R.layout.s2i_activity_splash);

        S2iClientManager.addActivity(this);

        m_objSplashTime = new Timer();

        m_objSplashTimeTask = new MyTimerTask();
        m_objSplashTime.schedule(m_objSplashTimeTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the 2000 ms: the next screen is not opened.
        m_objSplashTime.cancel();
    }


    private void openNextScreen() {

        Intent intent = new Intent();
        if (GlobInfo.getConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, true)) {
            intent.setClass(this, S2iPrivacyActivity.class);
        } else {
            intent.setClass(this, S2iMainActivity.class);
        }

        startActivity(intent);
        finish();
    }


    class MyTimerTask extends TimerTask {
        @Override
        public long scheduledExecutionTime() {

            return super.scheduledExecutionTime();
        }

        @Override
        public void run() {
            openNextScreen();

            // This value, 0 when absent, is only logged and does not affect which screen opens.
            int nRegIsFirst = GlobInfo.getConfigValue(GlobInfo.STR_REG_ISFIRSTPAGE, 0);

            // Cancelling the timer from inside its own task lets the timer's thread end, and
            // cancelling the task after it has run has no further effect.
            m_objSplashTime.cancel();
            m_objSplashTimeTask.cancel();
            RLog.i("LJL", nRegIsFirst + "..counts");
        }
    }

}
