/*
 * Base progress bar scheme that stores a palette for subclasses and a border scheme, and overrides
 * the null default of getBorderColorScheme to return that scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;

public abstract class AbstractProgressBarColorScheme implements ProgressBarColorScheme {

    protected final ColorPalette colorPalette;

    private final BorderColorScheme borderColorScheme;

    protected AbstractProgressBarColorScheme(ColorPalette colorPalette, BorderColorScheme borderColorScheme) {
        this.colorPalette = colorPalette;
        this.borderColorScheme = borderColorScheme;
    }

    /**
     * Returns exactly what the constructor received, so passing null gives the same result as the
     * interface default of no border scheme.
     */
    @Override
    public BorderColorScheme getBorderColorScheme() {
        return borderColorScheme;
    }
}
