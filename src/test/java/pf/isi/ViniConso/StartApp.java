/*
 * Builds the home activity against a server bound to a free local port, lets its start-up work run
 * for two seconds of main-looper time, then prints the screen's text and renders it to a PNG.
 */
package pf.isi.ViniConso;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import viniserver.ViniServer;

/**
 * Starts the app under Robolectric, its host here, beside the operator's server stand-in; prints
 * what the first screen shows and saves it as target/first-screen.png. Run by the README's start
 * command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ViniServer server = new ViniServer(0);
        // Set before the activity is built so that the app reads this address when it starts.
        System.setProperty("vini.server", server.address());
        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = accueil.getWindow().getDecorView();
        System.out.println("First screen:\n" + AccueilDriver.texts(screen));
        // 1080 by 1920 pixels is the configured 360 by 640 dp at xxhdpi, three pixels per dp;
        // measuring and laying out by hand fixes that size before drawing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect; the target folder must already
            // exist for the stream to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/first-screen.png");
        server.stop();
    }
}
