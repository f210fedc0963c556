/*
 * Creates each predefined palette once while the class is statically initialized, and registers
 * each one in the shared PALETTES map as it is created. Each public constant and its map entry are
 * the same object, because initPalette returns the instance it was given.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import java.util.HashMap;
import java.util.Map;

public class PredefinedColorPalettes {

    /**
     * This must stay above the palette constants, because static fields initialize in textual
     * order; moving it below them would make initPalette receive null.
     */
    public static final Map<String, PredefinedColorPalette> PALETTES = new HashMap<>();

    public static final PredefinedColorPalette DARK = initPalette(new DarkColorPalette());
    public static final PredefinedColorPalette HIGH_CONTRAST_DARK = initPalette(new HighContrastDarkColorPalette());

    public static final PredefinedColorPalette BRIGHT = initPalette(new BrightColorPalette());
    public static final PredefinedColorPalette HIGH_CONTRAST_BRIGHT = initPalette(new HighContrastBrightColorPalette());

    public static final PredefinedColorPalette OLD_TOS = initPalette(new OldTosColorPalette());

    public static final PredefinedColorPalette CHINESE_DARK = initPalette(new ChineseDarkColorPalette());
    public static final PredefinedColorPalette CHINESE_BRIGHT = initPalette(new ChineseBrightColorPalette());
    public static final PredefinedColorPalette SSE_BRIGHT = initPalette(new SseBrightColorPalette());

    private static PredefinedColorPalette initPalette(PredefinedColorPalette palette) {
        palette.initAndAddToMap(PALETTES);
        return palette;
    }

    // utility class, palette instances are available at public static final fields
    private PredefinedColorPalettes() {
    }
}
