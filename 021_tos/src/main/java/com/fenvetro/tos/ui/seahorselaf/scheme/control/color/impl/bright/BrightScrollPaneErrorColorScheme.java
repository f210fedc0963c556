/*
 * Adds no overrides to BrightScrollPaneColorScheme and forwards its three arguments unchanged, so
 * each color it reports comes from that class or its parent.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

public class BrightScrollPaneErrorColorScheme extends BrightScrollPaneColorScheme {

    public BrightScrollPaneErrorColorScheme(
            ColorPalette colorPalette,
            FocusColorScheme focusColorScheme,
            BorderColorScheme borderColorScheme
    ) {
        super(colorPalette, focusColorScheme, borderColorScheme);
    }
}
