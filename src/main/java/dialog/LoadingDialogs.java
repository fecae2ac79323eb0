package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvara.util.DensityUtil;

/**
 * Makes the small "working..." dialogs: a spinner with a message. Nothing is built until a dialog
 * is asked for, so an instance can be created in a field initialiser of an activity.
 */
public class LoadingDialogs {
    private final Context context;

    public LoadingDialogs(Context context) {
        this.context = context;
    }

    /**
     * A loading dialog that the back key cannot close.
     */
    public Dialog createLoadingDialog(String message) {
        Dialog dialog = build(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A loading dialog the back key closes; the listener hears about it.
     */
    public Dialog createLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = build(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    private Dialog build(String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DensityUtil.dp2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(DensityUtil.dp2px(context, 10));
        layout.setBackground(bg);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, pad / 2, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
