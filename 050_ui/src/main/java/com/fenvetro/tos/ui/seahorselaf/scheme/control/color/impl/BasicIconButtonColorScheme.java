/*
 * Colors an icon-only button. Its background, foreground and disabled foreground always come from
 * the palette's transparent color, so only the icon takes the colors set here. Each icon state
 * holds an optional function of the palette. When that function is missing, the getter falls back
 * to another state or to the parent class, and the result is recomputed on each call. The Builder
 * requires the base icon color and leaves every other state optional.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicIconButtonColorScheme extends AbstractButtonColorScheme {

    /**
     * Required: the only icon function applied without a null check, and the target the focused
     * state falls back to.
     */
    private final Function<ColorPalette, Color> iconColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> iconHoverColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> iconPressedColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> iconFocusedColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> iconFocusedHoverColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> iconDisabledColorFunction;

    private BasicIconButtonColorScheme(ColorPalette colorPalette,
                                      Function<ColorPalette, Color> iconColorFunction,
                                      @Nullable Function<ColorPalette, Color> iconHoverColorFunction,
                                      @Nullable Function<ColorPalette, Color> iconPressedColorFunction,
                                      @Nullable Function<ColorPalette, Color> iconFocusedColorFunction,
                                      @Nullable Function<ColorPalette, Color> iconFocusedHoverColorFunction,
                                      @Nullable Function<ColorPalette, Color> iconDisabledColorFunction) {
        // The palette is kept by the parent class and read back through the inherited colorPalette
        // field by every getter here.
        super(colorPalette);
        this.iconColorFunction = iconColorFunction;
        this.iconHoverColorFunction = iconHoverColorFunction;
        this.iconPressedColorFunction = iconPressedColorFunction;
        this.iconFocusedColorFunction = iconFocusedColorFunction;
        this.iconFocusedHoverColorFunction = iconFocusedHoverColorFunction;
        this.iconDisabledColorFunction = iconDisabledColorFunction;
    }

    /**
     * Returns the palette's transparent color whatever the builder was given; no builder setter
     * exists for background or foreground.
     */
    @Override
    public Color getBackgroundColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getForegroundColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        return colorPalette.getTransparent();
    }

    /**
     * Falls back to the plain icon color, not to the parent class, when no focused key was set.
     */
    @Override
    public Color getIconFocusedColor() {
        if (iconFocusedColorFunction == null) {
            return getIconColor();
        }
        return iconFocusedColorFunction.apply(colorPalette);
    }

    /**
     * Chains through getIconHoverColor. With neither a focused-hover key nor a hover key set, the
     * result is the parent's hover color.
     */
    @Override
    public Color getIconFocusedHoverColor() {
        if (iconFocusedHoverColorFunction == null) {
            return getIconHoverColor();
        }
        return iconFocusedHoverColorFunction.apply(colorPalette);
    }

    /**
     * No separate key exists for this state, so it always equals getIconPressedColor, including
     * that method's fallback to the parent.
     */
    @Override
    public Color getIconFocusedPressedColor() {
        return getIconPressedColor();
    }

    @Override
    public Color getIconColor() {
        return iconColorFunction.apply(colorPalette);
    }

    /**
     * With no hover key the parent class decides. The same pattern holds for the pressed and
     * disabled getters below.
     */
    @Override
    public Color getIconHoverColor() {
        if (iconHoverColorFunction == null) {
            return super.getIconHoverColor();
        }
        return iconHoverColorFunction.apply(colorPalette);
    }

    @Override
    public Color getIconPressedColor() {
        if (iconPressedColorFunction == null) {
            return super.getIconPressedColor();
        }
        return iconPressedColorFunction.apply(colorPalette);
    }

    @Override
    public Color getIconDisabledColor() {
        if (iconDisabledColorFunction == null) {
            return super.getIconDisabledColor();
        }
        return iconDisabledColorFunction.apply(colorPalette);
    }

    /**
     * Setters may be called in any order and any number of times. Each one stores a new key with
     * the given alpha, or 1f for the one-argument form, and replaces the earlier key.
     */
    public static class Builder {

        @Nullable
        private AlphaColorKey iconColorKey;
        @Nullable
        private AlphaColorKey iconHoverColorKey;
        @Nullable
        private AlphaColorKey iconPressedColorKey;
        @Nullable
        private AlphaColorKey iconFocusedColorKey;
        @Nullable
        private AlphaColorKey iconFocusedHoverColorKey;
        @Nullable
        private AlphaColorKey iconDisabledColorKey;

        public Builder iconColor(ColorKey colorKey) {
            return iconColor(colorKey, 1f);
        }

        public Builder iconColor(ColorKey colorKey, float alpha) {
            this.iconColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder iconHoverColor(ColorKey colorKey) {
            return iconHoverColor(colorKey, 1f);
        }

        public Builder iconHoverColor(ColorKey colorKey, float alpha) {
            this.iconHoverColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder iconPressedColor(ColorKey colorKey) {
            return iconPressedColor(colorKey, 1f);
        }

        public Builder iconPressedColor(ColorKey colorKey, float alpha) {
            this.iconPressedColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder iconFocusedColor(ColorKey colorKey) {
            return iconFocusedColor(colorKey, 1f);
        }

        public Builder iconFocusedColor(ColorKey colorKey, float alpha) {
            this.iconFocusedColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder iconFocusedHoverColor(ColorKey colorKey) {
            return iconFocusedHoverColor(colorKey, 1f);
        }

        public Builder iconFocusedHoverColor(ColorKey colorKey, float alpha) {
            this.iconFocusedHoverColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder iconDisabledColor(ColorKey colorKey) {
            return iconDisabledColor(colorKey, 1f);
        }

        public Builder iconDisabledColor(ColorKey colorKey, float alpha) {
            this.iconDisabledColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public BasicIconButtonColorScheme build(ColorPalette palette) {
            // An unset icon color fails here with NullPointerException before any scheme exists;
            // every other key may stay null.
            Objects.requireNonNull(iconColorKey);

            // Optional keys are passed to the static getColorFunction as they are, possibly null.
            // Each getter above checks its own field for null and falls back.
            return new BasicIconButtonColorScheme(
                    palette,
                    iconColorKey.getColorFunction(),
                    AlphaColorKey.getColorFunction(iconHoverColorKey),
                    AlphaColorKey.getColorFunction(iconPressedColorKey),
                    AlphaColorKey.getColorFunction(iconFocusedColorKey),
                    AlphaColorKey.getColorFunction(iconFocusedHoverColorKey),
                    AlphaColorKey.getColorFunction(iconDisabledColorKey)
            );
        }
    }
}
