/*
 * Shows a full-screen immersive layout with the status and navigation bars hidden. Both the close
 * text and the back key finish it with no transition animation.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.S2i.s2i.R;

public class S2iPowerSavingActivity extends AbsBaseActivity implements View.OnClickListener {
    private TextView closeView;

    /**
     * overridePendingTransition(0, 0) right after finish turns off the exit animation.
     */
    private void exitWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        exitWithoutAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            exitWithoutAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These layout flags let the content lay out behind the system bars, so hiding them
        // doesn't resize the layout.
        int statusAndNavigation = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Hides the navigation and status bars. IMMERSIVE_STICKY shows them briefly on a swipe
        // from the edge and then hides them again.
        int bottomNavigation = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(bottomNavigation | statusAndNavigation);
        setContentView(R.layout.s2i_activity_power_saving);
        closeView = findViewById(R.id.tv_power_saving_close);
        closeView.setOnClickListener(this);
    }
}
