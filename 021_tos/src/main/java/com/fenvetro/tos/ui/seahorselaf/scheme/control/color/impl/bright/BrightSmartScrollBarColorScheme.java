/*
 * Extends BrightScrollBarColorScheme with the section colors required by
 * SmartScrollBarColorScheme, while the plain scroll bar colors stay in the parent. Only two
 * palette keys are used, B_207 and B_212.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SmartScrollBarColorScheme;

import java.awt.Color;

public class BrightSmartScrollBarColorScheme extends BrightScrollBarColorScheme implements SmartScrollBarColorScheme {

    public BrightSmartScrollBarColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getSectionDelimiterColor() {
        return colorPalette.getColor(ColorKey.B_207);
    }

    @Override
    public Color getSectionDelimiterDisabledColor() {
        // Same key as the enabled delimiter, so delimiters look the same whether or not the bar is
        // enabled.
        return colorPalette.getColor(ColorKey.B_207);
    }

    @Override
    public Color getSectionColor() {
        return colorPalette.getColor(ColorKey.B_212);
    }

    @Override
    public Color getSectionRolloverColor() {
        // Rollover sections take the delimiter key, B_207, while resting sections use B_212.
        return colorPalette.getColor(ColorKey.B_207);
    }

    @Override
    public Color getSectionDisabledColor() {
        // Matches getSectionColor, so disabled sections are not visually distinguished.
        return colorPalette.getColor(ColorKey.B_212);
    }
}
