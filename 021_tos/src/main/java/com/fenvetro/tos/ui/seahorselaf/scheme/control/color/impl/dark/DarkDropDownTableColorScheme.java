/*
 * Dark table scheme for tables inside drop-downs. It matches DarkTableColorScheme except for the
 * background, which comes from D_SECOND_LEVEL_HEADER_BACKGROUND, and it forwards the selection and
 * focus schemes unchanged.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

public class DarkDropDownTableColorScheme extends DarkTableColorScheme {

    public DarkDropDownTableColorScheme(ColorPalette colorPalette, ComponentColorScheme selectionColorScheme,
                                        FocusColorScheme focusColorScheme) {
        super(colorPalette, selectionColorScheme, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_SECOND_LEVEL_HEADER_BACKGROUND);
    }
}
