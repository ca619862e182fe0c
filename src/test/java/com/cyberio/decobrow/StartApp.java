/*
 * Builds the splash screen and saves a picture of it, polls up to 100 times at 50 ms intervals,
 * about five seconds, for the intent it starts, then builds MainActivity from that intent and
 * saves its picture too.
 */
package com.cyberio.decobrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone would: the manifest's launcher activity, then the activity it asks
 * for, and writes a screenshot of each screen under target/. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        shot(splash, "splash");
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Passing the captured intent gives MainActivity the same extras and data it would get on
        // a phone.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shot(main, "main");
    }

    /**
     * Draws the window's root view into a bitmap of its laid-out size and writes it as a PNG.
     */
    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; if target/ does not exist, opening the
        // stream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
