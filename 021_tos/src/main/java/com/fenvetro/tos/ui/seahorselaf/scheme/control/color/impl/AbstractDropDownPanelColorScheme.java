/*
 * Base for drop-down panel colour schemes. It keeps the palette so subclasses can derive their
 * other colours, and it returns the toggle-arrow button scheme passed to the constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;

public abstract class AbstractDropDownPanelColorScheme implements DropDownPanelColorScheme {

    private final ToggleArrowButtonColorScheme buttonColorScheme;

    /**
     * Protected so subclasses can build the panel's remaining colours from the same palette.
     */
    protected final ColorPalette colorPalette;

    protected AbstractDropDownPanelColorScheme(ColorPalette colorPalette, ToggleArrowButtonColorScheme buttonColorScheme) {
        this.colorPalette = colorPalette;
        this.buttonColorScheme = buttonColorScheme;
    }

    @Override
    public ToggleArrowButtonColorScheme getButtonColorScheme() {
        return buttonColorScheme;
    }

}
