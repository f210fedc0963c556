/*
 * Supplies the default color choices for every ColorCategory in palettes of the DARK color space.
 * The constructor fixes the space to ColorSpace.DARK. createDefaultColors puts one nine-entry
 * opaque Color array into the inherited defaultColors map for each of the seventeen categories. It
 * uses the same category set and array length as AbstractBrightColorPalette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public abstract class AbstractDarkColorPalette extends PredefinedColorPalette {
    /**
     * Package-private constructor, so only this package can subclass; the id passes through and
     * the color space is always DARK.
     */
    AbstractDarkColorPalette(@NonNls String id) {
        super(id, ColorSpace.DARK);
    }

    /**
     * Each put replaces any earlier array for its category. Every array has nine entries, and all
     * colors are opaque because Color(int) ignores the top byte.
     */
    protected void createDefaultColors() {
        defaultColors.put(ColorCategory.TEXT_AND_VALUES, new Color[] {new Color(0xdadada), new Color(0xe5e5e5), new Color(0xffffff), new Color(0xffffcc), new Color(0xCCFFFF), new Color(0xffccff), new Color(0xffd500), new Color(0xffd9b2), new Color(0xffea80)});
        defaultColors.put(ColorCategory.LABELS, new Color[] {new Color(0xb5b5b5), new Color(0xdadada), new Color(0xe5e5e5), new Color(0xffffff), new Color(0xa6a6a6), new Color(0x999999), new Color(0xcccc99), new Color(0x99cccc), new Color(0xCC99CC)});

        // As in the bright palette, the first six entries are PRICE_DOWN's with the two triples
        // swapped: 0x00c531, 0x00Cc33, 0x00ff99 come before 0xff5f5f, 0xff3300, 0xff0033 here, and
        // the reverse holds there. Mixed hex case such as 0x00Cc33 does not change the value.
        defaultColors.put(ColorCategory.PRICE_UP, new Color[] {
                new Color(0x00c531), new Color(0x00Cc33), new Color(0x00ff99),
                new Color(0xff5f5f), new Color(0xff3300), new Color(0xff0033),
                new Color(0x00b4c4), new Color(0x8fefbf), new Color(0x00CCFF)});

        // Only the last three entries are unique to this category; the first six must stay the
        // swapped PRICE_UP triples when either list is edited.
        defaultColors.put(ColorCategory.PRICE_DOWN, new Color[] {
                new Color(0xff5f5f), new Color(0xff3300), new Color(0xff0033),
                new Color(0x00c531), new Color(0x00Cc33), new Color(0x00ff99),
                new Color(0xe7be00), new Color(0xffee00), new Color(0xff7e00)});

        defaultColors.put(ColorCategory.PRICE_UPDATE, new Color[] {
                new Color(0xffffff), new Color(0xf2f2f2), new Color(0xe5e5e5),
                new Color(0xffff00), new Color(0xE5E500), new Color(0xffcc00),
                new Color(0x00ffff), new Color(0xccccff), new Color(0xffccff)});

        // STATIC_HEADERS, COLLAPSIBLE_HEADERS and SECOND_LEVEL_HEADERS receive equal values in
        // separate arrays, so each can be changed alone.
        defaultColors.put(ColorCategory.STATIC_HEADERS, new Color[] {
                new Color(0x333333), new Color(0x262626), new Color(0x1a1a1a),
                new Color(0x001b33), new Color(0x341a00), new Color(0x01331a),
                new Color(0x001326), new Color(0x261300), new Color(0x260013)});

        defaultColors.put(ColorCategory.COLLAPSIBLE_HEADERS, new Color[] {
                new Color(0x333333), new Color(0x262626), new Color(0x1a1a1a),
                new Color(0x001b33), new Color(0x341a00), new Color(0x01331a),
                new Color(0x001326), new Color(0x261300), new Color(0x260013)});

        defaultColors.put(ColorCategory.SECOND_LEVEL_HEADERS, new Color[] {
                new Color(0x333333), new Color(0x262626), new Color(0x1a1a1a),
                new Color(0x001b33), new Color(0x341a00), new Color(0x01331a),
                new Color(0x001326), new Color(0x261300), new Color(0x260013)});

        defaultColors.put(ColorCategory.SYMBOL_BARS, new Color[] {
                new Color(0x434242), new Color(0x383838), new Color(0x2b2b2b),
                new Color(0x08335a), new Color(0x4c2a09), new Color(0x044b27),
                new Color(0x042444), new Color(0x3b240d), new Color(0x400724)});

        // TABLE_BACKGROUND and CONTENT_BACKGROUND hold the same nine values in the same order; in
        // the bright palette these two lists differ.
        defaultColors.put(ColorCategory.TABLE_BACKGROUND, new Color[] {
                new Color(0x000000), new Color(0x1a1a1a), new Color(0x262626),
                new Color(0x333333), new Color(0x2b0101), new Color(0x000033),
                new Color(0x000e1a), new Color(0x261300), new Color(0x260013)});

        // Equal, entry for entry, to SERVER_MESSAGES below, as in the bright palette.
        defaultColors.put(ColorCategory.MARKED_ROWS, new Color[] {
                new Color(0x094159), new Color(0x001b33), new Color(0x000099),
                new Color(0x003366), new Color(0x532a00), new Color(0x4e072b),
                new Color(0x044927), new Color(0x363636), new Color(0x014747)});

        defaultColors.put(ColorCategory.SELECTION, new Color[] {
                new Color(0x0a5d80), new Color(0x001a33), new Color(0x000099),
                new Color(0x003366), new Color(0x996600), new Color(0x663300),
                new Color(0x990000), new Color(0x666666), new Color(0x009999)});

        defaultColors.put(ColorCategory.CONTENT_BACKGROUND, new Color[] {
                new Color(0x000000), new Color(0x1a1a1a), new Color(0x262626),
                new Color(0x333333), new Color(0x2b0101), new Color(0x000033),
                new Color(0x000e1a), new Color(0x261300), new Color(0x260013)});

        // Differs from the table and content lists from index 0 on: 0x0a0a0a here versus 0x000000
        // there.
        defaultColors.put(ColorCategory.PLATFORM_BACKGROUND, new Color[] {
                new Color(0x0a0a0a), new Color(0x1a1a1a), new Color(0x262626),
                new Color(0x333333), new Color(0x000000), new Color(0x000033),
                new Color(0x000d1a), new Color(0x1a0d00), new Color(0x1a000d)});

        // Index 0 repeats 0xdadada, the first TEXT_AND_VALUES entry.
        defaultColors.put(ColorCategory.FOCUS, new Color[] {
                new Color(0xdadada), new Color(0x001b33), new Color(0x000099),
                new Color(0x9d4d00), new Color(0x996601), new Color(0x99429d),
                new Color(0x982020), new Color(0x407595), new Color(0x009999)});

        defaultColors.put(ColorCategory.TOOLTIPS, new Color[] {
                new Color(0xffffff), new Color(0xe3e7ef), new Color(0xe3e3f4),
                new Color(0xf7e4cc), new Color(0xf3eac5), new Color(0xf3eaf4),
                new Color(0xf3e6e6), new Color(0xeaeff3), new Color(0xe3f3f3)});

        defaultColors.put(ColorCategory.SERVER_MESSAGES, new Color[] {
                new Color(0x094159), new Color(0x001b33), new Color(0x000099),
                new Color(0x003366), new Color(0x532a00), new Color(0x4e072b),
                new Color(0x044927), new Color(0x363636), new Color(0x014747)});
    }
}
