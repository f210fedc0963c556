/*
 * Bright theme variant whose window frame and title bar use one fixed color in both active and
 * inactive states, with white title text in each. It exposes two public color constants and does
 * not read them itself.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;

import javax.swing.plaf.ColorUIResource;

public class SchwabTosBrightTheme extends TosBrightTheme {
    public static final ColorUIResource ADMIN_GUI_COLOR = new ColorUIResource(0xe5f8ff);

    public static final ColorUIResource DETACHED_WINDOW_COLOR = new ColorUIResource(0xf5fcff);

    /**
     * Title backgrounds call getWindowFrameColor, so a subclass that overrides it changes them
     * too; the inactive frame color reads this field directly.
     */
    private final ColorUIResource WINDOW_FRAME_COLOR = new ColorUIResource(0x6E99);

    public SchwabTosBrightTheme(FontResolver fontResolver) {
        super(fontResolver);
    }

    @Override
    public ColorUIResource getWindowFrameColor() {
        return WINDOW_FRAME_COLOR;
    }

    @Override
    public ColorUIResource getInactiveWindowFrameColor() {
        return WINDOW_FRAME_COLOR;
    }

    @Override
    public ColorUIResource getWindowTitleForeground() {
        return getWhite();
    }

    @Override
    public ColorUIResource getWindowTitleBackground() {
        return getWindowFrameColor();
    }

    @Override
    public ColorUIResource getWindowTitleInactiveBackground() {
        return getWindowFrameColor();
    }

    @Override
    public ColorUIResource getWindowTitleInactiveForeground() {
        return getWhite();
    }
}
