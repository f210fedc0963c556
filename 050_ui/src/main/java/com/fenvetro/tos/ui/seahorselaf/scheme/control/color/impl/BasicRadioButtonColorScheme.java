/*
 * Resolves a radio button's background and foreground colors from a palette. The focus scheme and
 * the per-state icon schemes are handed to the superclass. Builder gathers AlphaColorKeys, and
 * build converts them into palette-to-color functions for the constructor. Background is optional:
 * with no background key, the background getter defers to the superclass.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SelectPair;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicRadioButtonColorScheme extends AbstractRadioButtonColorScheme {
    /**
     * Nullable, unlike the two foreground functions. A null value makes getBackgroundColor use the
     * inherited result.
     */
    private final @Nullable Function<ColorPalette, Color> backgroundFunction;
    private final Function<ColorPalette, Color> foregroundFunction;
    private final Function<ColorPalette, Color> disabledForegroundFunction;

    public BasicRadioButtonColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme,
            Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> iconColorSchemes,
            @Nullable Function<ColorPalette, Color> backgroundFunction,
            Function<ColorPalette, Color> foregroundFunction,
            Function<ColorPalette, Color> disabledForegroundFunction) {
        // The icon scheme map, keyed by ComponentState with a SelectPair per state, is passed on
        // to the superclass and not read in this class.
        super(palette, focusColorScheme, iconColorSchemes);
        this.backgroundFunction = backgroundFunction;
        this.foregroundFunction = foregroundFunction;
        this.disabledForegroundFunction = disabledForegroundFunction;
    }

    @Override
    public Color getBackgroundColor() {
        // With no background function, the result is whatever the superclass getter returns.
        if (backgroundFunction == null) {
            return super.getBackgroundColor();
        }
        return backgroundFunction.apply(palette);
    }

    @Override
    public Color getForegroundColor() {
        return foregroundFunction.apply(palette);
    }

    @Override
    public Color getDisabledForegroundColor() {
        return disabledForegroundFunction.apply(palette);
    }

    public static class Builder {
        private @Nullable AlphaColorKey backgroundKey;
        private @Nullable AlphaColorKey foregroundKey;
        private @Nullable AlphaColorKey disabledForegroundKey;

        public Builder background(ColorKey colorKey) {
            return background(colorKey, 1.0f);
        }

        public Builder background(ColorKey colorKey, float alpha) {
            backgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Sets the background to ColorKey.D_101 at alpha 0. Because a background key is then set,
         * getBackgroundColor uses it instead of the superclass fallback.
         */
        public Builder backgroundTransparent() {
            return background(ColorKey.D_101, 0);
        }

        public Builder foreground(ColorKey colorKey) {
            return foreground(colorKey, 1.0f);
        }

        public Builder foreground(ColorKey colorKey, float alpha) {
            foregroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder disabledForeground(ColorKey colorKey) {
            return disabledForeground(colorKey, 1.0f);
        }

        public Builder disabledForeground(ColorKey colorKey, float alpha) {
            disabledForegroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Only the two foreground keys are required, and a missing one throws a
         * NullPointerException before anything is built. backgroundKey may be null, so it goes
         * through the static AlphaColorKey.getColorFunction.
         */
        public BasicRadioButtonColorScheme build(ColorPalette palette, FocusColorScheme focusColorScheme,
                Map<ComponentState, SelectPair<RadioButtonIconColorScheme>> iconColorSchemes) {
            Objects.requireNonNull(foregroundKey);
            Objects.requireNonNull(disabledForegroundKey);
            return new BasicRadioButtonColorScheme(palette, focusColorScheme, iconColorSchemes,
                    AlphaColorKey.getColorFunction(backgroundKey),
                    foregroundKey.getColorFunction(),
                    disabledForegroundKey.getColorFunction()
            );
        }
    }
}
