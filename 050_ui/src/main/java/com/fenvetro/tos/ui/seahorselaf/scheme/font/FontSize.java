/*
 * Computes a font size as the scheme's regular font size times a multiplier. Plain instances carry
 * a fixed multiplier, such as 1.45 for SCHWAB_DEFAULT. The SMALL, BIG, EXTRA_BIG and ICON
 * constants instead override scale to take their multiplier from the FontScaleSizeScheme, so they
 * follow the active size scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.font;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;

/**
 * Font size scale multiplier.
 */
public class FontSize {

    /**
     * Main regular font size.
     */
    public static final FontSize REGULAR = new FontSize(1);

    /**
     * With a regular size of 10, this yields 14.5, and SCHWAB_SMALL yields 11.8.
     */
    public static final FontSize SCHWAB_DEFAULT = new FontSize(1.45f);
    public static final FontSize SCHWAB_SMALL = new FontSize(1.18f);

    /**
     * Main small font size.
     */
    public static final FontSize SMALL = new FontSize() {
        @Override
        public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
            return scaleScheme.getRegularFontSize() * sizeScheme.getSmallScaleMultiplier();
        }
    };

    /**
     * Main big font size.
     */
    public static final FontSize BIG = new FontSize() {
        @Override
        public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
            return scaleScheme.getRegularFontSize() * sizeScheme.getBigScaleMultiplier();
        }
    };

    /**
     * Main extra biggest size.
     */
    public static final FontSize EXTRA_BIG = new FontSize() {
        @Override
        public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
            return scaleScheme.getRegularFontSize() * sizeScheme.getExtraBigScaleMultiplier();
        }
    };

    public static final FontSize ICON = new FontSize() {
        @Override
        public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
            return scaleScheme.getRegularFontSize() * sizeScheme.getIconScaleMultiplier();
        }
    };

    /**
     * Scale multiplier of this font size.
     */
    private final float scale;

    /**
     * Leaves the stored multiplier at zero, so only subclasses that override scale should use it,
     * since the base scale would return 0.
     */
    protected FontSize() {
        scale = 0;
    }

    /**
     * Creates the font size with specified scale multiplier.
     *
     * @param scale scale multiplier
     */
    public FontSize(float scale) {
        this.scale = scale;
    }

    /**
     * The sizeScheme argument is ignored here and used only by the overriding constants.
     */
    public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
        return scaleScheme.getRegularFontSize() * scale;
    }
}
