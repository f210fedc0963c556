/*
 * Lists the UI scale presets, each pairing a display name with a regular font size. Each preset
 * converts font-size units to pixels by multiplying by that size, and divides to go back.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.scale;

import java.util.Objects;

public enum ScaleScheme implements FontSizeConverter {
    SMALL("Small", 11),
    MEDIUM("Medium", 13),
    LARGE("Large", 15),
    XL("XL", 18),
    XXL("XXL", 21),
    XXXL("XXXL", 24),
    ;

    private final String name;
    private final float regularFontSize;

    ScaleScheme(String name, float regularFontSize) {
        this.name = Objects.requireNonNull(name);
        this.regularFontSize = regularFontSize;
    }

    public String getName() {
        return name;
    }

    public float getRegularFontSize() {
        return regularFontSize;
    }

    @Override
    public float convertFontSizeToFloatPixels(float fontSize) {
        // For MEDIUM (13), 2 units give 26 pixels.
        return fontSize * regularFontSize;
    }

    /**
     * Conversion from pixels to font size
     */
    @Override
    public float convertPixelsToFontSize(int pixels) {
        // For MEDIUM, 26 pixels give 2.0 units, the inverse of the conversion above.
        return pixels / regularFontSize;
    }


    /**
     * Matches the display name exactly, case-sensitively. It returns null for a null or unknown
     * name, so callers must handle a missing match.
     */
    public static ScaleScheme lookupByName(String name) {
        if (name != null) {
            for (ScaleScheme scaleScheme : values()) {
                if (scaleScheme.name.equals(name)) {
                    return scaleScheme;
                }
            }
        }
        return null;
    }
}
