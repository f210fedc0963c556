/*
 * Base for segmented-control colour schemes. It holds the palette plus focus and border schemes,
 * and derives the separator colours from the border scheme, so separators match the outline in
 * both enabled and disabled states.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SegmentedControlColorScheme;

import java.awt.Color;

public abstract class AbstractSegmentedControlColorScheme implements SegmentedControlColorScheme {

    protected final ColorPalette colorPalette;

    /**
     * Private, so subclasses reach them only through the getters. This makes the getters the
     * single point to override.
     */
    private final FocusColorScheme focusColorScheme;
    private final BorderColorScheme borderColorScheme;

    protected AbstractSegmentedControlColorScheme(ColorPalette colorPalette,
                                                  FocusColorScheme focusColorScheme,
                                                  BorderColorScheme borderColorScheme) {
        this.colorPalette = colorPalette;
        this.focusColorScheme = focusColorScheme;
        this.borderColorScheme = borderColorScheme;
    }

    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public BorderColorScheme getBorderColorScheme() {
        return borderColorScheme;
    }

    /**
     * Goes through getBorderColorScheme() rather than the field. A subclass that overrides that
     * getter therefore changes the separator colour as well as the border.
     */
    @Override
    public Color getSeparatorColor() {
        return getBorderColorScheme().getBorderColor();
    }

    /**
     * Uses the same indirection as getSeparatorColor: the disabled separator follows the disabled
     * border colour.
     */
    @Override
    public Color getDisabledSeparatorColor() {
        return getBorderColorScheme().getDisabledBorderColor();
    }
}
