/*
 * Colors the message view, covering symbol links, the selection border, highlighted text, the
 * execution scanner, timestamps and plain text. Each getter reads one palette key. The base
 * background is the palette's transparent color, so whatever lies behind the message view shows
 * through.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ThinkStuffMessageColorScheme;

import java.awt.Color;

public class DarkThinkStuffMessageColorScheme implements ThinkStuffMessageColorScheme {
    private final ColorPalette colorPalette;

    public DarkThinkStuffMessageColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getSymbolLinkColor() {
        // The hover state uses D_102 instead, so a link changes color when the pointer is over it.
        return this.colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getSymbolLinkHoverColor() {
        return this.colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getSelectionBorderColor() {
        return this.colorPalette.getColor(ColorKey.D_140);
    }

    @Override
    public Color getHighlightBackgroundColor() {
        // Highlight background D_133 matches the table selection background, so highlighted
        // messages look like selected table rows.
        return this.colorPalette.getColor(ColorKey.D_133);
    }

    @Override
    public Color getHighlightedTextColor() {
        return this.colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }

    @Override
    public Color getExecutionScannerBackgroundColor() {
        return this.colorPalette.getColor(ColorKey.D_134);
    }

    @Override
    public Color getBackgroundColor() {
        // Transparent rather than a keyed color, so the container behind decides the visible
        // background.
        return this.colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        return this.colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }

    /**
     * D_126 is also the trader log note date, so timestamps look the same in both views.
     */
    @Override
    public Color getTimestampColor() {
        return this.colorPalette.getColor(ColorKey.D_126);
    }
}
