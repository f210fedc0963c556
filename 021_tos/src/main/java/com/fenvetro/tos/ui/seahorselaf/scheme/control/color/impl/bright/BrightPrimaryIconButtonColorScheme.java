/*
 * Colors primary icon buttons by overriding the background, foreground, hover, pressed and
 * disabled colors of AbstractButtonColorScheme. Every other color is left to that base class. It
 * is built without a border scheme, unlike BrightRedButtonColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;

import java.awt.Color;

public class BrightPrimaryIconButtonColorScheme extends AbstractButtonColorScheme {

    public BrightPrimaryIconButtonColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme) {
        super(colorPalette, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_232);
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getColor(B_209);
    }

    @Override
    public Color getButtonForegroundHoverColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        return colorPalette.getColor(B_234);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getColor(B_204);
    }

    /**
     * The disabled icon uses B_202 with a float argument of 0.2f, while disabled text uses the
     * separate key B_204.
     */
    @Override
    public Color getIconDisabledColor() {
        return colorPalette.getColor(B_202, 0.2f);
    }
}
