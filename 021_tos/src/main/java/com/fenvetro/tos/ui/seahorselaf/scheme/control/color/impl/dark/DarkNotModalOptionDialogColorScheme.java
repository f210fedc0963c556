/*
 * Supplies dark colors for an option dialog that is not modal, as a sibling of the modal variant:
 * it has the same superclass and constructor arguments, but no disabled-component scheme and
 * different keys, such as background D_134 instead of D_108.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractOptionDialogColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkNotModalOptionDialogColorScheme extends AbstractOptionDialogColorScheme {

    public DarkNotModalOptionDialogColorScheme(ColorPalette colorPalette, ShadowBorderColorScheme shadowBorderColorScheme) {
        super(colorPalette, shadowBorderColorScheme);
    }

    /**
     * The title uses D_102 while the body text uses D_113.
     */
    @Override
    public Color getTitleForegroundColor() {
        return colorPalette.getColor(D_102);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(D_113);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(D_134);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(D_133);
    }
}
