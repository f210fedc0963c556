/*
 * Base text input scheme that stores the focus, border and right icon button sub-schemes and hands
 * each back from its getter. Subclasses supply the text, background and selection colors. The
 * palette field is kept for subclasses and is not read here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;

public abstract class AbstractTextInputColorScheme implements TextInputColorScheme {

    protected final ColorPalette colorPalette;

    private final FocusColorScheme focusColorScheme;

    private final BorderColorScheme borderColorScheme;

    private final ButtonColorScheme rightIconButtonColorScheme;

    /**
     * Stores the references as given, with no null check, so each getter returns exactly what was
     * passed in.
     */
    protected AbstractTextInputColorScheme(ColorPalette colorPalette,
                                           FocusColorScheme focusColorScheme,
                                           BorderColorScheme borderColorScheme,
                                           ButtonColorScheme rightIconButtonColorScheme) {
        this.colorPalette = colorPalette;
        this.focusColorScheme = focusColorScheme;
        this.borderColorScheme = borderColorScheme;
        this.rightIconButtonColorScheme = rightIconButtonColorScheme;
    }

    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public BorderColorScheme getBorderColorScheme() {
        return borderColorScheme;
    }

    @Override
    public ButtonColorScheme getRightIconButtonColorScheme() {
        return rightIconButtonColorScheme;
    }
}
