/*
 * Resolves a control's border colors from a color palette: one required base border color plus
 * optional focused, disabled and shadow colors. The Builder records palette keys with alpha, and
 * build(palette) turns them into functions of the palette for the private constructor. Each getter
 * applies its function to the palette on every call rather than caching a Color.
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

public class BasicBorderColorScheme implements BorderColorScheme {

    /**
     * Palette that every color function is applied to. It is fixed when build is called.
     */
    private final ColorPalette colorPalette;
    
    private final Function<ColorPalette, Color> borderFunction;
    /**
     * Null when the Builder had no focused key. getFocusedBorderColor then returns the base border
     * color instead.
     */
    @Nullable
    private final Function<ColorPalette, Color> focusedBorderFunction;
    @Nullable
    private final Function<ColorPalette, Color> disabledBorderFunction;
    /**
     * Null when no shadow key was set. Unlike the focused and disabled functions, it has no
     * fallback.
     */
    @Nullable
    private final Function<ColorPalette, Color> borderShadowFunction;
    
    /**
     * Private, so instances come only from Builder.build, which checks the base border key first.
     */
    private BasicBorderColorScheme(ColorPalette colorPalette, Function<ColorPalette, Color> borderFunction, 
            @Nullable Function<ColorPalette, Color> focusedBorderFunction, 
            @Nullable Function<ColorPalette, Color> disabledBorderFunction, 
            @Nullable Function<ColorPalette, Color> borderShadowFunction) {
        this.colorPalette = colorPalette;
        this.borderFunction = borderFunction;
        this.focusedBorderFunction = focusedBorderFunction;
        this.disabledBorderFunction = disabledBorderFunction;
        this.borderShadowFunction = borderShadowFunction;
    }
    
    // BorderColorScheme
    @Override
    public Color getBorderColor() {
        return borderFunction.apply(colorPalette);
    }

    @Override
    public Color getFocusedBorderColor() {
        if (focusedBorderFunction == null) {
            return getBorderColor();
        }
        return focusedBorderFunction.apply(colorPalette);
    }

    @Override
    public Color getDisabledBorderColor() {
        if (disabledBorderFunction == null) {
            return getBorderColor();
        }
        return disabledBorderFunction.apply(colorPalette);
    }

    @Override
    public Color getBorderShadowColor() {
        // Callers must handle a null result here: with no shadow key set there is no substitute
        // color.
        if (borderShadowFunction == null) {
            return null;
        }
        return borderShadowFunction.apply(colorPalette);
    }

    public static class Builder {
        
        @Nullable
        private AlphaColorKey borderKey;
        @Nullable
        private AlphaColorKey focusedBorderKey;
        @Nullable
        private AlphaColorKey disabledBorderKey;
        @Nullable
        private AlphaColorKey borderShadowKey;
        
        /**
         * Uses alpha 1.0f. A later border call replaces the key, because every setter overwrites a
         * single field.
         */
        public Builder border(ColorKey colorKey) {
            return border(colorKey, 1.0f);
        }
        
        public Builder border(ColorKey colorKey, float alpha) {
            borderKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        /**
         * Sets the base border to ColorKey.D_101 at alpha 0.0f. focusedBorderTransparent does the
         * same for the focused key.
         */
        public Builder borderTransparent() {
            return border(ColorKey.D_101, 0.0f);
        }
        
        public Builder focusedBorder(ColorKey colorKey) {
            return focusedBorder(colorKey, 1.0f);
        }
        
        public Builder focusedBorder(ColorKey colorKey, float alpha) {
            focusedBorderKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder focusedBorderTransparent() {
            return focusedBorder(ColorKey.D_101, 0.0f);
        }
        
        public Builder disabledBorder(ColorKey colorKey) {
            return disabledBorder(colorKey, 1.0f);
        }
        
        public Builder disabledBorder(ColorKey colorKey, float alpha) {
            disabledBorderKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder borderShadow(ColorKey colorKey) {
            return borderShadow(colorKey, 1.0f);
        }
        
        public Builder borderShadow(ColorKey colorKey, float alpha) {
            borderShadowKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        /**
         * Only the base border key is required. The three optional keys may still be null here, so
         * they go through the static AlphaColorKey.getColorFunction rather than being called
         * directly. The Builder's fields are read but not cleared, so the same Builder can build
         * schemes for several palettes.
         */
        public BasicBorderColorScheme build(ColorPalette palette) {
            Objects.requireNonNull(borderKey);
            return new BasicBorderColorScheme(palette, borderKey.getColorFunction(), 
                    AlphaColorKey.getColorFunction(focusedBorderKey), AlphaColorKey.getColorFunction(disabledBorderKey), 
                    AlphaColorKey.getColorFunction(borderShadowKey));
        }
    }
}
