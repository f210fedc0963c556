package com.fenvetro.suit.ui.scheme;

import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.BaseFontUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;

import java.awt.Font;

/**
 * Colors, scale and fonts of the launcher's windows. Sizes are given in font-size units: one unit
 * is the regular font size of the scale scheme in pixels.
 */
public class UIScheme {
    protected final ColorScheme colorScheme;
    protected final ScaleScheme scaleScheme;

    private final Font ordinalFont;
    private final Font boldFont;
    private Font iconFont;

    public UIScheme(ColorScheme colorScheme, ScaleScheme scaleScheme) {
        this.colorScheme = colorScheme;
        this.scaleScheme = scaleScheme;
        this.ordinalFont = new Font(Font.DIALOG, Font.PLAIN, 1).deriveFont(scaleScheme.getRegularFontSize());
        this.boldFont = ordinalFont.deriveFont(Font.BOLD);
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public ScaleScheme getScaleScheme() {
        return scaleScheme;
    }

    public Font getOrdinalFont() {
        return ordinalFont;
    }

    public Font getBoldFont() {
        return boldFont;
    }

    /**
     * Created on first use, so subclasses may size it from their own settings.
     */
    public Font getIconFont() {
        if (iconFont == null) {
            iconFont = createIconFont();
        }
        return iconFont;
    }

    protected Font createIconFont() {
        return BaseFontUtil.ICON_FONT.deriveFont(scaleScheme.getRegularFontSize());
    }

    /**
     * Font-size units in pixels: 2 units at a regular size of 11 give 22.
     */
    public int getFSinPixels(float fs) {
        return scaleScheme.convertFontSizeToPixels(fs);
    }

    /**
     * Pixels meant for the SMALL scale, grown in proportion for larger scales: 5 at MEDIUM (13)
     * gives 6.
     */
    public int getScaledPixels(int pixels) {
        return Math.round(pixels * scaleScheme.getRegularFontSize() / ScaleScheme.SMALL.getRegularFontSize());
    }
}
