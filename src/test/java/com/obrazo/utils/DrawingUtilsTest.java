package com.obrazo.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obrazo.HostTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The drawing helpers that no screen reaches with these inputs today: Utils.trim. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingUtilsTest extends HostTestBase {

    @Test
    public void trimKeepsTheLastColumnAndRowOfContent() {
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, Color.RED);
        bitmap.setPixel(2, 3, Color.BLUE);

        Bitmap trimmed = Utils.getInstance().trim(bitmap);

        assertEquals(2, trimmed.getWidth());
        assertEquals(3, trimmed.getHeight());
        assertEquals(Color.BLUE, trimmed.getPixel(1, 2));
    }
}
