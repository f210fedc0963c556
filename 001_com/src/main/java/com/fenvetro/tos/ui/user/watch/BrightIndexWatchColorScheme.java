/*
 * Maps each index watch color role to a key of the bright palette and looks the color up on every
 * call rather than caching it. Several roles share a key: grid, header background and top
 * separator all use B_212, and header text and page number text both use B_233.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

/**
 * Index watch bright color scheme.
 */
public class BrightIndexWatchColorScheme implements IndexWatchColorScheme {
  private final ColorPalette palette;

  public BrightIndexWatchColorScheme(SeahorseLookAndFeel laf) {
    // The palette comes from the look-and-feel given here, and IWContainer's resource getters
    // build a new scheme for each lookup.
    this.palette = laf.getColorPalette();
  }

  public Color getIncreaseColor() {
    return palette.getColor(ColorKey.B_PRICE_UP);
  }

  public Color getDecreaseColor() {
    return palette.getColor(ColorKey.B_PRICE_DOWN);
  }

  public Color getTextColor() {
    return palette.getColor(ColorKey.B_TEXT_AND_VALUES);
  }

  public Color getGridColor() {
    return palette.getColor(ColorKey.B_212);
  }

  public Color getHeaderBackgroundColor() {
    return palette.getColor(ColorKey.B_212);
  }

  public Color getHeaderTextColor() {
    return palette.getColor(ColorKey.B_233);
  }

  public Color getDiagramTextColor() {
    return palette.getColor(ColorKey.B_206);
  }

  public Color getDiagramGridColor() {
    return palette.getColor(ColorKey.B_205);
  }

  public Color getDiagramSelectionColor() {
    return palette.getColor(ColorKey.B_210);
  }

  public Color getSymbolsSelectedBackgroundColor() {
    return palette.getColor(ColorKey.B_209);
  }

  public Color getSymbolsSelectedTextColor() {
    return palette.getColor(ColorKey.B_201);
  }

  public Color getTopSeparatorColor() {
    return palette.getColor(ColorKey.B_212);
  }

  public Color getPageNumberTextColor() {
    return palette.getColor(ColorKey.B_233);
  }
}
