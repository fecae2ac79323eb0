/*
 * A single test walks the app screen by screen, up to ten of them. Each pass builds one activity
 * through its full setup, waits for it to start another, records its texts and a drawing of its
 * window, then takes the started intent as the next screen. The service is stopped in finally, so
 * a failing screen still releases it.
 */
package com.selvara.yanbang;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvara.util.GlobInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import decodeservice.DecodeService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric is the Android that starts the app. It starts the decode
 * service stand-in on 127.0.0.1, points the app's own service-URL setting at it, launches the manifest's launcher
 * activity (the Application is created first), lets the splash timer run and follows each activity that is started,
 * printing each screen's activity and visible texts and writing a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        DecodeService service = DecodeService.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            GlobInfo.setConfigValue("WEB_URL", service.getUrl());

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
            // The first resolved launcher activity is used; an empty list makes get(0) throw.
            Intent intent = launch.setClassName(app, launchers.get(0).activityInfo.name);
            File dir = new File("target/screens");
            dir.mkdirs();
            // The walk ends when no screen starts another, or after the tenth.
            for (int n = 1; intent != null && n <= 10; n++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // The splash screen routes on after 2 s on its own timer thread.
                for (int i = 0; i < 30 && !hasNext(activity, app); i++) {
                    // The real sleep lets the timer thread fire, and idleFor moves the paused main
                    // looper's clock so that posted and delayed messages run.
                    Thread.sleep(100);
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                View root = activity.getWindow().getDecorView();
                StringBuilder texts = new StringBuilder();
                collectTexts(root, texts);
                System.out.println("SCREEN " + n + ": " + type.getName() + texts);
                // A window that has not been laid out has width or height 0, and createBitmap
                // rejects that, so each side is at least 1.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  screenshot " + png.getAbsolutePath());
                // A start through the activity is looked up first, then one through the
                // application context.
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        } finally {
            service.stop();
        }
    }

    private static boolean hasNext(Activity activity, Application app) {
        // Peeking leaves the intent queued, so the later getNextStartedActivity still returns it.
        return shadowOf(activity).peekNextStartedActivity() != null || shadowOf(app).peekNextStartedActivity() != null;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
