/*
 * Colors the trader log's notes (title, body, date, symbol and selection) and its HTML buttons,
 * each read from one palette key per call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TraderLogColorScheme;

import java.awt.Color;

public class DarkTraderLogColorScheme implements TraderLogColorScheme {
    protected final ColorPalette colorPalette;

    public DarkTraderLogColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getBackgroundColor() {
        // D_101 is the same key the tooltip uses for text.
        return this.colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getNoteTitleColor() {
        // Note title and selected note text share D_102, so a title keeps its color when selected.
        return this.colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getNoteBodyColor() {
        return this.colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getNoteDateColor() {
        // Date D_126 equals the message timestamp color.
        return this.colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getHtmlButtonForegroundColor() {
        // D_111 appears only here among these schemes.
        return this.colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getNoteSymbolColor() {
        return this.colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getNoteSelectionBackgroundColor() {
        // Selected notes use D_133, as table selection does.
        return this.colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getNoteSelectionForegroundColor() {
        return this.colorPalette.getColor(ColorKey.D_102);
    }
}
