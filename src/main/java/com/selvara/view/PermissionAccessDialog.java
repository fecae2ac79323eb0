/*
 * Builds, in code, a dialog that lists a title and an explanation for each permission it knows,
 * then a deny and an agree button. The permission array is fixed at construction, and onCreate
 * turns each entry into two text lines through textsFor, skipping the ones it has no texts for.
 * Both buttons dismiss the dialog first and then call the listener given to setListener, which may
 * be null, in which case nothing is called.
 */
package com.selvara.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.util.DensityUtil;

/**
 * Explains why the app needs the given permissions before the system asks for them. Agree leads
 * the caller to the system request; deny lets it go on without.
 */
public class PermissionAccessDialog extends Dialog {

    /**
     * Callbacks for the two buttons; each runs after the dialog has been dismissed.
     */
    public interface OnPermissionAccessListener {
        void onAgree();

        void onDeny();
    }

    private final String[] permissions;
    private OnPermissionAccessListener listener;

    public PermissionAccessDialog(Context context, String[] permissions) {
        super(context);
        // A null array becomes empty, so the dialog then shows only the title and the buttons.
        this.permissions = permissions == null ? new String[0] : permissions;
        // Back and outside taps cannot close it, so it ends only through one of the two buttons.
        setCancelable(false);
    }

    public PermissionAccessDialog(Context context, String permission) {
        this(context, new String[]{permission});
    }

    public void setListener(OnPermissionAccessListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView at the end of onCreate, so the window shows no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 20 dp in px for the outer padding; half of it spaces each permission entry and the
        // button row.
        int pad = DensityUtil.dp2px(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtil.dp2px(context, 8));
        root.setBackground(bg);

        TextView title = new TextView(context);
        title.setText(R.string.s2i_detect_permission_title);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        // Entries appear in array order. Fine and coarse location map to the same texts, so an
        // array holding both shows that pair twice.
        for (String permission : permissions) {
            int[] texts = textsFor(permission);
            // Permissions without texts are left out of the list.
            if (texts == null) continue;
            TextView name = new TextView(context);
            name.setText(texts[0]);
            name.setTextSize(15);
            name.setTextColor(Color.BLACK);
            name.setPadding(0, pad / 2, 0, 0);
            TextView explanation = new TextView(context);
            explanation.setText(texts[1]);
            explanation.setTextSize(13);
            explanation.setTextColor(Color.DKGRAY);
            root.addView(name);
            root.addView(explanation);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad / 2, 0, 0);
        Button deny = new Button(context);
        deny.setText(R.string.s2i_btn_cancel);
        deny.setOnClickListener(v -> {
            // The dialog is dismissed before the callback, so the listener can show the system
            // request or another dialog without this one in front.
            dismiss();
            if (listener != null) listener.onDeny();
        });
        Button agree = new Button(context);
        agree.setText(R.string.s2i_agree);
        agree.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onAgree();
        });
        buttons.addView(deny);
        buttons.addView(agree);
        root.addView(buttons);

        // The content is 300 dp wide, and its height follows the title, entries and buttons.
        setContentView(root, new ViewGroup.LayoutParams(DensityUtil.dp2px(context, 300),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Title and explanation string of a permission, or null for one the app does not explain.
     */
    private static int[] textsFor(String permission) {
        // texts[0] is the title string and texts[1] the explanation shown under it.
        switch (permission) {
            case Manifest.permission.CAMERA:
                return new int[]{R.string.s2i_permission_camera_title, R.string.s2i_permission_camera_explanation_setting};
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return new int[]{R.string.s2i_permission_location_title, R.string.s2i_permission_location_explanation_setting};
            case Manifest.permission.READ_PHONE_STATE:
                return new int[]{R.string.s2i_permission_phone_title, R.string.s2i_permission_phone_explanation_setting};
            default:
                return null;
        }
    }
}
