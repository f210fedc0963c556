/*
 * Colors the toggle arrow button's label and icon in the collapsed, expanded and rollover states,
 * plus a disabled label. Each label state uses the same key as the icon state of the same name:
 * D_127 collapsed, D_113 expanded, D_102 rollover.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;

import java.awt.Color;

public class DarkToggleArrowButtonColorScheme implements ToggleArrowButtonColorScheme {
    private final ColorPalette colorPalette;

    public DarkToggleArrowButtonColorScheme(final ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getLabelCollapsedColor() {
        return this.colorPalette.getColor(ColorKey.D_127);
    }

    @Override
    public Color getLabelExpandedColor() {
        return this.colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getLabelRolloverColor() {
        // Rollover and disabled labels both resolve to D_102, so a disabled label looks like a
        // hovered one.
        return this.colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getLabelDisabledColor() {
        return this.colorPalette.getColor(ColorKey.D_102);
    }

    /**
     * No disabled icon color is defined here; only the label has one.
     */
    @Override
    public Color getIconCollapsedColor() {
        return this.colorPalette.getColor(ColorKey.D_127);
    }

    @Override
    public Color getIconExpandedColor() {
        return this.colorPalette.getColor(ColorKey.D_113);
    }

    @Override
    public Color getIconRolloverColor() {
        return this.colorPalette.getColor(ColorKey.D_102);
    }
}
