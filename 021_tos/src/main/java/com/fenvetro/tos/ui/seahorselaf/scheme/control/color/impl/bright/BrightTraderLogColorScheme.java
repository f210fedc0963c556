/*
 * Bright colors for the trader log view: panel background, note title, body, date and symbol, HTML
 * button text and note selection. The palette sits in a protected field so that subclasses can
 * resolve further keys.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TraderLogColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightTraderLogColorScheme implements TraderLogColorScheme {

    protected final ColorPalette colorPalette;

    public BrightTraderLogColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getNoteTitleColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getNoteBodyColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getNoteDateColor() {
        return colorPalette.getColor(B_203);
    }

    @Override
    public Color getHtmlButtonForegroundColor() {
        return colorPalette.getColor(B_211);
    }

    @Override
    public Color getNoteSymbolColor() {
        return colorPalette.getColor(B_211);
    }

    @Override
    public Color getNoteSelectionBackgroundColor() {
        return colorPalette.getColor(B_209);
    }

    @Override
    public Color getNoteSelectionForegroundColor() {
        return colorPalette.getColor(B_201);
    }

}
