/*
 * Header colors in the dark palette for a drop-down panel, covering both collapsible and static
 * headers. The toggle arrow button scheme is passed unchanged to AbstractDropDownPanelColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractDropDownPanelColorScheme;

import java.awt.Color;

public class DarkDropDownPanelColorScheme extends AbstractDropDownPanelColorScheme {

    public DarkDropDownPanelColorScheme(ColorPalette colorPalette, ToggleArrowButtonColorScheme buttonColorScheme) {
        super(colorPalette, buttonColorScheme);
    }

    @Override
    public Color getHeaderBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_COLLAPSIBLE_HEADER_BACKGROUND);
    }

    /**
     * Header borders derive from the D_102 key with 0.03f. The static header border below makes
     * the identical call, so both header kinds share one border color.
     */
    @Override
    public Color getHeaderBorderColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.03f);
    }

    @Override
    public Color getStaticHeaderBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_STATIC_HEADER_BACKGROUND);
    }

    @Override
    public Color getStaticHeaderBorderColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.03f);
    }
}
