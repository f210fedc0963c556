package com.fenvetro.tos.ui.seahorselaf;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.BorderWithClipBackgroundInsets;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.jetbrains.annotations.Nullable;

/**
 * <p/>
 * Set of utility functions related to drawing component's border and background in the Seahorse L&F.
 */
public class SeahorseDrawing {
  /**
   * Scales arcMultiplier so that 1 gives the standard arc; calculateArcMultiplier divides by the
   * same 3.
   */
  private static final int ARC_SCALE = 3;

  private SeahorseDrawing() {}

  /**
   * Fills a rounded rect with `arc` calculated from `fontSizeConverter` with `arcMultiplier = 1`
   */
  public static void fillRoundedRect(Graphics g, int x, int y, int width, int height,
      FontSizeConverter fontSizeConverter)
  {
    fillRoundedRect(g, x, y, width, height, fontSizeConverter, null);
  }

  /**
   * Fills a rounded rect with `arc` calculated from `fontSizeConverter` and `arcMultiplier`
   */
  public static void fillRoundedRect(Graphics g, int x, int y, int width, int height,
       FontSizeConverter fontSizeConverter, @Nullable Float arcMultiplier)
  {
    int arc = calculateArc(fontSizeConverter, arcMultiplier);
    fillRoundedRect(g, x, y, width, height, arc);
  }

  /**
   * Fills a rounded rect with given `arc`
   */
  public static void fillRoundedRect(Graphics g, int x, int y, int width, int height, int arc) {
    SeahorseUIHints.enableDrawingAA(g);
    g.fillRoundRect(x, y, width, height, arc, arc);
  }

  /**
   * Draws normal, not curved background - that is, a solid rect, for a component
   */
  public static void drawBackground(Graphics g, JComponent c, Color background) {
    drawBackground(g, c, background, bgRect -> g.fillRect(bgRect.x, bgRect.y, bgRect.width, bgRect.height));
  }

  /**
   * Draws rounded rect, as a background for a component. 1<sup>st</sup> argument fontSizeConverter is required.
   */
  public static void drawRoundedBackground(Graphics g, JComponent c, Color background,
      FontSizeConverter fontSizeConverter)
  {
    drawRoundedBackground(g, c, background, fontSizeConverter, null);
  }

  /**
   * Draws rounded rect, as a background for a component. 1<sup>st</sup> argument fontSizeConverter is required.
   * 2<sup>d</sup> argument is a value for multiplying standard rounding value.
   */
  public static void drawRoundedBackground(Graphics g, JComponent c, Color background,
      FontSizeConverter fontSizeConverter, @Nullable Float arcMultiplier)
  {
    drawBackground(g, c, background,
        bgRect -> fillRoundedRect(g, bgRect.x, bgRect.y, bgRect.width, bgRect.height, fontSizeConverter, arcMultiplier)
    );
  }

  /**
   * Draws a rect with half-rounded borders. I.e., the left or the right side is straight, other is curved.
   * 1<sup>st</sup> argument is the font size converter, which is required.
   * 2<sup>nd</sup> argument `side` may be either `SwingConstants.LEFT` or `SwingConstants.RIGHT`.
   * 3<sup>d</sup> argument is a value for multiplying standard rounding value.
   */
  @SuppressWarnings("checkstyle:MagicNumber")
  public static void drawHalfRoundedBackground(Graphics g, JComponent c, Color background,
      FontSizeConverter fontSizeConverter, int side, @Nullable Float arcMultiplier)
  {
    // Checked before drawing, so a bad side fails even when the background is null or transparent.
    if (side != SwingConstants.LEFT && side != SwingConstants.RIGHT) {
      throw new IllegalArgumentException("The side must be either LEFT or RIGHT");
    }
    drawBackground(g, c, background, bgRect -> {
      // The lambda receives the same Graphics; it must be a Graphics2D.
      Graphics2D g2 = (Graphics2D) g;

      // Arc is recomputed on every paint from the current converter.
      int arc = calculateArc(fontSizeConverter, arcMultiplier);
      Shape shape = createHalfRoundedRect(bgRect.x, bgRect.y, bgRect.width, bgRect.height, arc, side);
      SeahorseUIHints.enableDrawingAA(g2);
      g2.fill(shape);
    });
  }

  private static void drawBackground(Graphics g, JComponent c, Color background, Consumer<Rectangle> drawProcedure) {
    // Nothing is drawn if the background isn't set or is fully transparent.
    AwrySwingUtil.assertOpaqueSetCorrectly(c, background);
    // Returns before touching the Graphics color, so nothing changes for a missing or fully
    // transparent background.
    if (background == null || background.getAlpha() == 0) {
      return;
    }

    Color oldColor = g.getColor();
    g.setColor(background);

    // The rectangle is in the component's own coordinates, offset by the clip insets.
    Rectangle bgRect = getBackgroundRect(c);
    drawProcedure.accept(bgRect);
    // Restore the previous color
    g.setColor(oldColor);
  }

  /**
   * Draws background for a component, using one of rounding patterns.
   *
   * @param rounding see {@link Rounding} class
   * @see #drawBackground(Graphics, JComponent, Color)
   * @see #drawRoundedBackground(Graphics, JComponent, Color, FontSizeConverter)
   * @see #drawHalfRoundedBackground(Graphics, JComponent, Color, FontSizeConverter, int, Float)
   */
  public static void drawBackground(Graphics g, JComponent c, Color background, FontSizeConverter fontSizeConverter,
      Rounding rounding)
  {
    drawBackground(g, c, background, fontSizeConverter, rounding, null);
  }

  /**
   * Draws background for a component, using one of rounding patterns. 2<sup>d</sup> argument is a value for multiplying
   * standard rounding value.
   *
   * @param rounding see {@link Rounding} class
   * @see #drawBackground(Graphics, JComponent, Color)
   * @see #drawRoundedBackground(Graphics, JComponent, Color, FontSizeConverter)
   * @see #drawHalfRoundedBackground(Graphics, JComponent, Color, FontSizeConverter, int, Float)
   */
  public static void drawBackground(Graphics g, JComponent c, Color background, FontSizeConverter fontSizeConverter,
      Rounding rounding, @Nullable Float arcMultiplier)
  {
    if (rounding == Rounding.NONE) {
      drawBackground(g, c, background);
    } else if (rounding == Rounding.STANDARD) {
      drawRoundedBackground(g, c, background, fontSizeConverter, arcMultiplier);
    } else if (rounding == Rounding.LEFT_SIDE) {
      drawHalfRoundedBackground(g, c, background, fontSizeConverter, SwingConstants.LEFT, arcMultiplier);
    } else if (rounding == Rounding.RIGHT_SIDE) {
      drawHalfRoundedBackground(g, c, background, fontSizeConverter, SwingConstants.RIGHT, arcMultiplier);
    } else {
      // Reached only by a Rounding constant not handled above.
      throw new IllegalStateException("Unknown RoundRectStrategy");
    }
  }

  /**
   * Returns rect arc in pixels which corresponds to given font size, based on standard rect rounding value.
   * `arcMultiplier` is a multiplier (optional value, default is `1`) for that standard value.
   */
  public static int calculateArc(FontSizeConverter fontSizeConverter, @Nullable Float arcMultiplier) {
    // Arc is the line thickness for the scaled multiplier; a null multiplier means 1, scaled to 3.
    return SeahorseUIUtil.getLineThickness(fontSizeConverter, scaleArcMultiplier(arcMultiplier));
  }

  /**
   * Scales the multiplier by {@code ARC_SCALE}, so that `arcMultiplier = 1` gives the standard rounding size.
   */
  public static float scaleArcMultiplier(@Nullable Float arcMultiplier) {
    // Example: null gives 3, 2 gives 6.
    return  (arcMultiplier != null) ? arcMultiplier * ARC_SCALE : ARC_SCALE;
  }

  /**
   * Inverse of the arc scaling with 0.1 as base thickness, the default in SeahorseLineBorderImpl.
   * Example: arc 0.3 gives about 1.
   */
  public static float calculateArcMultiplier(float arc) {
    return arc / 3 / 0.1F;
  }

  /**
   * Returns actual area inside component's border, where its background should be drawn.
   * This method requires border to implement {@link BorderWithClipBackgroundInsets}, or return zero insets.
   * <br/>
   * The returned area is limited by the border insets,
   * provided by {@link BorderWithClipBackgroundInsets} interface.
   *
   * @return the area that should be filled with background.
   */
  public static Rectangle getBackgroundRect(JComponent component) {
    Insets borderInset = getBorderBackgroundClipInset(component, component.getInsets());
    // Width and height shrink by both clip insets and can go negative for small components.
    int width = component.getWidth() - (borderInset.left + borderInset.right);
    int height = component.getHeight() - (borderInset.top + borderInset.bottom);
    return new Rectangle(borderInset.left, borderInset.top, width, height);
  }

  /**
   * Returns actual area inside component's border. The method requires border to implement
   * {@link BorderWithClipBackgroundInsets}, or return zero insets.
   *
   * @return the area inside component's border.
   */
  public static Rectangle getBackgroundBounds(JComponent component) {
    // Bounds are in parent coordinates, unlike getBackgroundRect.
    Rectangle bounds = component.getBounds();
    Insets borderInset = getBorderBackgroundClipInset(component, component.getInsets());
    bounds.x += borderInset.left;
    bounds.y += borderInset.top;
    bounds.width -= borderInset.left + borderInset.right;
    bounds.height -= borderInset.top + borderInset.bottom;
    return bounds;
  }

  /**
   * Follows only outside borders of nested CompoundBorders; the first
   * BorderWithClipBackgroundInsets wins. With none found, the passed insets object is zeroed and
   * returned.
   */
  public static Insets getBorderBackgroundClipInset(JComponent c, Insets insets) {
    Border border = c.getBorder();
    do {
      if (border instanceof BorderWithClipBackgroundInsets) {
        insets = ((BorderWithClipBackgroundInsets) border).getClipBackgroundInsets(c, insets);
        return insets;
      } else if (border instanceof CompoundBorder) {
        border = ((CompoundBorder) border).getOutsideBorder();
      } else {
        border = null;
      }
    } while (border != null);
    insets.set(0, 0, 0, 0);
    return insets;
  }

  public static Shape createHalfRoundedRect(int x, int y, int width, int height, int arc, int side) {

    if (side != SwingConstants.LEFT && side != SwingConstants.RIGHT) {
      throw new IllegalArgumentException("The side must be either LEFT or RIGHT");
    }

    // At least 2 * arc wide, so the rounded corners on the straight side lie entirely in the
    // cut-off part. Example: width 10, arc 8 gives 16.
    int widthToCutOff = Math.max(2 * arc, width);
    int subtractedRectWidth = 2 * widthToCutOff;
    // Three times the height and centered vertically, so the cut covers the full height with
    // margin. Example: y 0, height 20 gives y from -20 to 40.
    int subtractedRectHeight = 3 * height;
    float subtractedRectY = y + (float) height / 2 - (float) subtractedRectHeight / 2;

    RoundRectangle2D.Float roundRect;
    Rectangle2D.Float subtractedRect;
    if (side == SwingConstants.RIGHT) {
      // RIGHT: the rounded rect extends left past x and everything left of x is removed, leaving a
      // straight left edge.
      roundRect = new RoundRectangle2D.Float(x - widthToCutOff, y, width + widthToCutOff, height, arc, arc);
      subtractedRect = new Rectangle2D.Float(x - subtractedRectWidth, subtractedRectY, subtractedRectWidth,
          subtractedRectHeight);
    } else {
      // LEFT: the rounded rect extends right past x + width and everything from there rightwards
      // is removed.
      roundRect = new RoundRectangle2D.Float(x, y, width + widthToCutOff, height, arc, arc);
      subtractedRect = new Rectangle2D.Float(x + width, subtractedRectY, subtractedRectWidth, subtractedRectHeight);
    }

    Area area = new Area(roundRect);
    area.subtract(new Area(subtractedRect));
    return area;
  }

  /**
   * Utility method provided to simplify the drawing of text.
   * This permits the text to be drawn at the desired angle.
   * NOTE: for this to work, Graphics2D must have its FontRenderContext set.
   * This may be done by setting the font, which is typically done anyway.
   *
   * @param g The Graphics2D object to write to
   * @param text the text to write
   * @param drawPoint The point on which to draw, usually it is the cordinate of a Component
   * @param adjustment This is the x and y from the lower-left of the text to its center.
   * @param rotateTheta The angle Component to rotate the Graphics2D. This function always assumes to
   *                    rotate about the point specified by drawPoint var.
   */
  public static void drawRotatedText(Graphics2D g, String text, Point drawPoint, Point adjustment, double rotateTheta) {
    // uses Graphics2D functionality
    g.rotate(rotateTheta, drawPoint.x, drawPoint.y);
    // Build a GlyphVector object from the Graphics object g
    try {
      AffineTransform at = g.getTransform();
      // Font render context uses the inverse of the current, already rotated, transform.
      at = at.createInverse();
      FontRenderContext frc = new FontRenderContext(at, false, false);
      GlyphVector vector = g.getFont().createGlyphVector(frc, text);
      // Drawn in the rotated space; the rotation is reversed after both branches.
      g.drawGlyphVector(vector, drawPoint.x + adjustment.x, drawPoint.y + adjustment.y);
    } catch (NoninvertibleTransformException nte) {
      // This should not happen as the translate and rotation operations always are invertible
      g.drawString(text, drawPoint.x + adjustment.x, drawPoint.y + adjustment.y);
    }
    // Reverse the rotation
    g.rotate(-rotateTheta, drawPoint.x, drawPoint.y);
  }
}
