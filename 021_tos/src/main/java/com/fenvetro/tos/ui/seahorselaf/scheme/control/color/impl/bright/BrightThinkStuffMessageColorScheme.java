/*
 * Maps the bright palette onto ThinkStuffMessageColorScheme, covering symbol links, selection,
 * highlighting, the execution scanner, timestamps and the base text. It holds only the palette
 * passed in and looks each key up on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ThinkStuffMessageColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class BrightThinkStuffMessageColorScheme implements ThinkStuffMessageColorScheme {

    private final ColorPalette colorPalette;

    public BrightThinkStuffMessageColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getSymbolLinkColor() {
        return colorPalette.getColor(B_209);
    }

    @Override
    public Color getSymbolLinkHoverColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getSelectionBorderColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getHighlightBackgroundColor() {
        return colorPalette.getColor(B_240);
    }

    @Override
    public Color getHighlightedTextColor() {
        return colorPalette.getColor(B_TEXT_AND_VALUES);
    }

    @Override
    public Color getExecutionScannerBackgroundColor() {
        return colorPalette.getColor(B_213);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_TEXT_AND_VALUES);
    }

    @Override
    public Color getTimestampColor() {
        return colorPalette.getColor(B_208);
    }

}
