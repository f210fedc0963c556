/*
 * Reuses BrightFirstTopNavigationFlatButtonColorScheme for second-level top navigation flat
 * buttons and changes only two colors: the hover background and the selected background.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

/**
 * Every other button color, including pressed and focus colors, is inherited from the first-level
 * scheme via the two-argument parent constructor.
 */
public class BrightSecondTopNavigationFlatButtonColorScheme extends BrightFirstTopNavigationFlatButtonColorScheme {

    public BrightSecondTopNavigationFlatButtonColorScheme(ColorPalette colorPalette,
                                                          FocusColorScheme focusColorScheme)
    {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.B_235);
    }

    @Override
    public Color getButtonBackgroundSelectedColor() {
        // The selected background reads the same palette key that BrightScrollPaneColorScheme uses
        // for its viewport border.
        return colorPalette.getColor(ColorKey.B_201);
    }
}
