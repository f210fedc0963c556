/*
 * Colors an icon button in the dark theme by overriding the AbstractButtonColorScheme getters with
 * palette keys. Only the palette and the focus scheme go to the superclass, unlike the red button,
 * which also passes border and inner-glow schemes.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkPrimaryIconButtonColorScheme extends AbstractButtonColorScheme {

    public DarkPrimaryIconButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(D_132);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(D_148);
    }

    /**
     * Hover and pressed states change only the foreground in this class.
     */
    @Override
    public Color getButtonForegroundHoverColor() {
        return colorPalette.getColor(D_102);
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        return colorPalette.getColor(D_111);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(D_116);
    }

    /**
     * Disabled icons use D_102 through the two-argument getColor with 0.2f, apart from the
     * disabled text key D_116.
     */
    @Override
    public Color getIconDisabledColor() {
        return colorPalette.getColor(D_102, 0.2f);
    }
}
