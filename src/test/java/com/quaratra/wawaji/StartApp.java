/*
 * Smoke run of the whole app: it starts the server, launches MainActivity, and for about five
 * seconds builds every activity the current screen starts, so the run ends on whichever screen the
 * launch flow settles on. It then prints the visible texts of that screen and saves a PNG of its
 * window, stopping the server in all cases.
 */
package com.quaratra.wawaji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratra.wawaji.activity.MainActivity;
import com.quaratra.wawaji.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: starts the stand-in servers and the launcher activity under Robolectric,
 * follows the screens it opens, prints what the last one shows and writes target/start.png.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Cleared before anything starts so an uncaught exception fails the test instead of ending
        // the JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer server = new StandInServer();
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // 50 rounds of a 100 ms sleep and a looper idle; only the latest activity is asked for
            // a started intent, so the chain follows one screen to the next.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = (Activity) Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
            System.out.println("[start] screen: " + activity.getClass().getSimpleName());
            View decor = activity.getWindow().getDecorView();
            print(decor);
            // The bitmap takes the decor view's laid-out size, which must be above zero for
            // createBitmap to succeed.
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            // The app.outDir system property picks the folder, falling back to target.
            File out = new File(System.getProperty("app.outDir", "target"), "start.png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("[start] screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that skips a view and all its children unless it is VISIBLE, and prints
     * only non-empty TextView texts.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
