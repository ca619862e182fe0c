/*
 * Draws an EncryptoView into an 80 x 80 bitmap and checks sample pixels, so the test passes only
 * if the key image repeats in 32-pixel steps both across and down.
 */
package com.cyberio.decobrow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * Native graphics mode makes draw() produce real pixels, which the getPixel checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptoViewTest {

    @Test
    public void drawsKeyImageTiledOverWholeArea() {
        EncryptoView view = new EncryptoView(RuntimeEnvironment.getApplication());
        // Layout gives the view its 80 x 80 bounds; without it the view has no size to draw into.
        view.layout(0, 0, 80, 80);
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int shape = 0xFFFFC107, ground = 0xFF303030;
        // The key image is 32 x 32 with its shape in the middle.
        assertEquals(ground, bitmap.getPixel(0, 0));
        assertEquals(shape, bitmap.getPixel(16, 16));
        // 48 is 32 + 16, the middle of the second tile across; the next check is the second tile
        // down.
        assertEquals(shape, bitmap.getPixel(48, 16));
        assertEquals(shape, bitmap.getPixel(16, 48));
        // 76 is 64 + 12, inside a third tile that the 80-pixel edge cuts short.
        assertEquals(shape, bitmap.getPixel(76, 76));
    }
}
