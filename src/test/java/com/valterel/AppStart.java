/*
 * Walks the app from its launcher activity through each activity it starts, against the backend
 * replacement, which the finally block always stops. Each screen is built with Robolectric and
 * given time for main-looper work to run. Its visible texts are then printed and its decor view is
 * drawn to a PNG. The next screen is the next activity the application was asked to start. The
 * walk ends when there is none or after 20 screens.
 */
package com.valterel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The start (mvn test -Pstart): the host's part. Starts the backend replacement, launches the app's launcher
 * under Robolectric, follows each activity that is started, and for each screen prints its class and visible
 * texts and writes a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File dir = new File("target/screens");
            dir.mkdirs();
            // The cap of 20 ends the walk even if every screen starts another.
            for (int screen = 1; intent != null && screen <= 20; screen++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                View root = activity.getWindow().getDecorView();
                List<String> texts = new ArrayList<>();
                collectTexts(root, texts);
                System.out.println("Screen " + screen + ": " + type.getName());
                for (String text : texts) {
                    System.out.println("    " + text);
                }
                // The bitmap takes the decor view's laid-out size, and createBitmap throws if the
                // width or height is zero.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Names sort in visiting order: EntryActivity as screen 3 gives
                // 03-EntryActivity.png.
                File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("    -> " + png);
                // This returns null once no further activity was started, which ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            backend.stop();
        }
    }

    /** Lets the app's network calls come back and their answers reach the screen. */
    private static void settle() throws InterruptedException {
        // 100 idle passes with 20 ms sleeps take about two seconds, so results posted from other
        // threads can reach the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces so each text prints on one indented line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
