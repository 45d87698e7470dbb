package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * A renderer for a elevation shadows on a path or rectangle.
 *
 */
public class ShadowRenderer {
  /**
   * Static, so all renderers share these arrays, and each draw refills them before building its
   * shader.
   */
  private static final int[] LINEAR_COLORS = new int[3];
  private static final float[] LINEAR_POSITIONS = new float[] {0f, .5f, 1f};

  private static final int[] RADIAL_COLORS = new int[4];
  /**
   * Entries 1 and 2 are overwritten by every corner draw; only entries 0 and 3 keep these values.
   */
  private static final float[] RADIAL_POSITIONS = new float[] {0f, 0f, .5f, 1f};

  private int darkColor;
  private int midColor;
  private int lightColor;

  private final Paint clipPaint;
  private final Paint cornerPaint;
  private final Paint edgePaint;
  private final Paint solidPaint;

  private final Path shadowPath = new Path();

  public ShadowRenderer() {
    this(Color.BLACK);
  }

  public ShadowRenderer(int color) {
    solidPaint = new Paint();

    setShadowColor(color);
    clipPaint = new Paint();
    clipPaint.setColor(Color.TRANSPARENT);

    cornerPaint = new Paint(Paint.DITHER_FLAG);
    cornerPaint.setStyle(Paint.Style.FILL);

    edgePaint = new Paint(cornerPaint);
  }

  /**
   * Sets the color for the shadow.
   *
   * @see Paint#setColor(int)
   */
  public void setShadowColor(int color) {
    darkColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 68);
    midColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 20);
    lightColor = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0);
    solidPaint.setColor(darkColor);
  }

  public Paint getSolidPaint() {
    return solidPaint;
  }

  /**
   * Draws a shadow on the canvas.
   *
   * @param bounds Inset bounds of the shadow.
   * @param angle Angle of the start of the corner arc in degrees (clockwise from positive X-axis).
   * @param sweep Sweep angle of the arc in degrees (clockwise).
   */
  public void drawCorner(
      Canvas canvas,
      Matrix matrix,
      RectF bounds,
      int elevation,
      float angle,
      float sweep) {
    // A negative sweep marks an inner corner; its colors run the other way, so the shadow darkens
    // away from the shape.
    boolean isInnerCorner = sweep < 0;
    Path shadowPath = this.shadowPath;

    if (isInnerCorner) {
      RADIAL_COLORS[0] = 0;
      RADIAL_COLORS[1] = lightColor;
      RADIAL_COLORS[2] = midColor;
      RADIAL_COLORS[3] = darkColor;
    } else {
      // Expand the arc region that is used for the shadow.
      shadowPath.rewind();
      shadowPath.moveTo(bounds.centerX(), bounds.centerY());
      shadowPath.arcTo(bounds, angle, sweep);
      shadowPath.close();

      // The caller's RectF is changed in place; outer corners grow by the elevation on every side.
      bounds.inset(-elevation, -elevation);

      RADIAL_COLORS[0] = 0;
      RADIAL_COLORS[1] = darkColor;
      RADIAL_COLORS[2] = midColor;
      RADIAL_COLORS[3] = lightColor;
    }

    float radius = bounds.width() / 2f;
    // A zero or negative radius would make the edge ratio below divide by zero or invert, so
    // nothing is drawn.
    if (radius <= 0) {
      return;
    }
    // With radius 20 and elevation 4, edge is 0.8 and the mid stop 0.9, so color begins only in
    // the outer fifth of the radius.
    float edge = 1f - elevation / radius;
    RADIAL_POSITIONS[1] = edge;
    RADIAL_POSITIONS[2] = edge + ((1f - edge) / 2f);

    RadialGradient shader = new RadialGradient(bounds.centerX(), bounds.centerY(), radius,
        RADIAL_COLORS, RADIAL_POSITIONS, Shader.TileMode.CLAMP);
    cornerPaint.setShader(shader);

    canvas.save();
    canvas.concat(matrix);
    // The gradient is circular with radius width/2; this scale stretches it vertically to the
    // bounds' height.
    canvas.scale(1f, bounds.height() / bounds.width());

    if (!isInnerCorner) {
      // Cuts the shape's own arc out of the clip, so the shadow is drawn only outside it.
      canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
      canvas.drawPath(shadowPath, clipPaint);
    }
    canvas.drawArc(bounds, angle, sweep, true, cornerPaint);

    canvas.restore();
  }

  /**
   * Draws a shadow on the canvas.
   *
   * @param bounds Bounds of the shadow.
   * @param offset Offset to offset the bounds.
   */
  public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int offset) {
    // Moves the top of the bounds up by the offset, keeping the bottom in place.
    bounds.bottom += offset;
    // With top 10, bottom 20 and offset 4, top becomes 6 and bottom stays 20.
    bounds.offset(0, -offset);

    LINEAR_COLORS[0] = lightColor;
    LINEAR_COLORS[1] = midColor;
    LINEAR_COLORS[2] = darkColor;
    // Vertical gradient from light at the top to dark at the bottom.
    LinearGradient shader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
        LINEAR_COLORS, LINEAR_POSITIONS, Shader.TileMode.CLAMP);
    edgePaint.setShader(shader);

    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(bounds, edgePaint);

    canvas.restore();
  }
}
