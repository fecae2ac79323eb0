package listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through per interval: a click within MIN_CLICK_INTERVAL of
 * the last accepted one goes to onFastClick instead of onSingleClick.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = 0;

    protected abstract void onSingleClick(View v);

    protected abstract void onFastClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            onFastClick(v);
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
