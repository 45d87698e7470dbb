package shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowRendererTest {

    @Test
    public void drawsEdgeAndCornerShadowsDarkestTowardsTheShape() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowRenderer renderer = new ShadowRenderer(Color.BLACK);

        renderer.drawEdge(canvas, new Matrix(), new RectF(0, 10, 100, 40), 0);
        int nearTop = Color.alpha(bitmap.getPixel(50, 12));
        int nearBottom = Color.alpha(bitmap.getPixel(50, 38));
        assertTrue("edge gradient darkens downwards: " + nearTop + " < " + nearBottom, nearTop < nearBottom);
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 60)));

        renderer.drawCorner(canvas, new Matrix(), new RectF(50, 50, 100, 100), 20, 0, 90);
        assertTrue("corner shadow outside the arc", Color.alpha(bitmap.getPixel(96, 96)) > 0);
        assertEquals("the shape itself is cut out", 0, Color.alpha(bitmap.getPixel(80, 80)));
    }
}
