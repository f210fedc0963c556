/*
 * Pairs a ColorKey with an alpha value and turns the pair into a function that resolves the color
 * from any ColorPalette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import java.awt.Color;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class AlphaColorKey {
    private final ColorKey colorKey;
    private final float alpha;

    public AlphaColorKey(ColorKey colorKey, float alpha) {
        this.colorKey = colorKey;
        this.alpha = alpha;
    }

    public ColorKey getColorKey() {
        return colorKey;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Exact float equality picks the branch. Exactly 1 calls the one-argument getColor, exactly 0
     * uses getTransparent without the key, and anything else, e.g. 0.5f, passes the alpha to
     * getColor.
     */
    public Function<ColorPalette, Color> getColorFunction() {
        if (alpha == 1) {
            return p -> p.getColor(colorKey);
        } else if (alpha == 0) {
            return ColorPalette::getTransparent;
        } else {
            return p -> p.getColor(colorKey, alpha);
        }
    }

    @Nullable
    public static Function<ColorPalette, Color> getColorFunction(@Nullable AlphaColorKey key) {
        // A null key yields null.
        return key != null ? key.getColorFunction() : null;
    }
}
