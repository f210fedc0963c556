/*
 * Resolves the text, placeholder, background and selection colors of a text input from a palette.
 * The focus, border and right-icon button schemes are passed to the superclass. Builder gathers
 * seven AlphaColorKeys, all required, and build converts each into a palette-to-color function.
 * The constructor is private, so instances come only through Builder. Each getter applies its
 * function to the palette held by the superclass every time it is called.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * The fields pair one to one with the getters below. The getters read colorPalette, which this
 * class does not declare and takes from the superclass.
 */
public class BasicTextInputColorScheme extends AbstractTextInputColorScheme {
    private final Function<ColorPalette, Color> foregroundFunction;
    private final Function<ColorPalette, Color> disabledForegroundFunction;
    private final Function<ColorPalette, Color> placeholderForegroundFunction;
    private final Function<ColorPalette, Color> backgroundFunction;
    private final Function<ColorPalette, Color> disabledBackgroundFunction;
    private final Function<ColorPalette, Color> selectionFunction;
    private final Function<ColorPalette, Color> textSelectionFunction;

    /**
     * The four scheme arguments go straight to the superclass, and the seven functions are stored
     * in the order given. All seven share one type, so swapping two arguments here would still
     * compile but would give colors to the wrong roles.
     */
    private BasicTextInputColorScheme(ColorPalette colorPalette, FocusColorScheme focusColorScheme,
            BorderColorScheme borderColorScheme, ButtonColorScheme rightIconButtonColorScheme,
            Function<ColorPalette, Color> foregroundFunction, Function<ColorPalette, Color> disabledForegroundFunction,
            Function<ColorPalette, Color> placeholderForegroundFunction, Function<ColorPalette, Color> backgroundFunction,
            Function<ColorPalette, Color> disabledBackgroundFunction, Function<ColorPalette, Color> selectionFunction,
            Function<ColorPalette, Color> textSelectionFunction) {
        super(colorPalette, focusColorScheme, borderColorScheme, rightIconButtonColorScheme);
        this.foregroundFunction = foregroundFunction;
        this.disabledForegroundFunction = disabledForegroundFunction;
        this.placeholderForegroundFunction = placeholderForegroundFunction;
        this.backgroundFunction = backgroundFunction;
        this.disabledBackgroundFunction = disabledBackgroundFunction;
        this.selectionFunction = selectionFunction;
        this.textSelectionFunction = textSelectionFunction;
    }

    @Override
    public Color getTextInputForeground() {
        // Resolved per call, not cached. Enabled and disabled text have separate functions, so the
        // caller chooses the getter that matches the component's state.
        return foregroundFunction.apply(colorPalette);
    }

    @Override
    public Color getTextInputDisabledForeground() {
        return disabledForegroundFunction.apply(colorPalette);
    }

    @Override
    public Color getTextInputPlaceholderForeground() {
        return placeholderForegroundFunction.apply(colorPalette);
    }

    @Override
    public Color getTextInputBackground() {
        return backgroundFunction.apply(colorPalette);
    }

    @Override
    public Color getTextInputDisabledBackground() {
        return disabledBackgroundFunction.apply(colorPalette);
    }

    /**
     * Selection and text selection are separate roles with separate keys, and build fails unless
     * both are set.
     */
    @Override
    public Color getTextInputSelectionColor() {
        return selectionFunction.apply(colorPalette);
    }

    @Override
    public Color getTextInputTextSelectionColor() {
        return textSelectionFunction.apply(colorPalette);
    }

    /**
     * Holds one nullable AlphaColorKey per role until build. A later setter call for the same role
     * replaces the earlier key. The one-argument forms use alpha 1.0f, so foreground(k) equals
     * foreground(k, 1.0f).
     */
    public static class Builder {
        private @Nullable AlphaColorKey foregroundKey;
        private @Nullable AlphaColorKey disabledForegroundKey;
        private @Nullable AlphaColorKey placeholderForegroundKey;
        private @Nullable AlphaColorKey backgroundKey;
        private @Nullable AlphaColorKey disabledBackgroundKey;
        private @Nullable AlphaColorKey selectionKey;
        private @Nullable AlphaColorKey textSelectionKey;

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

        public Builder placeholderForeground(ColorKey colorKey) {
            return placeholderForeground(colorKey, 1.0f);
        }

        public Builder placeholderForeground(ColorKey colorKey, float alpha) {
            placeholderForegroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder background(ColorKey colorKey) {
            return background(colorKey, 1.0f);
        }

        public Builder background(ColorKey colorKey, float alpha) {
            backgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder disabledBackground(ColorKey colorKey) {
            return disabledBackground(colorKey, 1.0f);
        }

        public Builder disabledBackground(ColorKey colorKey, float alpha) {
            disabledBackgroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder selection(ColorKey colorKey) {
            return selection(colorKey, 1.0f);
        }

        public Builder selection(ColorKey colorKey, float alpha) {
            selectionKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder textSelection(ColorKey colorKey) {
            return textSelection(colorKey, 1.0f);
        }

        public Builder textSelection(ColorKey colorKey, float alpha) {
            textSelectionKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        /**
         * Checks the seven keys in field order and throws a NullPointerException at the first
         * unset one. For example, if only foreground and disabledForeground were set, it throws at
         * placeholderForegroundKey. Nothing is constructed until every key passes.
         */
        public BasicTextInputColorScheme build(ColorPalette palette, FocusColorScheme focusColorScheme,
                BorderColorScheme borderColorScheme, ButtonColorScheme rightIconButtonColorScheme) {
            Objects.requireNonNull(foregroundKey);
            Objects.requireNonNull(disabledForegroundKey);
            Objects.requireNonNull(placeholderForegroundKey);
            Objects.requireNonNull(backgroundKey);
            Objects.requireNonNull(disabledBackgroundKey);
            Objects.requireNonNull(selectionKey);
            Objects.requireNonNull(textSelectionKey);
            // Keys are converted in the same order as the constructor's function parameters.
            // Because all the parameters share one type, this order alone keeps each color on its
            // role.
            return new BasicTextInputColorScheme(palette, focusColorScheme, borderColorScheme, rightIconButtonColorScheme,
                    foregroundKey.getColorFunction(),
                    disabledForegroundKey.getColorFunction(),
                    placeholderForegroundKey.getColorFunction(),
                    backgroundKey.getColorFunction(),
                    disabledBackgroundKey.getColorFunction(),
                    selectionKey.getColorFunction(),
                    textSelectionKey.getColorFunction()
            );
        }
    }
}
