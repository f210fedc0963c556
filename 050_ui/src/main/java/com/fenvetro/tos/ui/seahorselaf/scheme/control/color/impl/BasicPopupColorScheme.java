/*
 * Adds a popup background and border color to the shadow settings handled by
 * BasicShadowBorderColorScheme. Each color is resolved from the shared palette on every call. The
 * Builder extends the shadow builder, so one chain sets all four values. Build requires every
 * value before passing the shadow function and opacity to the parent constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicPopupColorScheme extends BasicShadowBorderColorScheme implements PopupColorScheme {

    private final Function<ColorPalette, Color> backgroundFunction;
    private final Function<ColorPalette, Color> borderFunction;

    protected BasicPopupColorScheme(ColorPalette colorPalette,
                                    Function<ColorPalette, Color> backgroundFunction,
                                    Function<ColorPalette, Color> borderFunction,
                                    Function<ColorPalette, Color> shadowFunction,
                                    float shadowInitialOpacity) {
        // Shadow color and opacity are kept by the parent; only background and border are stored
        // here.
        super(colorPalette, shadowFunction, shadowInitialOpacity);
        this.backgroundFunction = backgroundFunction;
        this.borderFunction = borderFunction;
    }

    @Override
    public Color getPopupBackground() {
        return backgroundFunction.apply(colorPalette);
    }

    @Override
    public Color getPopupBorderColor() {
        return borderFunction.apply(colorPalette);
    }

    public static class Builder extends BasicShadowBorderColorScheme.Builder {

        /**
         * Protected, so subclasses of this builder can read them.
         */
        protected @Nullable AlphaColorKey backgroundKey;
        protected @Nullable AlphaColorKey borderKey;

        public Builder background(ColorKey colorKey) {
            return background(colorKey, 1f);
        }

        public Builder background(ColorKey colorKey, float alpha) {
            this.backgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder border(ColorKey colorKey) {
            return border(colorKey, 1f);
        }

        public Builder border(ColorKey colorKey, float alpha) {
            this.borderKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Overridden only to narrow the return type, so a chained call can still reach the popup
         * setters afterward. The cast holds while the parent method returns this builder.
         */
        @Override
        public Builder shadowColor(ColorKey colorKey) {
            return (Builder) super.shadowColor(colorKey);
        }

        @Override
        public Builder shadowColor(ColorKey colorKey, float alpha) {
            return (Builder) super.shadowColor(colorKey, alpha);
        }

        @Override
        public Builder initialOpacity(float value) {
            return (Builder) super.initialOpacity(value);
        }

        /**
         * Background, border, shadow color and initial opacity are each checked, and a missing one
         * throws NullPointerException before any scheme is created.
         */
        @Override
        public BasicPopupColorScheme build(ColorPalette palette) {
            Objects.requireNonNull(backgroundKey);
            Objects.requireNonNull(borderKey);
            Objects.requireNonNull(shadowColorKey);
            Objects.requireNonNull(initialOpacity);

            return new BasicPopupColorScheme(
                    palette,
                    backgroundKey.getColorFunction(),
                    borderKey.getColorFunction(),
                    shadowColorKey.getColorFunction(),
                    initialOpacity
            );
        }
    }
}
