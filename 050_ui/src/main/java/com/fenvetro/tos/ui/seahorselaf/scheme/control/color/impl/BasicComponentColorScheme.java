/*
 * Holds a component's background and foreground as functions of a palette, plus an optional border
 * scheme. Each getter applies its function to the stored palette on every call instead of caching
 * a color. The nested Builder collects palette keys with an alpha, and build turns them into those
 * functions. Because the constructor is private, Builder is the only way to create one. Any key
 * left unset becomes a fully transparent one, so build never fails for a missing color.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;

import java.awt.Color;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicComponentColorScheme implements ComponentColorScheme {

    private final ColorPalette colorPalette;

    /**
     * Null when the scheme comes from the single-argument build, so callers of
     * getBorderColorScheme must handle null.
     */
    @Nullable
    private final BorderColorScheme borderColorScheme;
    private final Function<ColorPalette, Color> backgroundFunction;
    private final Function<ColorPalette, Color> foregroundFunction;

    private BasicComponentColorScheme(ColorPalette colorPalette,
                                      @Nullable BorderColorScheme borderColorScheme,
                                      Function<ColorPalette, Color> backgroundFunction,
                                      Function<ColorPalette, Color> foregroundFunction) {
        this.colorPalette = colorPalette;
        this.borderColorScheme = borderColorScheme;
        this.backgroundFunction = backgroundFunction;
        this.foregroundFunction = foregroundFunction;
    }

    @Override
    public @Nullable BorderColorScheme getBorderColorScheme() {
        return borderColorScheme;
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundFunction.apply(colorPalette);
    }

    @Override
    public Color getForegroundColor() {
        return foregroundFunction.apply(colorPalette);
    }

    public static class Builder {

        @Nullable
        private AlphaColorKey backgroundKey;
        @Nullable
        private AlphaColorKey foregroundKey;

        /**
         * Shorthand for full opacity: background(key) stores the same key as background(key, 1f).
         */
        public Builder background(ColorKey colorKey) {
            return background(colorKey, 1f);
        }

        public Builder background(ColorKey colorKey, float alpha) {
            // A later call replaces the earlier key, so the last call before build wins.
            this.backgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder backgroundTransparent() {
            return background(ColorKey.D_101, 0f);
        }

        public Builder foreground(ColorKey colorKey) {
            return foreground(colorKey, 1f);
        }

        public Builder foreground(ColorKey colorKey, float alpha) {
            this.foregroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Substitutes key D_101 at alpha 0 for an unset key, the same value backgroundTransparent
         * stores. An unset foreground therefore also comes out transparent.
         */
        private static AlphaColorKey getNonNullOrTransparent(AlphaColorKey colorKey) {
            return colorKey != null ? colorKey : new AlphaColorKey(ColorKey.D_101, 0f);
        }

        public BasicComponentColorScheme build(ColorPalette palette) {
            return build(palette, null);
        }

        public BasicComponentColorScheme build(ColorPalette palette, @Nullable BorderColorScheme borderColorScheme) {
            // Both keys are turned into functions here. A later setter call stores a new
            // AlphaColorKey and so does not change schemes already built.
            AlphaColorKey bgKey = getNonNullOrTransparent(backgroundKey);
            AlphaColorKey fgKey = getNonNullOrTransparent(foregroundKey);
            return new BasicComponentColorScheme(
                    palette,
                    borderColorScheme,
                    bgKey.getColorFunction(),
                    fgKey.getColorFunction()
            );
        }
    }
}
