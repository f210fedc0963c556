/*
 * Builds the dark Schwab balloon-tip schemes for info and error messages from a palette, in the
 * constructor. Both share the content foreground D_102, the shadow D_114 and an initial opacity of
 * 0.3f. They differ only in their background and border keys.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class DarkSchwabBalloonTipColorScheme {
    private final BalloonTipColorScheme infoBalloonTip;
    private final BalloonTipColorScheme errorBalloonTip;

    public DarkSchwabBalloonTipColorScheme(ColorPalette palette) {
        this.infoBalloonTip = createInfoBalloonTip(palette);
        this.errorBalloonTip = createErrorBalloonTip(palette);
    }

    private static BalloonTipColorScheme createInfoBalloonTip(ColorPalette palette) {
        return BalloonTipColorScheme.builder()
            .contentForeground(D_102)
            .background(D_101)
            .border(D_105)
            .shadowColor(D_114)
            .initialOpacity(0.3f)
            .build(palette);
    }

    /**
     * Error variant: background D_149 and border D_159 replace the info tip's D_101 and D_105.
     */
    private static BalloonTipColorScheme createErrorBalloonTip(ColorPalette palette) {
        return BalloonTipColorScheme.builder()
            .contentForeground(D_102)
            .background(D_149)
            .border(D_159)
            .shadowColor(D_114)
            .initialOpacity(0.3f)
            .build(palette);
    }

    public BalloonTipColorScheme getInfoBalloonTip() {
        return infoBalloonTip;
    }

    public BalloonTipColorScheme getErrorBalloonTip() {
        return errorBalloonTip;
    }
}
