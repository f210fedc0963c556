/*
 * Gives the modal option dialog its dark colors on top of AbstractOptionDialogColorScheme, and
 * adds the disabled-component scheme that ModalOptionDialogColorScheme asks for. The palette and
 * shadow-border scheme go to the superclass. The getters read palette keys on each call, while the
 * disabled scheme is built once per instance.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkModalOptionDialogColorScheme extends AbstractOptionDialogColorScheme implements ModalOptionDialogColorScheme {

    public DarkModalOptionDialogColorScheme(ColorPalette colorPalette, ShadowBorderColorScheme shadowBorderColorScheme) {
        super(colorPalette, shadowBorderColorScheme);
    }

    /**
     * Runs after super(...) returns; an override of createDisabledComponentColorScheme also runs
     * here, before any field of a subclass is assigned.
     */
    private final ComponentColorScheme disabledComponentScheme = createDisabledComponentColorScheme();

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(D_105);
    }

    @Override
    public Color getTitleForegroundColor() {
        return colorPalette.getColor(D_113);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(D_108);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(D_127);
    }

    @Override
    public ComponentColorScheme getDisabledComponentScheme() {
        return disabledComponentScheme;
    }

    protected ComponentColorScheme createDisabledComponentColorScheme() {
        // Both colors are lambdas, so they are read when invoked and the foreground follows any
        // override of getForegroundColor; the background is D_108 through the two-argument
        // getColor with 0.8f.
        return new ComponentColorSchemeImpl(() -> colorPalette.getColor(D_108, 0.8f), this::getForegroundColor);
    }
}
