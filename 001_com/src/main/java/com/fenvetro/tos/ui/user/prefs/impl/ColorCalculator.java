/*
 * Derives a secondary palette color and its key from a primary color. A static table maps each
 * source ColorKey to a destination key plus saturation and brightness formulas.
 * calculateSecondaryColors converts the color to HSB, keeps the hue, applies the formulas, and
 * clamps brightness at 1. The table is filled once in the static block, and keys without an entry
 * give null.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.util.Pair;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stores formulas for calculating one color from another.
 */
public class ColorCalculator {
    /**
     * Written only by addColorCalculator during class initialization, and keyed by source color.
     */
    private static final Map<ColorKey, ColorCalculator> CALCULATORS = new EnumMap<>(ColorKey.class);
    private final ColorKey destinationCode;
    private final Function<Float, Float> saturationFormula;
    private final Function<Float, Float> brightnessFormula;

    static {
        addColorCalculator(ColorKey.D_TEXT_AND_VALUES, ColorKey.D_112, null, b -> b / 3f);
        addColorCalculator(ColorKey.D_PRICE_UP, ColorKey.D_PRICE_UP_SECONDARY, null, b -> b / 2f);
        addColorCalculator(ColorKey.D_PRICE_DOWN, ColorKey.D_PRICE_DOWN_SECONDARY, null, b -> b / 2f);
        addColorCalculator(ColorKey.D_TABLE_BACKGROUND, ColorKey.D_173, null, b -> b * 2f);
        addColorCalculator(ColorKey.B_PRICE_UP, ColorKey.B_PRICE_UP_SECONDARY, s -> s / 2f, b -> b * 2f);
        addColorCalculator(ColorKey.B_PRICE_DOWN, ColorKey.B_PRICE_DOWN_SECONDARY, s -> s / 4f, b -> b * 2f);
        addColorCalculator(ColorKey.B_209, ColorKey.B_240, s -> s / 2f, b -> b * 2f);
        addColorCalculator(ColorKey.B_TABLE_BACKGROUND, ColorKey.B_267, null, b -> b * 0.9f);
    }

    private ColorCalculator(ColorKey destinationCode, Function<Float, Float> saturationFormula,
        Function<Float, Float> brightnessFormula) {
        this.destinationCode = destinationCode;
        // A null formula becomes identity, so that HSB component passes through unchanged.
        this.saturationFormula = saturationFormula == null ? Function.identity() : saturationFormula;
        this.brightnessFormula = brightnessFormula == null ? Function.identity() : brightnessFormula;
    }
    
    /**
     * Returns pair of secondary {@link ColorKey} and the color calculated from the given one.
     * If no formula is registered for the key, null will be returned.
     * 
     * @param key of color
     * @param color to calculate secondary color
     * @return pair of key and calculated color 
     */
    public static Pair<ColorKey, Color> calculateSecondaryColors(ColorKey key, Color color) {
        ColorCalculator calculator = CALCULATORS.get(key);
        if (calculator != null) {
            // Only red, green and blue are read, so the input's alpha is not carried over to the
            // result.
            float[] colors = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
            float hue = colors[0];
            float saturation = calculator.saturationFormula.apply(colors[1]);
            float brightness = calculator.brightnessFormula.apply(colors[2]);
            // Brightness above 1 is clamped, and saturation is halved once more. For example, a
            // B_PRICE_UP color with saturation 0.8 and brightness 0.6 gives brightness 1.2,
            // clamped to 1, and saturation 0.4, halved again to 0.2.
            if (brightness > 1) {
                brightness = 1;
                saturation = saturation / 2;
            }
            return new Pair<>(calculator.destinationCode, Color.getHSBColor(hue, saturation, brightness));
        }
        return null;
    }

    private static void addColorCalculator(ColorKey sourceKey, ColorKey destinationKey, 
        Function<Float, Float> saturationFormula, Function<Float, Float> brightnessFormula) {
        ColorCalculator calculator = new ColorCalculator(destinationKey, saturationFormula, brightnessFormula);
        // Registering a source key twice throws during class initialization, which the JVM reports
        // as ExceptionInInitializerError.
        if (CALCULATORS.put(sourceKey, calculator) != null) {
            throw new IllegalArgumentException("Source color can't be duplicate!");
        }
    }
}
