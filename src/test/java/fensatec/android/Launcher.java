/*
 * Renders the app's start screen and its open drawer to PNG files for inspection by eye. start
 * gives MainActivity about three seconds to load. save then lays the whole window out at a fixed
 * pixel size and draws it into a bitmap. The drawer opens without animation, so one idle is enough
 * before the second capture.
 */
package fensatec.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does: MainActivity in Robolectric, against the web service
 * replacement that the README starts first, and saves what the screen shows under target/.
 * Not part of the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 150 rounds of 20 ms give background loading about 3 seconds.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = a.getWindow().getDecorView();
        save(root, "target/screenshot-main.png");
        DrawerLayout drawer = AppTest.find(root, DrawerLayout.class);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        save(root, "target/screenshot-drawer.png");
    }

    private static void save(View root, String file) throws Exception {
        // 1233 x 2193 px is the configured 411 x 731 dp times xxhdpi's factor of 3.
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2193, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1233, 2193);
        Bitmap bitmap = Bitmap.createBitmap(1233, 2193, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // The quality value 100 has no effect on lossless PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + file);
    }
}
