package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import java.awt.Color;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A color palette which can store modified colors from a predefined color palette
 */
public class CustomColorPalette extends ColorPalette {

    /**
     * A map storing only modified colors of the base predefined color palette.
     */
    private final Map<ColorKey, Color> customColorsMap;

    /**
     * A predefined color palette which should be used as a base for creating a custom color palette
     */
    private final PredefinedColorPalette basePalette;

    /**
     * Creates a new {@code CustomColorPalette} object with the associated base color palette and the color map containing modified colors
     *
     * @param sourceColorPalette an association with concrete base predefined color palette and the color map containing modified colors
     */
    public CustomColorPalette(CustomColorPalette sourceColorPalette) {
        // The source's custom colors are copied, not shared, so later edits to either palette stay
        // apart. Only the base palette object is shared.
        this(sourceColorPalette.basePalette, sourceColorPalette.getAllCustomColors());
    }

    /**
     * Creates a new {@code CustomColorPalette} object with the associated base color palette and the empty color map of custom colors
     *
     * @param basePalette an association with concrete base predefined color palette
     */
    public CustomColorPalette(PredefinedColorPalette basePalette) {
        this(basePalette, Collections.emptyMap());
    }

    /**
     * Creates a new {@code CustomColorPalette} object with the associated base color palette and the color map containing modified colors
     *
     * @param basePalette     an association with concrete base predefined color palette
     * @param customColorsMap the color map containing modified colors
     */
    public CustomColorPalette(PredefinedColorPalette basePalette, Map<ColorKey, Color> customColorsMap) {
        super(basePalette.getColorSpace());

        this.basePalette = basePalette;
        // Built empty and then filled with putAll, because the EnumMap copy constructor throws on
        // an empty map that is not itself an EnumMap. A null map fails at isEmpty with a
        // NullPointerException.
        this.customColorsMap = new EnumMap<>(ColorKey.class);

        if (!customColorsMap.isEmpty()) {
            this.customColorsMap.putAll(customColorsMap);
        }
    }

    /**
     * Returns the modified color stored by the specified color key.
     * If there is no such color key in a map containing modified colors, the method redirects this query to the base palette.
     *
     * @param key the key specifies the category of colors and determines the storage location of color value
     * @return the stored color by the specified color key, or the predefined color if no such color modification
     */
    @Override
    public Color getColor(ColorKey key) {
        final Color color = customColorsMap.get(key);
        // A stored null counts as no override. After setCustomColor(key, null) this key falls back
        // to the base palette, but it is still listed in getAllCustomColors.
        return color != null ? color : basePalette.getColor(key);

    }

    @Override
    protected void createColorsMap() {
        // do nothing
        // This map is stored in the basePalette and delegated in the getColor() method
    }


    /**
     * Set color associated with colorKey in the {@code customColorsMap}
     * It will be used as an override for the basePalette
     *
     * @param key      the color key to override
     * @param newColor the new color associated with the specified color key
     */
    public void setCustomColor(ColorKey key, Color newColor) {
        checkColorKey(key);
        // A null key that reaches put throws a NullPointerException in the EnumMap; a null color
        // is stored.
        customColorsMap.put(key, newColor);
    }

    /**
     * Returns the unmodifiable map containing modified colors
     */
    public Map<ColorKey, Color> getAllCustomColors() {
        // This is a read-only view, not a copy, so later setCustomColor and restoreColors calls
        // show through it.
        return Collections.unmodifiableMap(customColorsMap);
    }

    /**
     * Restores the palette colors to the original state
     */
    public void restoreColors() {
        // After this, getColor answers every key from the base palette.
        customColorsMap.clear();
    }

    public PredefinedColorPalette getBasePalette() {
        return basePalette;
    }
}
