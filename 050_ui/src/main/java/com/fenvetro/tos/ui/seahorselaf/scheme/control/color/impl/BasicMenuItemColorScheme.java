/*
 * Supplies the colors a menu item paints with: text and background in the normal, selected and
 * disabled states, plus icon and accelerator colors. Each color is a function of the palette,
 * applied on every getter call. Five functions are required and applied directly. The five icon
 * and accelerator functions are optional, and when one is null its getter delegates to the
 * matching default method of MenuItemColorScheme. The Builder enforces the required set at build
 * time and turns each stored key and alpha into a function.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicMenuItemColorScheme implements MenuItemColorScheme {

    /**
     * Shared by every getter as the sole input to its function.
     */
    private final ColorPalette colorPalette;
    /**
     * The five required functions below have no fallback. The constructor does not check them, so
     * a null passed here fails only when the matching getter runs.
     */
    private final Function<ColorPalette, Color> foregroundFunction;
    private final Function<ColorPalette, Color> backgroundFunction;
    private final Function<ColorPalette, Color> selectionForegroundFunction;
    private final Function<ColorPalette, Color> selectionBackgroundFunction;
    private final Function<ColorPalette, Color> disabledForegroundFunction;
    /**
     * Optional: null means the interface's default icon color is used instead.
     */
    @Nullable
    private final Function<ColorPalette, Color> iconColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> selectionIconColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> disabledIconColorFunction;
    @Nullable
    private final Function<ColorPalette, Color> acceleratorFunction;
    @Nullable
    private final Function<ColorPalette, Color> selectionAcceleratorFunction;

    /**
     * Public, unlike the other schemes here, so callers can skip the builder and its non-null
     * checks.
     */
    public BasicMenuItemColorScheme(ColorPalette colorPalette,
                                    Function<ColorPalette, Color> foregroundFunction,
                                    Function<ColorPalette, Color> backgroundFunction,
                                    Function<ColorPalette, Color> selectionForegroundFunction,
                                    Function<ColorPalette, Color> selectionBackgroundFunction,
                                    Function<ColorPalette, Color> disabledForegroundFunction,
                                    @Nullable Function<ColorPalette, Color> iconColorFunction,
                                    @Nullable Function<ColorPalette, Color> selectionIconColorFunction,
                                    @Nullable Function<ColorPalette, Color> disabledIconColorFunction,
                                    @Nullable Function<ColorPalette, Color> acceleratorFunction,
                                    @Nullable Function<ColorPalette, Color> selectionAcceleratorFunction) {
        this.colorPalette = colorPalette;
        this.foregroundFunction = foregroundFunction;
        this.backgroundFunction = backgroundFunction;
        this.selectionForegroundFunction = selectionForegroundFunction;
        this.selectionBackgroundFunction = selectionBackgroundFunction;
        this.disabledForegroundFunction = disabledForegroundFunction;
        this.iconColorFunction = iconColorFunction;
        this.selectionIconColorFunction = selectionIconColorFunction;
        this.disabledIconColorFunction = disabledIconColorFunction;
        this.acceleratorFunction = acceleratorFunction;
        this.selectionAcceleratorFunction = selectionAcceleratorFunction;
    }

    @Override
    public Color getMenuItemForeground() {
        // Resolved on each call rather than stored, so the result is whatever the palette gives
        // for this function at that moment.
        return foregroundFunction.apply(colorPalette);
    }

    @Override
    public Color getMenuItemBackground() {
        return backgroundFunction.apply(colorPalette);
    }

    @Override
    public Color getMenuItemSelectionForeground() {
        return selectionForegroundFunction.apply(colorPalette);
    }

    @Override
    public Color getMenuItemSelectionBackground() {
        return selectionBackgroundFunction.apply(colorPalette);
    }

    @Override
    public Color getMenuItemDisabledForeground() {
        return disabledForegroundFunction.apply(colorPalette);
    }

    /**
     * The interface default is reached through MenuItemColorScheme.super because this method
     * overrides it. The same pattern repeats in the four getters below.
     */
    @Override
    public Color getMenuItemIconColor() {
        if (iconColorFunction == null) {
            return MenuItemColorScheme.super.getMenuItemIconColor();
        }
        return iconColorFunction.apply(colorPalette);
    }

    /**
     * Icon color while the item is selected. Its fallback is independent of whether
     * iconColorFunction is set.
     */
    @Override
    public Color getMenuItemSelectionIconColor() {
        if (selectionIconColorFunction == null) {
            return MenuItemColorScheme.super.getMenuItemSelectionIconColor();
        }
        return selectionIconColorFunction.apply(colorPalette);
    }

    /**
     * Independent of disabledForeground: setting the disabled text color leaves the disabled icon
     * color at the interface default unless disabledIconColor was also called.
     */
    @Override
    public Color getMenuItemDisabledIconColor() {
        if (disabledIconColorFunction == null) {
            return MenuItemColorScheme.super.getMenuItemDisabledIconColor();
        }
        return disabledIconColorFunction.apply(colorPalette);
    }

    /**
     * Accelerator text in the unselected state. The selected state has its own key and fallback,
     * so setting only one leaves the other at the interface default.
     */
    @Override
    public Color getMenuItemAcceleratorForeground() {
        if (acceleratorFunction == null) {
            return MenuItemColorScheme.super.getMenuItemAcceleratorForeground();
        }
        return acceleratorFunction.apply(colorPalette);
    }

    @Override
    public Color getMenuItemSelectionAcceleratorForeground() {
        if (selectionAcceleratorFunction == null) {
            return MenuItemColorScheme.super.getMenuItemSelectionAcceleratorForeground();
        }
        return selectionAcceleratorFunction.apply(colorPalette);
    }

    /**
     * Each pair of setters stores a key with an alpha; the one-argument form uses 1f. For example,
     * foreground(k) followed by foreground(k, 0.5f) leaves the half-alpha key, because the later
     * call replaces the field.
     */
    public static class Builder {

        @Nullable
        private AlphaColorKey foregroundKey;
        @Nullable
        private AlphaColorKey backgroundKey;
        @Nullable
        private AlphaColorKey selectionForegroundKey;
        @Nullable
        private AlphaColorKey selectionBackgroundKey;
        @Nullable
        private AlphaColorKey disabledForegroundKey;
        /**
         * The five keys from here on are optional, and build passes them on as null when unset.
         */
        @Nullable
        private AlphaColorKey iconColorKey;
        @Nullable
        private AlphaColorKey selectionIconColorKey;
        @Nullable
        private AlphaColorKey disabledIconColorKey;
        @Nullable
        private AlphaColorKey acceleratorKey;
        @Nullable
        private AlphaColorKey selectionAcceleratorKey;

        public Builder foreground(ColorKey colorKey) {
            return foreground(colorKey, 1f);
        }

        public Builder foreground(ColorKey colorKey, float alpha) {
            this.foregroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder background(ColorKey colorKey) {
            return background(colorKey, 1f);
        }

        public Builder background(ColorKey colorKey, float alpha) {
            this.backgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Stores the same value as background with key D_101 and alpha 0, and it satisfies build's
         * non-null background check.
         */
        public Builder backgroundTransparent() {
            return background(ColorKey.D_101, 0f);
        }

        public Builder selectionForeground(ColorKey colorKey) {
            return selectionForeground(colorKey, 1f);
        }

        public Builder selectionForeground(ColorKey colorKey, float alpha) {
            this.selectionForegroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder selectionBackground(ColorKey colorKey) {
            return selectionBackground(colorKey, 1f);
        }

        public Builder selectionBackground(ColorKey colorKey, float alpha) {
            this.selectionBackgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder disabledForeground(ColorKey colorKey) {
            return disabledForeground(colorKey, 1f);
        }

        public Builder disabledForeground(ColorKey colorKey, float alpha) {
            this.disabledForegroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder iconColor(ColorKey colorKey) {
            return iconColor(colorKey, 1f);
        }

        public Builder iconColor(ColorKey colorKey, float alpha) {
            this.iconColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder selectionIconColor(ColorKey colorKey) {
            return selectionIconColor(colorKey, 1f);
        }

        public Builder selectionIconColor(ColorKey colorKey, float alpha) {
            this.selectionIconColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder disabledIconColor(ColorKey colorKey) {
            return disabledIconColor(colorKey, 1f);
        }

        public Builder disabledIconColor(ColorKey colorKey, float alpha) {
            this.disabledIconColorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder accelerator(ColorKey colorKey) {
            return accelerator(colorKey, 1f);
        }

        public Builder accelerator(ColorKey colorKey, float alpha) {
            this.acceleratorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder selectionAccelerator(ColorKey colorKey) {
            return selectionAccelerator(colorKey, 1f);
        }

        public Builder selectionAccelerator(ColorKey colorKey, float alpha) {
            this.selectionAcceleratorKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Throws NullPointerException when foreground, background, selection foreground, selection
         * background or disabled foreground is unset, checked in that order. The remaining five
         * keys may be left out.
         */
        public BasicMenuItemColorScheme build(ColorPalette palette) {
            Objects.requireNonNull(foregroundKey);
            Objects.requireNonNull(backgroundKey);
            Objects.requireNonNull(selectionForegroundKey);
            Objects.requireNonNull(selectionBackgroundKey);
            Objects.requireNonNull(disabledForegroundKey);

            // Required keys are converted through the instance method, and optional ones through
            // the static overload, which receives the possibly null fields. The argument order
            // must match the constructor's, because all ten function parameters share one type and
            // a swap would still compile.
            return new BasicMenuItemColorScheme(
                    palette,
                    foregroundKey.getColorFunction(),
                    backgroundKey.getColorFunction(),
                    selectionForegroundKey.getColorFunction(),
                    selectionBackgroundKey.getColorFunction(),
                    disabledForegroundKey.getColorFunction(),
                    AlphaColorKey.getColorFunction(iconColorKey),
                    AlphaColorKey.getColorFunction(selectionIconColorKey),
                    AlphaColorKey.getColorFunction(disabledIconColorKey),
                    AlphaColorKey.getColorFunction(acceleratorKey),
                    AlphaColorKey.getColorFunction(selectionAcceleratorKey)
            );
        }
    }
}
