/*
 * Resolves the border, background and foreground colors of a radio button icon from a palette.
 * Builder collects one AlphaColorKey per role, and build turns each into a palette-to-color
 * function. The constructor is private, so instances come only from Builder. Each getter applies
 * its function to the stored palette on every call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicRadioButtonIconColorScheme implements RadioButtonIconColorScheme {
    /**
     * The palette is kept here because the class implements RadioButtonIconColorScheme directly
     * and has no superclass to hold it.
     */
    private final ColorPalette colorPalette;
    private final Function<ColorPalette, Color> borderFunction;
    private final Function<ColorPalette, Color> backgroundFunction;
    private final Function<ColorPalette, Color> foregroundFunction;

    private BasicRadioButtonIconColorScheme(ColorPalette colorPalette,
            Function<ColorPalette, Color> borderFunction, Function<ColorPalette, Color> backgroundFunction,
            Function<ColorPalette, Color> foregroundFunction) {
        this.colorPalette = colorPalette;
        this.borderFunction = borderFunction;
        this.backgroundFunction = backgroundFunction;
        this.foregroundFunction = foregroundFunction;
    }

    @Override
    public Color getBorderColor() {
        return borderFunction.apply(colorPalette);
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundFunction.apply(colorPalette);
    }

    @Override
    public Color getForegroundColor() {
        return foregroundFunction.apply(colorPalette);
    }

    /**
     * A setter replaces any earlier key for the same role, and the one-argument forms use alpha
     * 1.0f.
     */
    public static class Builder {
        private @Nullable AlphaColorKey borderKey;
        private @Nullable AlphaColorKey backgroundKey;
        private @Nullable AlphaColorKey foregroundKey;

        public Builder border(ColorKey colorKey) {
            return border(colorKey, 1.0f);
        }

        public Builder border(ColorKey colorKey, float alpha) {
            borderKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder background(ColorKey colorKey) {
            return background(colorKey, 1.0f);
        }

        public Builder background(ColorKey colorKey, float alpha) {
            backgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder foreground(ColorKey colorKey) {
            return foreground(colorKey, 1.0f);
        }

        public Builder foreground(ColorKey colorKey, float alpha) {
            foregroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * All three keys are required. They are checked in the order border, background,
         * foreground, and the first unset one throws a NullPointerException. The builder is not
         * reset, so it can be reused for another palette.
         */
        public BasicRadioButtonIconColorScheme build(ColorPalette palette) {
            Objects.requireNonNull(borderKey);
            Objects.requireNonNull(backgroundKey);
            Objects.requireNonNull(foregroundKey);
            return new BasicRadioButtonIconColorScheme(palette,
                    borderKey.getColorFunction(),
                    backgroundKey.getColorFunction(),
                    foregroundKey.getColorFunction()
            );
        }
    }
}
