/*
 * Maps each index watch color role to a key of the dark palette and looks the color up on every
 * call. Unlike the bright scheme, it passes an extra float to getColor for two roles. Header text
 * and page number text share D_135.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Index watch dark color scheme.
 */
public class DarkIndexWatchColorScheme implements IndexWatchColorScheme {
  private final ColorPalette palette;

  public DarkIndexWatchColorScheme(SeahorseLookAndFeel laf) {
    this.palette = laf.getColorPalette();
  }

  public Color getIncreaseColor() {
    return palette.getColor(ColorKey.D_PRICE_UP);
  }

  public Color getDecreaseColor() {
    return palette.getColor(ColorKey.D_PRICE_DOWN);
  }

  public Color getTextColor() {
    return palette.getColor(ColorKey.D_TEXT_AND_VALUES);
  }

  public Color getGridColor() {
    // D_102 also serves getTopSeparatorColor with 0.1f and getSymbolsSelectedTextColor without a
    // float, so only the float argument sets these three apart.
    return palette.getColor(ColorKey.D_102, 0.15f);
  }

  public Color getHeaderBackgroundColor() {
    return palette.getColor(ColorKey.D_141);
  }

  public Color getHeaderTextColor() {
    return palette.getColor(ColorKey.D_135);
  }

  public Color getDiagramTextColor() {
    return palette.getColor(ColorKey.D_107);
  }

  public Color getDiagramGridColor() {
    return palette.getColor(ColorKey.D_103);
  }

  public Color getDiagramSelectionColor() {
    return palette.getColor(ColorKey.D_111);
  }

  public Color getSymbolsSelectedBackgroundColor() {
    return palette.getColor(ColorKey.D_133);
  }

  public Color getSymbolsSelectedTextColor() {
    return palette.getColor(ColorKey.D_102);
  }

  public Color getTopSeparatorColor() {
    return palette.getColor(ColorKey.D_102, 0.1f);
  }

  public Color getPageNumberTextColor() {
    return palette.getColor(ColorKey.D_135);
  }
}
