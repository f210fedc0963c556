/*
 * Base for header colour schemes. It keeps the palette for subclasses and returns the separator
 * scheme passed to the constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeaderColorScheme;

public abstract class AbstractHeaderColorScheme implements HeaderColorScheme {

    protected final ColorPalette colorPalette;

    /**
     * Private and final, so subclasses can only reach it through getSeparatorColorScheme.
     */
    private final ComponentColorScheme separatorColorScheme;

    protected AbstractHeaderColorScheme(ColorPalette colorPalette, ComponentColorScheme separatorColorScheme) {
        this.colorPalette = colorPalette;
        this.separatorColorScheme = separatorColorScheme;
    }

    @Override
    public ComponentColorScheme getSeparatorColorScheme() {
        return separatorColorScheme;
    }
}
