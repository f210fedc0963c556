/*
 * Bright table colors. The selection and focus schemes are taken at construction and returned as
 * given, while grid, hover, background, text and disabled colors come from the palette on each
 * call. Per-row and per-line colors are not supplied and are returned as null.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;

import java.awt.Color;

public class BrightTableColorScheme implements TableColorScheme {

    protected final ColorPalette colorPalette;
    /**
     * Held and returned unchanged by getSelectionColorScheme. It could be, for example, a
     * BrightTableSelectionColorScheme.
     */
    protected final ComponentColorScheme selectionColorScheme;
    protected final FocusColorScheme focusColorScheme;

    public BrightTableColorScheme(ColorPalette colorPalette, ComponentColorScheme selectionColorScheme,
                                  FocusColorScheme focusColorScheme) {
        this.colorPalette = colorPalette;
        this.selectionColorScheme = selectionColorScheme;
        this.focusColorScheme = focusColorScheme;
    }

    @Override
    public Color getDefaultGridColor(TableSizeScheme sizeScheme) {
        // The sizeScheme argument is not read, so every size scheme gets the same grid color,
        // B_202 with 0.1f.
        return colorPalette.getColor(ColorKey.B_202, 0.1f);
    }

    @Override
    public Color getHGridColor(int index) {
        // Returns null for every index, as getVGridColor and getRowColor also do, leaving only the
        // default grid color as a value.
        return null;
    }

    @Override
    public Color getVGridColor(int index) {
        return null;
    }

    @Override
    public ComponentColorScheme getSelectionColorScheme() {
        return selectionColorScheme;
    }

    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public Color getHoverColor() {
        // Passes 0.07f with B_202, below the 0.1f used for the grid lines with the same key.
        return colorPalette.getColor(ColorKey.B_202, 0.07f);
    }

    @Override
    public Color getRowColor(int row) {
        return null;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.B_TABLE_BACKGROUND);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.B_TEXT_AND_VALUES);
    }

    @Override
    public Color getDisabledColor() {
        // The disabled color uses B_231 with 0.7f.
        return colorPalette.getColor(ColorKey.B_231, 0.7f);
    }
}
