/*
 * Builds the Chinese-market dark palette from the parent dark palette, replacing the four price
 * colors, D_138, D_139 and the default PRICE_UP and PRICE_DOWN sets. Each override calls the
 * superclass method before putting, so these values replace the inherited ones.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import java.awt.Color;

/**
 * Dark {@code ColorPalette} with colors valid for users from the Chinese Market
 */
class ChineseDarkColorPalette extends DarkColorPalette {

    ChineseDarkColorPalette() {
        super("CHINESE_DARK");
    }

    @Override
    protected void createColorsMap() {
        // Runs first so the puts below replace any parent entry for the same key.
        super.createColorsMap();

        colorMap.put(ColorKey.D_PRICE_UP, new Color(0xFF5F5F));
        colorMap.put(ColorKey.D_PRICE_UP_SECONDARY, new Color(0x922E2E));

        colorMap.put(ColorKey.D_PRICE_DOWN_SECONDARY, new Color(0x075832));
        colorMap.put(ColorKey.D_PRICE_DOWN, new Color(0x00C531));

        colorMap.put(ColorKey.D_138, new Color(0x8FEFBF));
        colorMap.put(ColorKey.D_139, new Color(0xF6BCB3));
    }

    @Override
    protected void createDefaultColors() {
        super.createDefaultColors();

        // The first entry matches D_PRICE_UP (0xFF5F5F), and the first three are PRICE_DOWN's
        // fourth to sixth, while the next three are its first three.
        defaultColors.put(ColorCategory.PRICE_UP, new Color[]{
                new Color(0xFF5F5F), new Color(0xFF3300), new Color(0xFF0033),
                new Color(0x00C531), new Color(0x00CC33), new Color(0x00FF99),
                new Color(0xE7BE00), new Color(0xFFEE00), new Color(0xFF7E00)
        });

        defaultColors.put(ColorCategory.PRICE_DOWN, new Color[]{
                new Color(0x00C531), new Color(0x00CC33), new Color(0x00FF99),
                new Color(0xFF5F5F), new Color(0xFF3300), new Color(0xFF0033),
                new Color(0x00B4C4), new Color(0x8FEFBF), new Color(0x00CCFF)
        });

    }
}
