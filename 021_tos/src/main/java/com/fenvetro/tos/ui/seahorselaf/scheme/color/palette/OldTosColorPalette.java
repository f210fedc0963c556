/*
 * Defines a fixed dark palette by filling the inherited colorMap with one opaque RGB color per
 * ColorKey, all within a single createColorsMap override. Instances come only through the
 * package-private no-argument constructor, which hands a fixed identifier string to
 * AbstractDarkColorPalette. PredefinedColorPalettes creates one instance and registers it. Many
 * keys share a value, but each put builds its own Color, so the entries are independent and must
 * be edited one by one.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;

/**
 * Package-private, so only code in this package, such as PredefinedColorPalettes, can refer to it
 * or create it.
 */
class OldTosColorPalette extends AbstractDarkColorPalette {

    /**
     * Takes no arguments and passes a fixed identifier, so every instance carries the same one.
     */
    OldTosColorPalette() {
        super("OLD_TOS");
    }

    /**
     * Does not call super.createColorsMap(), so every key this palette must supply needs its own
     * put below.
     */
    @Override
    protected void createColorsMap() {
        // Color(int) reads the low 24 bits as red, green and blue and sets alpha to 255, so every
        // entry built this way is opaque; Color(0) is the same color as the Color(0x000000) used
        // further down.
        colorMap.put(ColorKey.D_101, new Color(0));
        // This has the same value as the line above but is a separate Color object, so changing
        // one line does not change the other.
        colorMap.put(ColorKey.D_PLATFORM_BACKGROUND, new Color(0));
        colorMap.put(ColorKey.D_102, new Color(0xffffff));
        colorMap.put(ColorKey.D_103, new Color(0x3c3c3c));
        colorMap.put(ColorKey.D_104, new Color(0x1e1e1a));
        colorMap.put(ColorKey.D_105, new Color(0x222222));
        colorMap.put(ColorKey.D_106, new Color(0x8f8c8c));
        colorMap.put(ColorKey.D_107, new Color(0xd4d4d4));
        colorMap.put(ColorKey.D_108, new Color(0x011529));
        colorMap.put(ColorKey.D_109, new Color(0x1d1d1d));
        colorMap.put(ColorKey.D_110, new Color(0x0a5d80));
        colorMap.put(ColorKey.D_111, new Color(0x007dff));
        colorMap.put(ColorKey.D_112, new Color(0x898989));
        colorMap.put(ColorKey.D_113, new Color(0xb3b3b3));
        colorMap.put(ColorKey.D_114, new Color(0x000000));
        colorMap.put(ColorKey.D_115, new Color(0x000000));
        colorMap.put(ColorKey.D_116, new Color(0x666666));
        colorMap.put(ColorKey.D_117, new Color(0x009300));
        colorMap.put(ColorKey.D_118, new Color(0x00bf00));
        colorMap.put(ColorKey.D_119, new Color(0x00bf00));
        // Each named price key repeats the value of the numbered key just before it (0x00bf00
        // here, 0x096735 two lines down, and likewise for the down keys), and keeping each pair in
        // step has to be done by hand.
        colorMap.put(ColorKey.D_PRICE_UP, new Color(0x00bf00));
        colorMap.put(ColorKey.D_120, new Color(0x096735));
        colorMap.put(ColorKey.D_PRICE_UP_SECONDARY, new Color(0x096735));
        colorMap.put(ColorKey.D_121, new Color(0x9a0002));
        colorMap.put(ColorKey.D_122, new Color(0xcf0508));
        colorMap.put(ColorKey.D_123, new Color(0xd4d4d4));
        colorMap.put(ColorKey.D_124, new Color(0x57090a));
        colorMap.put(ColorKey.D_PRICE_DOWN_SECONDARY, new Color(0x57090a));
        colorMap.put(ColorKey.D_125, new Color(0x2bba2b));
        colorMap.put(ColorKey.D_126, new Color(0x979797));
        colorMap.put(ColorKey.D_127, new Color(0xd4d4d4));
        colorMap.put(ColorKey.D_128, new Color(0xd4d4d4));
        colorMap.put(ColorKey.D_129, new Color(0xcb5f00));
        colorMap.put(ColorKey.D_130, new Color(0x974701));
        colorMap.put(ColorKey.D_131, new Color(0x753700));
        // This is the only entry not built in this method: it reuses the shared ColorUtil
        // constant, so this key takes whatever value that constant holds.
        colorMap.put(ColorKey.D_132, ColorUtil.TRANSPARENT_COLOR);
        colorMap.put(ColorKey.D_133, new Color(0x0a5d80));
        colorMap.put(ColorKey.D_134, new Color(0x044060));
        colorMap.put(ColorKey.D_135, new Color(0xafafaf));
        colorMap.put(ColorKey.D_136, new Color(0x00661f));
        colorMap.put(ColorKey.D_137, new Color(0xff3600));
        colorMap.put(ColorKey.D_PRICE_DOWN, new Color(0xff3600));
        colorMap.put(ColorKey.D_138, new Color(0xf3c500));
        colorMap.put(ColorKey.D_139, new Color(0xf3c500));
        colorMap.put(ColorKey.D_140, new Color(0xf3c500));
        // This is the fourth key in a row to take 0xf3c500; D_167, D_190 and D_191 below take it
        // too.
        colorMap.put(ColorKey.D_TEXT_AND_VALUES, new Color(0xf3c500));
        colorMap.put(ColorKey.D_141, new Color(0x151a1f));
        colorMap.put(ColorKey.D_142, new Color(0xdcdcdc));
        colorMap.put(ColorKey.D_143, new Color(0x000000));
        colorMap.put(ColorKey.D_144, new Color(0x3f0000));
        colorMap.put(ColorKey.D_145, new Color(0xc5a000));
        colorMap.put(ColorKey.D_146, new Color(0x202030));
        colorMap.put(ColorKey.D_147, new Color(0xa076c9));
        colorMap.put(ColorKey.D_148, new Color(0x659fc2));
        colorMap.put(ColorKey.D_149, new Color(0xf00000));
        colorMap.put(ColorKey.D_150, new Color(0xd20000));
        colorMap.put(ColorKey.D_151, new Color(0x333333));
        colorMap.put(ColorKey.D_152, new Color(0xebea00));
        colorMap.put(ColorKey.D_153, new Color(0x5f0000));
        colorMap.put(ColorKey.D_154, new Color(0xed7400));
        colorMap.put(ColorKey.D_155, new Color(0x000000));
        colorMap.put(ColorKey.D_156, new Color(0xf53bfb));
        colorMap.put(ColorKey.D_157, new Color(0xff2a00));
        colorMap.put(ColorKey.D_158, new Color(0x1e1e1e));
        colorMap.put(ColorKey.D_159, new Color(0xba0000));
        colorMap.put(ColorKey.D_160, new Color(0x8c0000));
        colorMap.put(ColorKey.D_161, new Color(0x000000));
        colorMap.put(ColorKey.D_162, new Color(0x3f002f));
        colorMap.put(ColorKey.D_163, new Color(0xea88ff));
        colorMap.put(ColorKey.D_164, new Color(0xc0bfff));
        colorMap.put(ColorKey.D_165, new Color(0x00ffff));
        colorMap.put(ColorKey.D_166, new Color(0xff66ff));
        colorMap.put(ColorKey.D_167, new Color(0xf3c500));
        colorMap.put(ColorKey.D_168, new Color(0x0a5d80));
        colorMap.put(ColorKey.D_169, new Color(0x0a5d80));
        // Focus repeats the 0x0a5d80 of D_168 and D_169, which D_110 and D_133 also use earlier.
        colorMap.put(ColorKey.D_FOCUS, new Color(0x0a5d80));
        colorMap.put(ColorKey.D_TOOLTIPS_BACKGROUND, new Color(0xb3b3b3));
        colorMap.put(ColorKey.D_COLLAPSIBLE_HEADER_BACKGROUND, new Color(0x011529));
        colorMap.put(ColorKey.D_SYMBOL_BAR_BACKGROUND, new Color(0x333333));
        colorMap.put(ColorKey.D_173, new Color(0x151a1f));
        // Several background and row keys from here down reuse values already set for numbered
        // keys above; for example, the marked row and server messages keys both use 0x044060, like
        // D_134.
        colorMap.put(ColorKey.D_TABLE_BACKGROUND, new Color(0x000000));
        colorMap.put(ColorKey.D_CONTENT_BACKGROUND, new Color(0x000000));
        colorMap.put(ColorKey.D_MARKED_TABLE_ROW, new Color(0x044060));
        colorMap.put(ColorKey.D_SERVER_MESSAGES_BACKGROUND, new Color(0x044060));
        colorMap.put(ColorKey.D_STATIC_HEADER_BACKGROUND, new Color(0x333333));
        colorMap.put(ColorKey.D_179, new Color(0x000000));
        colorMap.put(ColorKey.D_180, new Color(0xd4d4d4));
        colorMap.put(ColorKey.D_181, new Color(0xb3b3b3));
        colorMap.put(ColorKey.D_182, new Color(0xd4d4d4));
        colorMap.put(ColorKey.D_183, new Color(0x000000));
        colorMap.put(ColorKey.D_184, new Color(0x096735));
        colorMap.put(ColorKey.D_185, new Color(0x57090a));
        colorMap.put(ColorKey.D_186, new Color(0x000000));
        colorMap.put(ColorKey.D_SECOND_LEVEL_HEADER_BACKGROUND, new Color(0x151a1f));
        colorMap.put(ColorKey.D_188, new Color(0x00bf00));
        colorMap.put(ColorKey.D_189, new Color(0xff3600));
        colorMap.put(ColorKey.D_190, new Color(0xf3c500));
        colorMap.put(ColorKey.D_191, new Color(0xf3c500));
        colorMap.put(ColorKey.D_192, new Color(0x007dff));
        colorMap.put(ColorKey.D_193, new Color(0x4d3874));
        colorMap.put(ColorKey.D_194, new Color(0x4d6ad1));
        colorMap.put(ColorKey.D_195, new Color(0x03a7f1));
        colorMap.put(ColorKey.D_196, new Color(0x314862));
        colorMap.put(ColorKey.D_197, new Color(0x33C5FF));
        colorMap.put(ColorKey.D_198, new Color(0x1598cc));
        // Leading zeros are dropped in hex literals, so 0xa0df is 0x00a0df: red 0, green 0xa0,
        // blue 0xdf.
        colorMap.put(ColorKey.D_SCHWAB_DIGITAL, new Color(0xa0df));
        colorMap.put(ColorKey.D_SCHWAB_ACTIVE, new Color(0xb7ff));
        colorMap.put(ColorKey.D_SCHWAB_SECONDARY, new Color(0xf6b333));
        colorMap.put(ColorKey.D_SCHWAB_TEXT, new Color(0x4DCDFF));
        // Likewise, 0x5070 means red 0, green 0x50, blue 0x70.
        colorMap.put(ColorKey.D_SCHWAB_FADED, new Color(0x5070));
        // The three guest pass states share one color, so active, hover and pressed look the same
        // in this palette.
        colorMap.put(ColorKey.D_GUEST_PASS_ACTIVE, new Color(0xffc64d));
        colorMap.put(ColorKey.D_GUEST_PASS_HOVER, new Color(0xffc64d));
        colorMap.put(ColorKey.D_GUEST_PASS_PRESSED, new Color(0xffc64d));
    }
}
