/*
 * Resolves each color of a progress bar from a palette through a function fixed at construction.
 * Builder collects one AlphaColorKey per color role. Build turns each key into a palette-to-color
 * function and passes the functions, the palette and the border scheme to the constructor. Each
 * getter applies its function to the palette every time it is called, so no color is cached. Inner
 * glow is the only optional role, and without it the glow getter returns null.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Build requires six of the seven functions; only innerGlowFunction may be null. The palette and
 * border scheme go to the superclass, and the getters read its colorPalette field.
 */
public class BasicProgressBarColorScheme extends AbstractProgressBarColorScheme {
    private final Function<ColorPalette, Color> backgroundFunction;
    private final Function<ColorPalette, Color> foregroundFunction;
    private final Function<ColorPalette, Color> brightStripFunction;
    private final Function<ColorPalette, Color> darkStripFunction;
    private final Function<ColorPalette, Color> indeterminateBrightStripFunction;
    private final Function<ColorPalette, Color> indeterminateDarkStripFunction;
    private final @Nullable Function<ColorPalette, Color> innerGlowFunction;

    /**
     * The constructor is public and does not check its functions, so callers can supply them
     * directly. A null required function shows up only when its getter is called.
     */
    public BasicProgressBarColorScheme(ColorPalette colorPalette, BorderColorScheme borderColorScheme,
            Function<ColorPalette, Color> backgroundFunction, Function<ColorPalette, Color> foregroundFunction,
            Function<ColorPalette, Color> brightStripFunction, Function<ColorPalette, Color> darkStripFunction,
            Function<ColorPalette, Color> indeterminateBrightStripFunction,
            Function<ColorPalette, Color> indeterminateDarkStripFunction,
            @Nullable Function<ColorPalette, Color> innerGlowFunction) {
        super(colorPalette, borderColorScheme);
        this.backgroundFunction = backgroundFunction;
        this.foregroundFunction = foregroundFunction;
        this.brightStripFunction = brightStripFunction;
        this.darkStripFunction = darkStripFunction;
        this.indeterminateBrightStripFunction = indeterminateBrightStripFunction;
        this.indeterminateDarkStripFunction = indeterminateDarkStripFunction;
        this.innerGlowFunction = innerGlowFunction;
    }

    @Override
    public Color getBackgroundColor() {
        // The function is applied on each call instead of being stored, so the result is whatever
        // the palette gives at that moment.
        return backgroundFunction.apply(colorPalette);
    }

    @Override
    public Color getForegroundColor() {
        return foregroundFunction.apply(colorPalette);
    }

    @Override
    public Color getBrightStripColor() {
        return brightStripFunction.apply(colorPalette);
    }

    @Override
    public Color getDarkStripColor() {
        return darkStripFunction.apply(colorPalette);
    }

    @Override
    public Color getIndeterminateBrightStripColor() {
        return indeterminateBrightStripFunction.apply(colorPalette);
    }

    @Override
    public Color getIndeterminateDarkStripColor() {
        return indeterminateDarkStripFunction.apply(colorPalette);
    }

    @Override
    public @Nullable Color getInnerGlowColor() {
        // A null function means no glow was configured, so callers of this getter must be ready
        // for a null color.
        if (innerGlowFunction == null) {
            return null;
        }
        return innerGlowFunction.apply(colorPalette);
    }

    /**
     * Holds one nullable key per role until build. Calling a setter again for a role replaces the
     * earlier key, so the last call wins. Build does not clear these fields, so one builder can
     * build schemes for several palettes.
     */
    public static class Builder {
        private @Nullable AlphaColorKey backgroundKey;
        private @Nullable AlphaColorKey foregroundKey;
        private @Nullable AlphaColorKey brightStripKey;
        private @Nullable AlphaColorKey darkStripKey;
        private @Nullable AlphaColorKey indeterminateBrightStripKey;
        private @Nullable AlphaColorKey indeterminateDarkStripKey;
        private @Nullable AlphaColorKey innerGlowKey;

        /**
         * The one-argument setters delegate with alpha 1.0f. For example, background(k) stores new
         * AlphaColorKey(k, 1.0f), the same as background(k, 1.0f).
         */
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

        public Builder brightStrip(ColorKey colorKey) {
            return brightStrip(colorKey, 1.0f);
        }

        public Builder brightStrip(ColorKey colorKey, float alpha) {
            brightStripKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder darkStrip(ColorKey colorKey) {
            return darkStrip(colorKey, 1.0f);
        }

        public Builder darkStrip(ColorKey colorKey, float alpha) {
            darkStripKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder indeterminateBrightStrip(ColorKey colorKey) {
            return indeterminateBrightStrip(colorKey, 1.0f);
        }

        public Builder indeterminateBrightStrip(ColorKey colorKey, float alpha) {
            indeterminateBrightStripKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder indeterminateDarkStrip(ColorKey colorKey) {
            return indeterminateDarkStrip(colorKey, 1.0f);
        }

        public Builder indeterminateDarkStrip(ColorKey colorKey, float alpha) {
            indeterminateDarkStripKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder innerGlow(ColorKey colorKey) {
            return innerGlow(colorKey, 1.0f);
        }

        public Builder innerGlow(ColorKey colorKey, float alpha) {
            innerGlowKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Checks the six required keys in declaration order and throws a NullPointerException with
         * no message at the first unset one. If both background and foreground are unset, the
         * failure is reported for background. Nothing is constructed until all six pass.
         */
        public BasicProgressBarColorScheme build(ColorPalette palette,
                BorderColorScheme borderColorScheme) {
            Objects.requireNonNull(backgroundKey);
            Objects.requireNonNull(foregroundKey);
            Objects.requireNonNull(brightStripKey);
            Objects.requireNonNull(darkStripKey);
            Objects.requireNonNull(indeterminateBrightStripKey);
            Objects.requireNonNull(indeterminateDarkStripKey);
            // Required keys convert through the instance getColorFunction. innerGlowKey goes
            // through the static AlphaColorKey.getColorFunction because it is still null when
            // innerGlow was never called.
            return new BasicProgressBarColorScheme(palette, borderColorScheme,
                    backgroundKey.getColorFunction(),
                    foregroundKey.getColorFunction(),
                    brightStripKey.getColorFunction(),
                    darkStripKey.getColorFunction(),
                    indeterminateBrightStripKey.getColorFunction(),
                    indeterminateDarkStripKey.getColorFunction(),
                    AlphaColorKey.getColorFunction(innerGlowKey)
            );
        }
    }
}
