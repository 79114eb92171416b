/*
 * Builds the launcher intent for this package and opens MainActivity with it. It then follows
 * every screen that finishes and starts another, so the picture shows where a user would land. The
 * MidazaServer at the app's midaza_endpoint answers requests meanwhile and is stopped in finally,
 * even if drawing or saving fails. After the hand-offs it lets background answers arrive, then
 * draws the decor view into a bitmap and writes it as a PNG.
 */
package midaza.irmintaweb.maxvdbosch.nl.jotihuntirmin_taweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import midaza.server.MidazaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher would, against the server stand-in, and saves the screen
 * that it opens as target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MidazaServer server = MidazaServer.start(context.getString(R.string.midaza_endpoint));
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            // Follow the app while a screen hands over to the next one; intents without a
            // component (the permission dialog) are the host's.
            Intent next;
            // The loop ends at the first screen that is not finishing or has started nothing more.
            // An intent without a component is skipped, and the same screen's next started intent
            // is read.
            while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    // asSubclass throws if the component names a class that is not an Activity,
                    // which ends the run.
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
            // Twenty rounds of idling plus a 50 ms sleep give worker threads about one second to
            // post their answers to the main looper.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());

            View decor = screen.getWindow().getDecorView();
            // NATIVE graphics mode is what makes draw produce real pixels; a decor with zero width
            // or height would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start.png");
        } finally {
            server.stop();
        }
    }
}
