/*
 * Calls two drawing helpers directly: Utils.trim crops a bitmap to the pixels that are drawn, and
 * Util.applyDivider keeps a divider that isn't a gradient.
 */
package com.obrazo.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;

import com.obrazo.HostTestBase;
import com.obrazo.ui.widgets.segmentedcontrol.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The drawing helpers that no screen reaches with these inputs today: Utils.trim and the segmented control's divider. */
public class DrawingUtilsTest extends HostTestBase {

    @Test
    public void trimKeepsTheLastColumnAndRowOfContent() {
        // A new bitmap is fully transparent; only the two set pixels count as content.
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, Color.RED);
        bitmap.setPixel(2, 3, Color.BLUE);

        Bitmap trimmed = Utils.getInstance().trim(bitmap);

        // Content spans x 1 to 2 and y 1 to 3, so the crop is 2 by 3 and blue at (2, 3) moves to
        // (1, 2).
        assertEquals(2, trimmed.getWidth());
        assertEquals(3, trimmed.getHeight());
        assertEquals(Color.BLUE, trimmed.getPixel(1, 2));
    }

    @Test
    public void aDividerThatIsNotAGradientStaysSet() {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        ColorDrawable divider = new ColorDrawable(Color.GRAY);

        // A ColorDrawable isn't recoloured, so the layout keeps this same instance.
        Util.applyDivider(layout, Color.BLACK, 0, 2, divider);

        assertSame(divider, layout.getDividerDrawable());
    }
}
