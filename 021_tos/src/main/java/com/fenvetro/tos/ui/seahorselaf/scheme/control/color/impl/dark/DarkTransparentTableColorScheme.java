/*
 * A dark table whose background and row hover are both transparent. Selection and focus colors
 * still come from the schemes passed to the parent, so selected rows stay visible over whatever is
 * behind the table.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;

/**
 * Dark Transparent Table Color Scheme implementation.
 */
public class DarkTransparentTableColorScheme extends DarkTableColorScheme {
    public DarkTransparentTableColorScheme(final ColorPalette colorPalette,
                                           final ComponentColorScheme selectionColorScheme,
                                           final FocusColorScheme focusColorScheme) {
        super(colorPalette, selectionColorScheme, focusColorScheme);
    }

    @Override
    public Color getBackgroundColor() {
        return this.colorPalette.getTransparent();
    }

    @Override
    public Color getHoverColor() {
        // With a transparent hover color, rows show no hover change.
        return this.colorPalette.getTransparent();
    }
}
