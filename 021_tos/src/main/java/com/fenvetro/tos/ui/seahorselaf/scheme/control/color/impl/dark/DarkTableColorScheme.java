/*
 * Holds the table's colors and hands out the selection and focus schemes it was given. The default
 * grid color depends on the size scheme passed in: tight tables get a fainter grid. The per-index
 * grid and row lookups return null for every index and never read the index.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;

import java.awt.Color;

/**
 * The standard implementation of the table color scheme
 */
public class DarkTableColorScheme implements TableColorScheme {

    protected final ColorPalette colorPalette;

    /**
     * Not built here: returned as is by getSelectionColorScheme, so callers share the same
     * instance.
     */
    protected final ComponentColorScheme selectionColorScheme;
    protected final FocusColorScheme focusColorScheme;

    public DarkTableColorScheme(ColorPalette colorPalette, ComponentColorScheme selectionColorScheme, FocusColorScheme focusColorScheme) {
        this.colorPalette = colorPalette;
        this.selectionColorScheme = selectionColorScheme;
        this.focusColorScheme = focusColorScheme;
    }

    @Override
    public Color getDefaultGridColor(TableSizeScheme sizeScheme) {
        // Picks the float for D_102 from the size scheme. A tight scheme gives 0.05f, any other
        // gives 0.15f, so a tight table's grid uses one third of the regular value. A null
        // sizeScheme throws a NullPointerException here.
        final float alpha = sizeScheme.isTightSizeScheme()
            ? 0.05f
            : 0.15f;

        return colorPalette.getColor(ColorKey.D_102, alpha);
    }

    @Override
    public Color getHGridColor(int index) {
        // Returns null whatever the index. getVGridColor and getRowColor behave the same way.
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
        // Uses D_102 with 0.15f, the same pair the grid gets in a non-tight size scheme.
        return colorPalette.getColor(ColorKey.D_102, 0.15f);
    }


    @Override
    public Color getRowColor(int index) {
        return null;
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_TABLE_BACKGROUND);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_TEXT_AND_VALUES);
    }

    @Override
    public Color getDisabledColor() {
        // The disabled color uses D_155 with the float 0.7f.
        return colorPalette.getColor(ColorKey.D_155, 0.7f);
    }

}
