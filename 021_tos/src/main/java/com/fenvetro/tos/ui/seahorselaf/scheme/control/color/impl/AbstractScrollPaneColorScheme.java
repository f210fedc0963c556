/*
 * Base for scroll-pane colour schemes. It holds the palette plus the focus and border schemes
 * passed to the constructor, and hands back the last two through their getters.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollPaneColorScheme;

public abstract class AbstractScrollPaneColorScheme implements ScrollPaneColorScheme {

    /**
     * Protected so subclasses can derive the scroll pane's other colours from the same palette.
     */
    protected final ColorPalette colorPalette;

    /**
     * Protected, unlike the private copies in the segmented-control base, so subclasses may read
     * these directly instead of through the getters.
     */
    protected final FocusColorScheme focusColorScheme;
    protected final BorderColorScheme borderColorScheme;

    protected AbstractScrollPaneColorScheme(ColorPalette colorPalette,
                                         FocusColorScheme focusColorScheme,
                                         BorderColorScheme borderColorScheme) {
        this.colorPalette = colorPalette;
        this.focusColorScheme = focusColorScheme;
        this.borderColorScheme = borderColorScheme;
    }

    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public BorderColorScheme getBorderColorScheme() {
        return borderColorScheme;
    }
}
