/*
 * Segment button colors for the bright scheme, built on BrightButtonColorScheme with a different
 * background and pressed background. One constructor copies the focus and border schemes out of an
 * existing ButtonColorScheme, so segment buttons share them with that button scheme. The other
 * constructor takes both schemes directly.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class BrightSegmentButtonColorScheme extends BrightButtonColorScheme {

    public BrightSegmentButtonColorScheme(ColorPalette colorPalette,
                                          ButtonColorScheme buttonColorScheme)
    {
        // Both getters are called immediately on buttonColorScheme, so it must be non-null. The
        // schemes it returns at construction time are the ones kept.
        this(colorPalette, buttonColorScheme.getButtonFocusColorScheme(), buttonColorScheme.getButtonBorderColorScheme());
    }

    public BrightSegmentButtonColorScheme(ColorPalette colorPalette,
                                          FocusColorScheme focusColorScheme,
                                          BorderColorScheme borderColorScheme)
    {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_212);
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        // The pressed background uses the key that BrightSegmentedControlColorScheme returns as
        // its normal background.
        return colorPalette.getColor(ColorKey.B_204);
    }
}
