package com.fenvetro.tos.ui.seahorselaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

/**
 * Paints the ring between an outer and an inset shape of the chosen rounding; thickness is in
 * font-size units converted to pixels.
 */
public class SeahorseLineBorderImpl extends AbstractBorder
{
  /**
   * <code>FontSizeConverter</code> used for conversion of the thickness to pixels
   */
  protected FontSizeConverter fontSizeConverter;

  /**
   * Thickness of border line in pixels used by the current <code>FontSizeConverter</code>
   */
  protected int thicknessPx;
  /** Thickness of round arc in pixels used by the current <code>FontSizeConverter</code> */
  protected int thicknessArcPx;
  /** As in {@link com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing#scaleArcMultiplier(Float)} */
  protected float arcMultiplier;

  private final Rounding rounding;
  /**
   * Kept in font-size units; the pixel fields are recomputed from it whenever thickness, converter
   * or multiplier change.
   */
  private float thickness;
  private Color lineColor;

  public SeahorseLineBorderImpl(FontSizeConverter fontSizeConverter, Color color)
  {
    // Default thickness 0.1 with arc multiplier 1.
    this(fontSizeConverter, color, 0.1F);
  }

  public SeahorseLineBorderImpl(FontSizeConverter fontSizeConverter, Color color, float thickness)
  {
    this(fontSizeConverter, color, thickness, 1.0F);
  }

  public SeahorseLineBorderImpl(FontSizeConverter fontSizeConverter, Color color, float thickness, float arcMultiplier)
  {
    this(fontSizeConverter, color, thickness, arcMultiplier, Rounding.STANDARD);
  }

  public SeahorseLineBorderImpl(FontSizeConverter fontSizeConverter, Color color, float thickness, float arcMultiplier,
      Rounding rounding)
  {
    this.fontSizeConverter = fontSizeConverter;
    this.lineColor = color;
    this.arcMultiplier = arcMultiplier;
    this.rounding = rounding;
    // Called last because it reads fontSizeConverter and arcMultiplier.
    setThickness(thickness);
  }

  @Override
  public boolean isBorderOpaque()
  {
    // Rounded corners leave pixels outside the shape unpainted.
    return false;
  }

  /**
   * Sets the new <code>FontSizeConverter</code> to be used for border thickness.
   *
   * @param fontSizeConverter the new <code>FontSizeConverter</code> to be used for border thickness.
   */
  public void setFontSizeConverter(FontSizeConverter fontSizeConverter)
  {
    this.fontSizeConverter = fontSizeConverter;
    setThickness(thickness);
  }

  /**
   * Sets the thickness of this border.
   *
   * @param thickness the thickness of this border.
   */
  public void setThickness(float thickness)
  {
    this.thickness = thickness;
    // With no converter, the pixel values stay as they were, initially 0.
    if (fontSizeConverter != null) {
      this.thicknessPx = fontSizeConverter.convertFontSizeToPixels(thickness);
      // Example: thickness 0.1 and multiplier 1 convert 0.1 * 3 = 0.3 units for the arc.
      this.thicknessArcPx = fontSizeConverter.convertFontSizeToPixels(thickness * SeahorseDrawing.scaleArcMultiplier(arcMultiplier));
    }
  }

  /**
   * Sets the arc multiplier for this border.
   * 
   * @param arcMultiplier the arc multiplier value.
   */
  public void setArcMultiplier(float arcMultiplier)
  {
    this.arcMultiplier = arcMultiplier;
    setThickness(thickness);
  }
  
  public void setLineColor(Color lineColor)
  {
    this.lineColor = lineColor;
  }

  public Color getLineColor()
  {
    return lineColor;
  }

  public float getThickness()
  {
    return thickness;
  }

  /**
   * @return the thickness of this border in pixels.
   */
  public int getThicknessPx()
  {
    return thicknessPx;
  }

  /**
   * @return the arcMultiplier of this border.
   */
  public float getArcMultiplier()
  {
    return arcMultiplier;
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets)
  {
    if (insets == null) {
      insets = new Insets(0, 0, 0, 0);
    }

    // All four insets equal the line thickness in pixels, whatever the rounding.
    int thicknessPx = this.thicknessPx;

    insets.bottom = thicknessPx;
    insets.top = thicknessPx;
    insets.right = thicknessPx;
    insets.left = thicknessPx;

    return insets;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    // Runs before the checks so a subclass can set the color for this paint.
    updateColorIfNeeded(c);
    // The negated comparison also skips painting for NaN thickness.
    if (!(thickness > 0) || lineColor == null) {
      return;
    }

    SeahorseUIHints.tuneGraphics(g);
    Graphics2D g2 = (Graphics2D) g;

    Color oldColor = g2.getColor();
    g2.setColor(lineColor);

    int size = thicknessPx * 2;
    Shape outer = getBorderShape(x, y, width, height);
    // The inner shape is inset by the line thickness on every side and uses the same arc.
    Shape inner = getBorderShape(x + thicknessPx, y + thicknessPx, width - size, height - size);

    // Even-odd filling of outer plus inner paints only the ring between them.
    Path2D path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
    path.append(outer, false);
    path.append(inner, false);
    g2.fill(path);

    // Restores the caller's color after painting.
    g2.setColor(oldColor);
  }

  protected Shape getBorderShape(int x, int y, int width, int height) {
    switch (rounding) {
      case NONE:
        return new Rectangle2D.Float(x, y, width, height);
      case STANDARD: 
        return new RoundRectangle2D.Float(x, y, width, height, thicknessArcPx, thicknessArcPx);
      case LEFT_SIDE:
        return SeahorseDrawing.createHalfRoundedRect(x, y, width, height, thicknessArcPx, SwingConstants.LEFT);
      case RIGHT_SIDE: 
        return SeahorseDrawing.createHalfRoundedRect(x, y, width, height, thicknessArcPx, SwingConstants.RIGHT);
      default: throw new IllegalStateException("Unsupported Rounding");  
    }
  }
  
  // override this to update border color before paint
  protected void updateColorIfNeeded(Component c) {}
}
