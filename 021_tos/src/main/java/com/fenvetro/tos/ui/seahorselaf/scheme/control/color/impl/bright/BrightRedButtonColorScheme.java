/*
 * Colors red buttons with a background that moves from B_221 to B_222 on hover and B_223 when
 * pressed. Text is B_201, and disabled text is B_276. Unlike BrightPrimaryIconButtonColorScheme,
 * it also passes a border scheme to AbstractButtonColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class BrightRedButtonColorScheme extends AbstractButtonColorScheme {

    public BrightRedButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme,
        BorderColorScheme borderColorScheme)
    {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_221);
    }

    /**
     * Only the hover and pressed backgrounds are given here; other colors come from
     * AbstractButtonColorScheme.
     */
    public Color getButtonBackgroundHoverColor() {
        return colorPalette.getColor(B_222);
    }

    public Color getButtonBackgroundPressedColor() {
        return colorPalette.getColor(B_223);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(B_276);
    }
}
