/*
 * Abstract base that forwards foreground and background colors to a wrapped component color
 * scheme. That scheme is either taken from a full color scheme or given directly, and subclasses
 * override only the colors they change.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;

public abstract class ComponentColorSchemeAdapter implements ComponentColorScheme {

    protected final ComponentColorScheme defaultScheme;

    /**
     * Picks the generic component scheme out of the full scheme once, at construction.
     */
    protected ComponentColorSchemeAdapter(ColorScheme colorScheme) {
        this.defaultScheme = colorScheme.getComponentColorScheme();
    }

    protected ComponentColorSchemeAdapter(ComponentColorScheme labelColorScheme) {
        this.defaultScheme = labelColorScheme;
    }

    @Override
    public Color getForegroundColor() {
        return defaultScheme.getForegroundColor();
    }

    @Override
    public Color getBackgroundColor() {
        return defaultScheme.getBackgroundColor();
    }

}
