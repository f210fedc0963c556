/*
 * Supplies a bright Metal theme from fixed ColorUIResource fields and four fonts resolved once
 * from a FontResolver when the theme is built. The six primary and secondary getters return their
 * fields directly. Several control-color getters return those same objects instead of defining new
 * ones, so changing a primary or secondary color also changes every getter mapped to it. Menu and
 * window title text share the control font, and sub text uses the small font settings.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

public class TosBrightTheme extends MetalTheme {

    /**
     * ColorUIResource marks these values as look-and-feel defaults, which Swing replaces on a
     * look-and-feel change while leaving colors set directly by the application.
     */
    private final ColorUIResource black = new ColorUIResource(0x000000);
    private final ColorUIResource white = new ColorUIResource(0xFFFFFF);

    private final ColorUIResource primary1 = new ColorUIResource(0xB3CCF1);
    private final ColorUIResource primary2 = new ColorUIResource(0xCAD9FC);
    private final ColorUIResource primary3 = new ColorUIResource(0x98DCFF);
    private final ColorUIResource secondary1 = new ColorUIResource(0xFBFCFE);
    private final ColorUIResource secondary2 = new ColorUIResource(0xF6F6F2);
    private final ColorUIResource secondary3 = new ColorUIResource(0xB5B5B5);

    private final ColorUIResource controlDisabled = new ColorUIResource(0xD4D4C4);
    private final ColorUIResource controlInfo = new ColorUIResource(0x447D);

    private final ColorUIResource desktopColor = new ColorUIResource(0xDADADA);

    private final ColorUIResource systemTextColor = new ColorUIResource(0x4FD9);
    private final ColorUIResource inactiveSystemTextColor = new ColorUIResource(0x99A2A3);

    private final ColorUIResource menuSelectedBackground = new ColorUIResource(new Color(0x7893b9));

    /**
     * These alias primary3 and secondary3 rather than copy them. Field initializers run in textual
     * order, so the aliased fields are already set here.
     */
    private final ColorUIResource WINDOW_FRAME_COLOR = primary3;
    private final ColorUIResource INACTIVE_WINDOW_FRAME_COLOR = secondary3;

    /**
     * Assigned in the constructor, whose body runs after all the color field initializers.
     */
    private final FontUIResource controlFont;
    private final FontUIResource systemFont;
    private final FontUIResource userFont;
    private final FontUIResource smallFont;


    @Override
    public String getName() {
        return "TosBright";
    }

    public TosBrightTheme(FontResolver fontResolver) {
        // Three separate FontUIResource objects are built from the same default settings, and only
        // smallFont uses other settings. The fields are final and never re-resolved, so picking up
        // changed font settings needs a new theme.
        controlFont = new FontUIResource(
                fontResolver.resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        systemFont = new FontUIResource(
                fontResolver.resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        userFont = new FontUIResource(
                fontResolver.resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        smallFont = new FontUIResource(
                fontResolver.resolveFont(FontSettings.SMALL_FONT_SETTINGS));
    }

    @Override
    protected ColorUIResource getWhite() {
        return white;
    }

    @Override
    protected ColorUIResource getBlack() {
        return black;
    }

    @Override
    protected ColorUIResource getPrimary1() {
        return primary1;
    }

    @Override
    protected ColorUIResource getPrimary2() {
        return primary2;
    }

    @Override
    protected ColorUIResource getPrimary3() {
        return primary3;
    }

    @Override
    protected ColorUIResource getSecondary1() {
        return secondary1;
    }

    @Override
    protected ColorUIResource getSecondary2() {
        return secondary2;
    }

    @Override
    protected ColorUIResource getSecondary3() {
        return secondary3;
    }

    @Override
    public FontUIResource getControlTextFont() {
        return controlFont;
    }

    @Override
    public FontUIResource getSystemTextFont() {
        return systemFont;
    }

    @Override
    public FontUIResource getUserTextFont() {
        return userFont;
    }

    @Override
    public FontUIResource getMenuTextFont() {
        return controlFont;
    }

    @Override
    public FontUIResource getWindowTitleFont() {
        return controlFont;
    }

    @Override
    public FontUIResource getSubTextFont() {
        return smallFont;
    }

    @Override
    public ColorUIResource getControl() {
        // Control background is secondary2 and control shadow is secondary1.
        return secondary2;
    }

    @Override
    public ColorUIResource getControlShadow() {
        return secondary1;
    }

    @Override
    public ColorUIResource getControlDarkShadow() {
        // Metal's inactive window-title background defaults to secondary3, so unless that is
        // overridden this returns secondary3, as does getControlHighlight.
        return getWindowTitleInactiveBackground();
    }

    @Override
    public ColorUIResource getControlInfo() {
        return controlInfo;
    }

    @Override
    public ColorUIResource getControlHighlight() {
        return getWindowTitleInactiveBackground();
    }

    @Override
    public ColorUIResource getControlDisabled() {
        return controlDisabled;
    }

    @Override
    public ColorUIResource getFocusColor() {
        return primary1;
    }

    @Override
    public ColorUIResource getDesktopColor() {
        return desktopColor;
    }

    @Override
    public ColorUIResource getSystemTextColor() {
        return systemTextColor;
    }

    @Override
    public ColorUIResource getInactiveSystemTextColor() {
        return inactiveSystemTextColor;
    }

    @Override
    public ColorUIResource getMenuSelectedBackground() {
        return menuSelectedBackground;
    }

    @Override
    public ColorUIResource getPrimaryControlHighlight() {
        // Metal's window-title background defaults to primary3, so both primary control highlight
        // and dark shadow resolve to primary3 unless that is overridden.
        return getWindowTitleBackground();
    }

    @Override
    public ColorUIResource getPrimaryControlDarkShadow() {
        return getWindowTitleBackground();
    }

    /**
     * Returns the primary3 object itself through WINDOW_FRAME_COLOR; the inactive variant likewise
     * returns secondary3.
     */
    public ColorUIResource getWindowFrameColor() {
        return WINDOW_FRAME_COLOR;
    }

    public ColorUIResource getInactiveWindowFrameColor() {
        return INACTIVE_WINDOW_FRAME_COLOR;
    }

}
