package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

/**
 * The dark Metal theme of the TOS look and feel: light text on dark controls. Fonts as in
 * {@link TosBrightTheme}.
 */
public class TosDarkTheme extends MetalTheme {

    // "black" is the text colour and "white" the background of Metal's drawing.
    private final ColorUIResource black = new ColorUIResource(0xE6E6E6);
    private final ColorUIResource white = new ColorUIResource(0x1B1B1B);

    private final ColorUIResource primary1 = new ColorUIResource(0x5E7EAE);
    private final ColorUIResource primary2 = new ColorUIResource(0x3F5680);
    private final ColorUIResource primary3 = new ColorUIResource(0x2C3D5B);
    private final ColorUIResource secondary1 = new ColorUIResource(0x6A6A6A);
    private final ColorUIResource secondary2 = new ColorUIResource(0x2E2E2E);
    private final ColorUIResource secondary3 = new ColorUIResource(0x3F3F3F);

    private final ColorUIResource controlDisabled = new ColorUIResource(0x5A5A5A);
    private final ColorUIResource desktopColor = new ColorUIResource(0x242424);
    private final ColorUIResource inactiveSystemTextColor = new ColorUIResource(0x8A8A8A);
    private final ColorUIResource menuSelectedBackground = new ColorUIResource(0x3F5680);

    private final FontUIResource controlFont;
    private final FontUIResource systemFont;
    private final FontUIResource userFont;
    private final FontUIResource smallFont;

    /**
     * Fonts are resolved once here, as in {@link TosBrightTheme}.
     */
    public TosDarkTheme(FontResolver fontResolver) {
        controlFont = new FontUIResource(fontResolver.resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        systemFont = new FontUIResource(fontResolver.resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        userFont = new FontUIResource(fontResolver.resolveFont(FontSettings.DEFAULT_FONT_SETTINGS));
        smallFont = new FontUIResource(fontResolver.resolveFont(FontSettings.SMALL_FONT_SETTINGS));
    }

    @Override
    public String getName() {
        return "TosDark";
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
        return secondary2;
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
    public ColorUIResource getInactiveSystemTextColor() {
        return inactiveSystemTextColor;
    }

    @Override
    public ColorUIResource getMenuSelectedBackground() {
        return menuSelectedBackground;
    }
}
