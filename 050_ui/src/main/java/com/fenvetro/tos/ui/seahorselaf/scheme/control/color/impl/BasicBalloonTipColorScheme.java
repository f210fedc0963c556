/*
 * Holds the colors of a balloon tip: the background, border, shadow and initial shadow opacity
 * handled by BasicPopupColorScheme, plus a content foreground color. A Builder collects palette
 * keys with alpha, and build(palette) turns each key into a function of the palette before calling
 * the constructor. Each getter applies its function to the palette on every call, so no color is
 * cached.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;

import java.awt.Color;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicBalloonTipColorScheme extends BasicPopupColorScheme implements BalloonTipColorScheme {

    /**
     * Maps the palette to the content foreground color. It comes only from the Builder's content
     * foreground key.
     */
    private final Function<ColorPalette, Color> contentForegroundFunction;
    
    protected BasicBalloonTipColorScheme(ColorPalette colorPalette, 
            Function<ColorPalette, Color> contentForegroundFunction, Function<ColorPalette, Color> backgroundFunction, 
            Function<ColorPalette, Color> borderFunction, Function<ColorPalette, Color> shadowFunction, 
            float shadowInitialOpacity) {
        super(colorPalette, backgroundFunction, borderFunction, shadowFunction, shadowInitialOpacity);
        this.contentForegroundFunction = contentForegroundFunction;
    }

    // BalloonTipColorScheme
    @Override
    public Color getContentForeground() {
        return contentForegroundFunction.apply(colorPalette);
    }

    public static class Builder extends BasicPopupColorScheme.Builder {

        @Nullable
        private AlphaColorKey contentForegroundKey;

        
        /**
         * Same as the two-argument form with alpha 1.0f. Calling either form again replaces the
         * earlier key, so the last call wins.
         */
        public Builder contentForeground(ColorKey colorKey) {
            return contentForeground(colorKey, 1.0f);
        }
        
        public Builder contentForeground(ColorKey colorKey, float alpha) {
            contentForegroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        /**
         * These overrides only narrow the return type, so chained calls keep this Builder and can
         * still reach contentForeground. Each cast relies on the parent setter returning this same
         * builder object.
         */
        @Override
        public Builder background(ColorKey colorKey) {
            return (Builder) super.background(colorKey);
        }

        @Override
        public Builder background(ColorKey colorKey, float alpha) {
            return (Builder) super.background(colorKey, alpha);
        }
        
        @Override
        public Builder border(ColorKey colorKey) {
            return (Builder) super.border(colorKey);
        }

        @Override
        public Builder border(ColorKey colorKey, float alpha) {
            return (Builder) super.border(colorKey, alpha);
        }
        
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
        
        @Override
        public BasicBalloonTipColorScheme build(ColorPalette palette) {
            // The content foreground, background, border and shadow color keys and the initial
            // opacity must all be non-null here, or requireNonNull throws NullPointerException
            // before any scheme is made.
            Objects.requireNonNull(contentForegroundKey);
            Objects.requireNonNull(backgroundKey);
            Objects.requireNonNull(borderKey);
            Objects.requireNonNull(shadowColorKey);
            Objects.requireNonNull(initialOpacity);
            return new BasicBalloonTipColorScheme(palette, contentForegroundKey.getColorFunction(), 
                    backgroundKey.getColorFunction(), borderKey.getColorFunction(), shadowColorKey.getColorFunction(), 
                    initialOpacity);
        }
    }
    
}
