/*
 * Supplies scroll pane colors for the bright scheme. The palette, focus scheme and border scheme
 * go unchanged to AbstractScrollPaneColorScheme, and only the viewport border and corner filler
 * colors are overridden here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractScrollPaneColorScheme;

import java.awt.Color;

public class BrightScrollPaneColorScheme extends AbstractScrollPaneColorScheme {

    public BrightScrollPaneColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme,
                                       BorderColorScheme borderColorScheme)
    {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }

    @Override
    public Color getViewportBorderColor() {
        // The palette is queried on each call rather than cached, so the color tracks whatever the
        // palette holds for this key at call time.
        return colorPalette.getColor(ColorKey.B_201);
    }

    @Override
    public Color getCornerFillerColor() {
        return colorPalette.getColor(ColorKey.B_212);
    }
}
