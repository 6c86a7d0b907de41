/*
 * Each screen is built fresh from the intent the previous screen started, so only the forward
 * chain of screens is visited and back navigation is never exercised. Timing is fixed: every
 * screen gets three seconds of looper time before it is drawn, so data that arrives later does not
 * appear in its screenshot or text list.
 */
package uk.gov.pelvalin.hfa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see the README): starts the web-service stand-in, then the manifest's
 * launcher activity under Robolectric, and follows the activities that the app opens. For each
 * screen it prints the texts shown and writes a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Prints the base address that TestSupport's server answers on, where the app's requests
        // go.
        System.out.println("Web-service stand-in at " + TestSupport.standIn().base());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        // Stops after ten screens, so a cycle of activities starting each other cannot run
        // forever, or earlier when a screen starts nothing.
        for (int number = 1; intent != null && number <= 10; number++) {
            // setup() creates, starts and resumes the activity and makes its window visible, so
            // the window has a size to draw into.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Idles the main looper for three seconds, sleeping 20 ms between passes, so
            // background loads can post their results before the screen is captured.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            View window = activity.getWindow().getDecorView();
            // Named by position and activity: for example, a second screen showing HomeActivity
            // gives 2-HomeActivity.png.
            File shot = new File(screens, number + "-" + activity.getClass().getSimpleName() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + shot + ")");
            for (String text : TestSupport.texts(window)) {
                System.out.println("   " + text);
            }
            // Null when the screen started no activity, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
