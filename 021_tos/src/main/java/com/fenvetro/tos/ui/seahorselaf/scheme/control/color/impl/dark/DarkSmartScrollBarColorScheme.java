/*
 * Extends the dark scroll bar colors with the section colors a smart scroll bar needs, reading
 * them from the same inherited palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SmartScrollBarColorScheme;

import java.awt.Color;

public class DarkSmartScrollBarColorScheme extends DarkScrollBarColorScheme implements SmartScrollBarColorScheme {

    public DarkSmartScrollBarColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getSectionDelimiterColor() {
        // The delimiter and a hovered section both use D_104.
        return colorPalette.getColor(ColorKey.D_104);
    }

    @Override
    public Color getSectionDelimiterDisabledColor() {
        return colorPalette.getColor(ColorKey.D_108);
    }

    @Override
    public Color getSectionColor() {
        // Idle and disabled sections both use D_183, the same key as the inherited track, so
        // sections blend into the track until hovered.
        return colorPalette.getColor(ColorKey.D_183);
    }

    @Override
    public Color getSectionRolloverColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    @Override
    public Color getSectionDisabledColor() {
        return colorPalette.getColor(ColorKey.D_183);
    }

}
