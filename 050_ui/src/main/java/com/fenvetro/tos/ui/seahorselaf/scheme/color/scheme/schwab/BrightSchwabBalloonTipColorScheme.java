/*
 * Builds the info and error balloon-tip colour schemes once from the given palette at construction
 * and returns them through two getters. The info tip draws B_202 content on a B_201 background
 * with a B_204 border. The error tip draws B_201 content on B_229 with a matching B_229 border.
 * Both use the B_204 shadow and an initial opacity of 0.1.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

class BrightSchwabBalloonTipColorScheme {

  private final BalloonTipColorScheme infoBalloonTip;
  private final BalloonTipColorScheme errorBalloonTip;

  public BrightSchwabBalloonTipColorScheme(ColorPalette palette) {
    this.infoBalloonTip = createInfoBalloonTip(palette);
    this.errorBalloonTip = createErrorBalloonTip(palette);
  }

  private static BalloonTipColorScheme createInfoBalloonTip(ColorPalette palette) {
    return BalloonTipColorScheme.builder()
        .contentForeground(B_202)
        .background(B_201)
        .border(B_204)
        .shadowColor(B_204)
        .initialOpacity(0.1f)
        .build(palette);
  }

  /**
   * The border uses the same key as the background, so the edge does not stand out from the fill.
   */
  private static BalloonTipColorScheme createErrorBalloonTip(ColorPalette palette) {
    return BalloonTipColorScheme.builder()
        .contentForeground(B_201)
        .background(B_229)
        .border(B_229)
        .shadowColor(B_204)
        .initialOpacity(0.1f)
        .build(palette);
  }

  public BalloonTipColorScheme getInfoBalloonTip() {
    return infoBalloonTip;
  }

  public BalloonTipColorScheme getErrorBalloonTip() {
    return errorBalloonTip;
  }
}
