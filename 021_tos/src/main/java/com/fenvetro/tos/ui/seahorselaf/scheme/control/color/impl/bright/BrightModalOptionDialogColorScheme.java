/*
 * Gives modal option dialogs their bright colors on top of AbstractOptionDialogColorScheme, which
 * receives the palette and the shadow border scheme. Border and background share B_201 and the
 * title reuses the foreground. A separate scheme for disabled components is built once in the
 * constructor and then returned as is.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;

import java.awt.Color;

public class BrightModalOptionDialogColorScheme
        extends AbstractOptionDialogColorScheme implements ModalOptionDialogColorScheme {

    private final ComponentColorScheme disabledComponentScheme;

    public BrightModalOptionDialogColorScheme(ColorPalette colorPalette, ShadowBorderColorScheme shadowBorderColorScheme) {
        super(colorPalette, shadowBorderColorScheme);
        // createDisabledComponentColorScheme runs from this constructor, so an override in a
        // subclass runs before that subclass's own fields are set and should use only inherited
        // state.
        this.disabledComponentScheme = createDisabledComponentColorScheme();
    }

    protected ComponentColorScheme createDisabledComponentColorScheme() {
        // The scheme gets suppliers, not colors. Because this::getForegroundColor dispatches
        // dynamically, a subclass that overrides the foreground also changes disabled text. The
        // B_201 background with 0.5f ignores any overridden getBackgroundColor.
        return new ComponentColorSchemeImpl(
                () -> colorPalette.getColor(B_201, 0.5f),
                this::getForegroundColor);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getTitleForegroundColor() {
        // Delegating keeps the title and body text the same, even when a subclass changes
        // getForegroundColor.
        return getForegroundColor();
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public ComponentColorScheme getDisabledComponentScheme() {
        return disabledComponentScheme;
    }
}
