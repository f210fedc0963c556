/*
 * Sets the dark scroll pane's viewport border and corner filler colors from the palette.
 * Everything else, including the focus and border schemes passed to the constructor, is left to
 * AbstractScrollPaneColorScheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractScrollPaneColorScheme;

import java.awt.Color;

public class DarkScrollPaneColorScheme extends AbstractScrollPaneColorScheme {

    public DarkScrollPaneColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme, BorderColorScheme borderColorScheme) {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }

    @Override
    public Color getViewportBorderColor() {
        // Reads the colorPalette inherited from the base class, which the constructor fills before
        // any getter can run.
        return colorPalette.getColor(ColorKey.D_179);
    }

    @Override
    public Color getCornerFillerColor() {
        // D_183 is also the key the dark scroll bar uses for its track, so the corner filler
        // matches it.
        return colorPalette.getColor(ColorKey.D_183);
    }

}
