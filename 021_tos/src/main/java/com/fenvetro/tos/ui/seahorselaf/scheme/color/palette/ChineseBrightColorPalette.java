/*
 * Builds the Chinese-market bright palette from the parent bright palette, replacing a few price
 * colors and the default PRICE_UP and PRICE_DOWN sets. Each override calls the superclass method
 * before putting, so these values replace the inherited ones.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import java.awt.Color;

/**
 * Bright {@code ColorPalette} with colors valid for users from the Chinese Market
 */
class ChineseBrightColorPalette extends BrightColorPalette {

    ChineseBrightColorPalette() {
        super("CHINESE_BRIGHT");
    }

    @Override
    protected void createColorsMap() {
        // A later put replaces an earlier one, so B_PRICE_UP ends as 0xAC2E2E whatever the parent
        // set.
        super.createColorsMap();

        colorMap.put(ColorKey.B_PRICE_UP_SECONDARY, new Color(0xFFDFDF));
        colorMap.put(ColorKey.B_224, new Color(0x005C59));
        colorMap.put(ColorKey.B_PRICE_UP, new Color(0xAC2E2E));
        colorMap.put(ColorKey.B_PRICE_DOWN, new Color(0x004820));
        colorMap.put(ColorKey.B_PRICE_DOWN_SECONDARY, new Color(0x77D5A4));
        colorMap.put(ColorKey.B_256, new Color(0xE58D8D));
    }

    @Override
    protected void createDefaultColors() {
        super.createDefaultColors();

        // Nine entries; the first three here are the PRICE_DOWN set's fourth to sixth, and the
        // next three are its first three.
        defaultColors.put(ColorCategory.PRICE_UP, new Color[]{
                new Color(0x8F0000), new Color(0xC92323), new Color(0xFF1515),
                new Color(0x004820), new Color(0x0F8300), new Color(0x33CC33),
                new Color(0x6A3704), new Color(0xA35406), new Color(0xE19003)
        });

        defaultColors.put(ColorCategory.PRICE_DOWN, new Color[]{
                new Color(0x004820), new Color(0x0F8300), new Color(0x33CC33),
                new Color(0x8F0000), new Color(0xC92323), new Color(0xFF1515),
                new Color(0x004080), new Color(0x00806A), new Color(0x268080)
        });

    }
}
