/*
 * Supplies the default color choices for every ColorCategory in palettes of the BRIGHT color
 * space. The constructor fixes the space to ColorSpace.BRIGHT. createDefaultColors fills the
 * inherited defaultColors map with one nine-entry Color array for each of the seventeen
 * categories. Concrete subclasses such as BrightColorPalette fill their own key-to-color map on
 * top of these arrays, which stay as written unless a subclass overrides this method.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractBrightColorPalette extends PredefinedColorPalette {

    /**
     * Package-private, so only classes in this package can extend it; the id passes through
     * unchanged while the color space is always BRIGHT.
     */
    AbstractBrightColorPalette(@NonNls String id) {
        super(id, ColorSpace.BRIGHT);
    }

    /**
     * Each put replaces any array already stored for that category, so the map ends with exactly
     * one array per category. Every Color here is built from a 0xRRGGBB int and is fully opaque,
     * because Color(int) ignores the top byte.
     */
    protected void createDefaultColors() {
        // Index 0, 0x000000, matches the value BrightColorPalette stores under B_TEXT_AND_VALUES.
        defaultColors.put(ColorCategory.TEXT_AND_VALUES, new Color[] {new Color(0x000000), new Color(0x1a1a1a), new Color(0x313131), new Color(0x002040), new Color(0x0000cc), new Color(0x1a1a80), new Color(0x6a3704), new Color(0x440066), new Color(0x4d0000)});
        defaultColors.put(ColorCategory.LABELS, new Color[] {new Color(0x313131), new Color(0x1a1a1a), new Color(0x000000), new Color(0x666666), new Color(0x002040), new Color(0x0000cc), new Color(0x1a1a80), new Color(0x6a3704), new Color(0x440066)});

        // The first six entries mirror PRICE_DOWN with the two triples swapped: 0x004820,
        // 0x0f8300, 0x33cc33 lead here and follow in PRICE_DOWN, and the reverse holds for
        // 0x8F0000, 0xc92323, 0xff1515. Only the last three differ, so editing one list without
        // the other breaks the pairing.
        defaultColors.put(ColorCategory.PRICE_UP, new Color[] {
                new Color(0x004820), new Color(0x0f8300), new Color(0x33cc33),
                new Color(0x8F0000), new Color(0xc92323), new Color(0xff1515),
                new Color(0x004080), new Color(0x00806a), new Color(0x268080)});

        // BrightColorPalette's B_PRICE_DOWN value, 0xac2e2e, is not among these nine, so a
        // category default and its key's color can differ.
        defaultColors.put(ColorCategory.PRICE_DOWN, new Color[] {
                new Color(0x8F0000), new Color(0xc92323), new Color(0xff1515),
                new Color(0x004820), new Color(0x0f8300), new Color(0x33cc33),
                new Color(0x6a3704), new Color(0xa35406), new Color(0xe19003)});

        defaultColors.put(ColorCategory.PRICE_UPDATE, new Color[] {
                new Color(0x808080), new Color(0x000000), new Color(0x404040),
                new Color(0xe19003), new Color(0xe500bf), new Color(0x0000ff),
                new Color(0x00ffff), new Color(0x00baba), new Color(0xbaba00)});

        // STATIC_HEADERS, COLLAPSIBLE_HEADERS and SECOND_LEVEL_HEADERS get equal contents in
        // separate array objects, so editing one list leaves the others unchanged.
        defaultColors.put(ColorCategory.STATIC_HEADERS, new Color[] {
                new Color(0xcccccc), new Color(0xeeeeee), new Color(0xC0C0C0),
                new Color(0xA3CCA3), new Color(0xb7b7db), new Color(0xdcbbdc),
                new Color(0xcccda3), new Color(0xFFFFFF), new Color(0xfffbe3)});

        defaultColors.put(ColorCategory.COLLAPSIBLE_HEADERS, new Color[] {
                new Color(0xcccccc), new Color(0xeeeeee), new Color(0xC0C0C0),
                new Color(0xA3CCA3), new Color(0xb7b7db), new Color(0xdcbbdc),
                new Color(0xcccda3), new Color(0xFFFFFF), new Color(0xfffbe3)});

        defaultColors.put(ColorCategory.SECOND_LEVEL_HEADERS, new Color[] {
                new Color(0xcccccc), new Color(0xeeeeee), new Color(0xC0C0C0),
                new Color(0xA3CCA3), new Color(0xb7b7db), new Color(0xdcbbdc),
                new Color(0xcccda3), new Color(0xFFFFFF), new Color(0xfffbe3)});

        defaultColors.put(ColorCategory.SYMBOL_BARS, new Color[] {
                new Color(0xb9b9b9), new Color(0xd8d8d8), new Color(0xaeaeae),
                new Color(0x93ba93), new Color(0xb0aed8), new Color(0xc4a4c4),
                new Color(0xb9bb92), new Color(0xe8e8e8), new Color(0xe8e3c3)});

        // Index 0, 0xfcfcfc, equals what BrightColorPalette stores for both B_TABLE_BACKGROUND and
        // B_PLATFORM_BACKGROUND.
        defaultColors.put(ColorCategory.TABLE_BACKGROUND, new Color[] {
                new Color(0xfcfcfc), new Color(0xffffff), new Color(0xededed),
                new Color(0xfcf4ec), new Color(0xf7fcf7), new Color(0xfbf6fb),
                new Color(0xfcfcee), new Color(0xf5fafd), new Color(0xf4fbfb)});

        // Same nine values, in the same order, as SERVER_MESSAGES below, held in a separate array.
        defaultColors.put(ColorCategory.MARKED_ROWS, new Color[] {
                new Color(0xdaecfa), new Color(0xd0e4f7), new Color(0xe3e3f4),
                new Color(0xf8f3d7), new Color(0xfbebdb), new Color(0xfbeefc),
                new Color(0xe6fce5), new Color(0xeaeaea), new Color(0xe9f8f8)});

        defaultColors.put(ColorCategory.SELECTION, new Color[] {
                new Color(0x0b59a1), new Color(0x004d76), new Color(0x003399),
                new Color(0x1a1a1a), new Color(0x6a3704), new Color(0x510004),
                new Color(0x333333), new Color(0x4d006a), new Color(0x005b17)});

        defaultColors.put(ColorCategory.CONTENT_BACKGROUND, new Color[] {
                new Color(0xf4f4f4), new Color(0xf9f9f9), new Color(0xc9c9c9),
                new Color(0xfbebdb), new Color(0xd1f1d1), new Color(0xefdfef),
                new Color(0xf8f3d7), new Color(0xd6e6f0), new Color(0xd4ecec)});

        defaultColors.put(ColorCategory.PLATFORM_BACKGROUND, new Color[] {
                new Color(0xfcfcfc), new Color(0xffffff), new Color(0xeeeeee),
                new Color(0xe0e0e0), new Color(0xd9d9d9), new Color(0xcccccc),
                new Color(0xeeeefc), new Color(0xeefcee), new Color(0xfcfcee)});

        defaultColors.put(ColorCategory.FOCUS, new Color[] {
                new Color(0x1b1b1b), new Color(0x21619a), new Color(0x4444e8),
                new Color(0xcf7b2a), new Color(0xe19600), new Color(0xdc5ae2),
                new Color(0xcd0707), new Color(0x2c9add), new Color(0x1fbdbd)});

        defaultColors.put(ColorCategory.TOOLTIPS, new Color[] {
                new Color(0xeeeeee), new Color(0xe9eff5), new Color(0xe3e3f4),
                new Color(0xf9e9d9), new Color(0xe6fce5), new Color(0xfbeefc),
                new Color(0xfae6e6), new Color(0xeaf5fb), new Color(0xe9f8f8)});

        defaultColors.put(ColorCategory.SERVER_MESSAGES, new Color[] {
                new Color(0xdaecfa), new Color(0xd0e4f7), new Color(0xe3e3f4),
                new Color(0xf8f3d7), new Color(0xfbebdb), new Color(0xfbeefc),
                new Color(0xe6fce5), new Color(0xeaeaea), new Color(0xe9f8f8)});
    }
}
