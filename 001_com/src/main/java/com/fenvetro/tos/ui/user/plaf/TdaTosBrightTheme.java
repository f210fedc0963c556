/*
 * Uses one fixed frame color for active and inactive window frames and for both title backgrounds.
 * Title text is white from getWhite() in both states, and all other colors come from
 * TosBrightTheme.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;

import javax.swing.plaf.ColorUIResource;

public class TdaTosBrightTheme extends TosBrightTheme {
    public static final ColorUIResource ADMIN_GUI_COLOR = new ColorUIResource(0xEBFDE7);
    public static final ColorUIResource DETACHED_WINDOW_COLOR = new ColorUIResource(0xF7FEF6);

    private final ColorUIResource WINDOW_FRAME_COLOR = new ColorUIResource(0x087900);

    public TdaTosBrightTheme(FontResolver fontResolver) {
        super(fontResolver);
    }

    @Override public ColorUIResource getWindowFrameColor() {
        return WINDOW_FRAME_COLOR;
    }

    @Override public ColorUIResource getInactiveWindowFrameColor() {
        return WINDOW_FRAME_COLOR;
    }

    @Override public ColorUIResource getWindowTitleForeground() {
        return getWhite();
    }

    /**
     * Goes through getWindowFrameColor, so a subclass overriding that method also changes both
     * title backgrounds.
     */
    @Override public ColorUIResource getWindowTitleBackground() {
        return getWindowFrameColor();
    }

    @Override public ColorUIResource getWindowTitleInactiveBackground() {
        return getWindowFrameColor();
    }

    @Override public ColorUIResource getWindowTitleInactiveForeground() {
        return getWhite();
    }
}
