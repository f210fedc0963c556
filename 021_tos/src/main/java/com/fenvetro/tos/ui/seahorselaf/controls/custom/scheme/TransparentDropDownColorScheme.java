/*
 * Drop-down panel color scheme that keeps the adapter's colors but returns null for the header
 * background and the header border.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;

import java.awt.Color;

/**
 * Dropdown panel color scheme with a transparent header.
 */
public class TransparentDropDownColorScheme extends DropDownPanelColorSchemeAdapter {

    public TransparentDropDownColorScheme(ColorScheme colorScheme) {
        super(colorScheme);
    }

    @Override
    public Color getHeaderBackgroundColor() {
        // Returns null instead of a transparent Color, so callers must handle a null header color.
        return null;
    }

    @Override
    public Color getHeaderBorderColor() {
        return null;
    }
}
