package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

/**
 * Label with a themed foreground color.
 */
public class ColoredCustomLabel extends CustomLabel {

  /**
   * Shared instances that many labels may use. Each getter pairs a D_ key with a B_ key, so the
   * text color follows the active scheme.
   */
  public static final SimpleForegroundLabelResourceGetter GREEN = new SimpleForegroundLabelResourceGetter(
      new SimpleColorGetter(ColorKey.D_119, ColorKey.B_228));

  public static final SimpleForegroundLabelResourceGetter GRAY = new SimpleForegroundLabelResourceGetter(
      new SimpleColorGetter(ColorKey.D_140, ColorKey.B_202));

  public static final SimpleForegroundLabelResourceGetter RED = new SimpleForegroundLabelResourceGetter(
      new SimpleColorGetter(ColorKey.D_137, ColorKey.B_229));

  /**
   * Constructs a {@code ColoredCustomLabel} instance with the specified text and color.
   * 
   * @param text Text to display.
   * @param colorGetter Color provider
   */
  public ColoredCustomLabel(String text, SimpleForegroundLabelResourceGetter colorGetter) {
    super(text);
    setColorSchemeGetter(colorGetter);

  }

  /**
   * Constructs a {@code ColoredCustomLabel} instance with the specified text, color and font.
   * 
   * @param text Text to display.
   * @param colorGetter Color provider
   * @param font Font settings
   */
  public ColoredCustomLabel(String text, SimpleForegroundLabelResourceGetter colorGetter, FontSettings font) {
    // Delegates first, so the color getter is set before the font settings.
    this(text, colorGetter);
    setFontSettings(font);

  }

}
