/*
 * Adds no overrides to DarkScrollPaneColorScheme, so an error scroll pane gets the same viewport,
 * corner and inherited colors as a normal one, under its own type.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

public class DarkScrollPaneErrorColorScheme extends DarkScrollPaneColorScheme {

    public DarkScrollPaneErrorColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme, BorderColorScheme borderColorScheme) {
        // Passes all three dependencies to the parent unchanged.
        super(colorPalette, focusColorScheme, borderColorScheme);
    }

}
