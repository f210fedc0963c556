/*
 * Supplies a shadow color, resolved from a palette, and a fixed initial opacity for a shadow
 * border. Builder needs both values set before build. The protected constructor and protected
 * builder fields leave room for subclasses.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicShadowBorderColorScheme implements ShadowBorderColorScheme {
    protected final ColorPalette colorPalette;
    /**
     * Stored as given; neither the builder nor the constructor limits it to a range.
     */
    private final float initialOpacity;
    private final Function<ColorPalette, Color> shadowColorFunction;

    protected BasicShadowBorderColorScheme(ColorPalette colorPalette,
            Function<ColorPalette, Color> shadowColorFunction, float initialOpacity) {
        this.colorPalette = colorPalette;
        this.initialOpacity = initialOpacity;
        this.shadowColorFunction = shadowColorFunction;
    }

    @Override
    public Color getShadowColor() {
        return shadowColorFunction.apply(colorPalette);
    }

    @Override
    public float getInitialOpacity() {
        return initialOpacity;
    }

    public static class Builder {
        protected @Nullable AlphaColorKey shadowColorKey;
        /**
         * A boxed Float, so an unset value stays null and build can reject it. It is unboxed when
         * passed to the constructor.
         */
        protected @Nullable Float initialOpacity;

        public Builder shadowColor(ColorKey colorKey) {
            return shadowColor(colorKey, 1.0f);
        }

        public Builder shadowColor(ColorKey colorKey, float alpha) {
            shadowColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder initialOpacity(float value) {
            initialOpacity = value;
            return this;
        }

        /**
         * Checks the color key first, then the opacity; either one missing throws a
         * NullPointerException.
         */
        public BasicShadowBorderColorScheme build(ColorPalette palette) {
            Objects.requireNonNull(shadowColorKey);
            Objects.requireNonNull(initialOpacity);
            return new BasicShadowBorderColorScheme(palette, shadowColorKey.getColorFunction(), initialOpacity);
        }
    }
}
