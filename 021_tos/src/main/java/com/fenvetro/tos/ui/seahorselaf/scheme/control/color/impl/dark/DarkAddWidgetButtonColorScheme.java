/*
 * Supplies dark-palette colors for an add-widget button. Background, hover, pressed, foreground
 * and disabled foreground each map to one fixed ColorKey, and the focus scheme is passed straight
 * to AbstractButtonColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class DarkAddWidgetButtonColorScheme extends AbstractButtonColorScheme {

    public DarkAddWidgetButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_109);
    }

    /**
     * Hover and pressed use D_103 and D_105, two keys separate from the D_109 resting background.
     */
    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(ColorKey.D_113);
    }

    /**
     * Disabled text reads D_116 rather than the D_113 used for the normal foreground.
     */
    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }
}
