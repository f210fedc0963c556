/*
 * Defines the high-contrast dark palette by filling colorMap with a fixed color per key. It
 * extends AbstractDarkColorPalette, and its createColorsMap makes no super call, so no colors are
 * inherited through that method and each value supplied is written here. Named keys such as
 * D_PRICE_UP repeat values given to numbered keys, each in its own Color object, so a change to
 * one leaves the other as it was. createDefaultColors is not overridden here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;

/**
 * Package-private like its constructor, so only code in this package can create it; the
 * constructor hands the superclass the fixed string HIGH_CONTRAST_DARK.
 */
class HighContrastDarkColorPalette extends AbstractDarkColorPalette {

    HighContrastDarkColorPalette() {
        super("HIGH_CONTRAST_DARK");
    }

    @Override
    protected void createColorsMap() {
        // D_101 and D_PLATFORM_BACKGROUND share 0x000000, as do D_114, D_155, D_179, D_186 and the
        // table and content backgrounds.
        colorMap.put(ColorKey.D_101, new Color(0x000000));
        colorMap.put(ColorKey.D_PLATFORM_BACKGROUND, new Color(0x000000));
        colorMap.put(ColorKey.D_102, new Color(0xFFFFFF));
        colorMap.put(ColorKey.D_103, new Color(0x4B4B4B));
        // D_104 and D_109 share 0x373737.
        colorMap.put(ColorKey.D_104, new Color(0x373737));
        colorMap.put(ColorKey.D_105, new Color(0x242424));
        colorMap.put(ColorKey.D_106, new Color(0x666666));
        // D_182 later repeats this 0xBDBDBD.
        colorMap.put(ColorKey.D_107, new Color(0xBDBDBD));
        colorMap.put(ColorKey.D_108, new Color(0x292929));
        colorMap.put(ColorKey.D_109, new Color(0x373737));
        colorMap.put(ColorKey.D_110, new Color(0x0042A6));
        colorMap.put(ColorKey.D_111, new Color(0x2996F3));
        colorMap.put(ColorKey.D_112, new Color(0x7D7D7D));
        colorMap.put(ColorKey.D_113, new Color(0xF6F6F6));
        colorMap.put(ColorKey.D_114, new Color(0x000000));
        // D_183 later repeats this 0x0A0A0A.
        colorMap.put(ColorKey.D_115, new Color(0x0A0A0A));
        colorMap.put(ColorKey.D_116, new Color(0x909090));
        colorMap.put(ColorKey.D_117, new Color(0x005416));
        colorMap.put(ColorKey.D_118, new Color(0x027721));
        // D_PRICE_UP and D_119 both hold 0x32C956, repeated again by D_188 further down.
        colorMap.put(ColorKey.D_PRICE_UP, new Color(0x32C956));
        colorMap.put(ColorKey.D_119, new Color(0x32C956));
        colorMap.put(ColorKey.D_120, new Color(0x00340E));
        // The secondary price colors pair with D_120 (0x00340E) and D_124 (0x560B0B), and D_184
        // and D_185 repeat the same two values.
        colorMap.put(ColorKey.D_PRICE_UP_SECONDARY, new Color(0x00340E));
        colorMap.put(ColorKey.D_121, new Color(0x6C1111));
        colorMap.put(ColorKey.D_122, new Color(0x841919));
        colorMap.put(ColorKey.D_123, new Color(0xCB2D2D));
        colorMap.put(ColorKey.D_124, new Color(0x560B0B));
        colorMap.put(ColorKey.D_PRICE_DOWN_SECONDARY, new Color(0x560B0B));
        colorMap.put(ColorKey.D_125, new Color(0x4AAF61));
        colorMap.put(ColorKey.D_126, new Color(0xABABAB));
        // D_180 later repeats this 0xD4D4D4.
        colorMap.put(ColorKey.D_127, new Color(0xD4D4D4));
        colorMap.put(ColorKey.D_128, new Color(0x959595));
        colorMap.put(ColorKey.D_129, new Color(0x8A4E00));
        colorMap.put(ColorKey.D_130, new Color(0x6E3E00));
        colorMap.put(ColorKey.D_131, new Color(0x512E00));
        // Uses the shared ColorUtil.TRANSPARENT_COLOR constant instead of a Color built from a hex
        // value.
        colorMap.put(ColorKey.D_132, ColorUtil.TRANSPARENT_COLOR);
        colorMap.put(ColorKey.D_133, new Color(0x003667));
        colorMap.put(ColorKey.D_134, new Color(0x00284D));
        colorMap.put(ColorKey.D_135, new Color(0xE5E5E5));
        colorMap.put(ColorKey.D_136, new Color(0x051C00));
        colorMap.put(ColorKey.D_137, new Color(0xFF6714));
        // D_PRICE_DOWN shares 0xFF6714 with D_137 and D_189.
        colorMap.put(ColorKey.D_PRICE_DOWN, new Color(0xFF6714));
        colorMap.put(ColorKey.D_138, new Color(0xFFBE97));
        colorMap.put(ColorKey.D_139, new Color(0x58FF80));
        colorMap.put(ColorKey.D_140, new Color(0xE9E9E9));
        // D_TEXT_AND_VALUES repeats D_140's 0xE9E9E9, which D_190 also uses.
        colorMap.put(ColorKey.D_TEXT_AND_VALUES, new Color(0xE9E9E9));
        colorMap.put(ColorKey.D_141, new Color(0x161616));
        colorMap.put(ColorKey.D_142, new Color(0xDCDCDC));
        colorMap.put(ColorKey.D_143, new Color(0x001E3A));
        colorMap.put(ColorKey.D_144, new Color(0x320202));
        colorMap.put(ColorKey.D_145, new Color(0xFFF5B4));
        colorMap.put(ColorKey.D_146, new Color(0x4E3E66));
        colorMap.put(ColorKey.D_147, new Color(0xD7AEFF));
        colorMap.put(ColorKey.D_148, new Color(0xA3DDFF));
        colorMap.put(ColorKey.D_149, new Color(0x850906));
        colorMap.put(ColorKey.D_150, new Color(0xBB2727));
        colorMap.put(ColorKey.D_151, new Color(0x333333));
        colorMap.put(ColorKey.D_152, new Color(0xFFE242));
        colorMap.put(ColorKey.D_153, new Color(0x9C410F));
        colorMap.put(ColorKey.D_154, new Color(0xFFA800));
        colorMap.put(ColorKey.D_155, new Color(0x000000));
        colorMap.put(ColorKey.D_156, new Color(0xDC7DDF));
        colorMap.put(ColorKey.D_157, new Color(0xFF6969));
        colorMap.put(ColorKey.D_158, new Color(0x4F4700));
        colorMap.put(ColorKey.D_159, new Color(0xB10C08));
        colorMap.put(ColorKey.D_160, new Color(0x450101));
        colorMap.put(ColorKey.D_161, new Color(0x171717));
        colorMap.put(ColorKey.D_162, new Color(0xFF5B81));
        colorMap.put(ColorKey.D_163, new Color(0xEA88FF));
        colorMap.put(ColorKey.D_164, new Color(0xC0BFFF));
        colorMap.put(ColorKey.D_165, new Color(0x00FFFF));
        colorMap.put(ColorKey.D_166, new Color(0xFF66FF));
        colorMap.put(ColorKey.D_167, new Color(0xFFFFFF));
        colorMap.put(ColorKey.D_168, new Color(0x0042A6));
        colorMap.put(ColorKey.D_169, new Color(0x0042A6));
        // D_FOCUS matches D_110, D_168 and D_169 at 0x0042A6.
        colorMap.put(ColorKey.D_FOCUS, new Color(0x0042A6));
        // The tooltip background reuses D_113's 0xF6F6F6, also used by D_181.
        colorMap.put(ColorKey.D_TOOLTIPS_BACKGROUND, new Color(0xF6F6F6));
        colorMap.put(ColorKey.D_COLLAPSIBLE_HEADER_BACKGROUND, new Color(0x292929));
        // The symbol bar and static header backgrounds share 0x333333 with D_151.
        colorMap.put(ColorKey.D_SYMBOL_BAR_BACKGROUND, new Color(0x333333));
        colorMap.put(ColorKey.D_173, new Color(0x161616));
        colorMap.put(ColorKey.D_TABLE_BACKGROUND, new Color(0x000000));
        colorMap.put(ColorKey.D_CONTENT_BACKGROUND, new Color(0x000000));
        // Marked rows and server messages reuse D_134's 0x00284D.
        colorMap.put(ColorKey.D_MARKED_TABLE_ROW, new Color(0x00284D));
        colorMap.put(ColorKey.D_SERVER_MESSAGES_BACKGROUND, new Color(0x00284D));
        colorMap.put(ColorKey.D_STATIC_HEADER_BACKGROUND, new Color(0x333333));
        colorMap.put(ColorKey.D_179, new Color(0x000000));
        colorMap.put(ColorKey.D_180, new Color(0xD4D4D4));
        colorMap.put(ColorKey.D_181, new Color(0xF6F6F6));
        colorMap.put(ColorKey.D_182, new Color(0xBDBDBD));
        colorMap.put(ColorKey.D_183, new Color(0x0A0A0A));
        colorMap.put(ColorKey.D_184, new Color(0x00340E));
        colorMap.put(ColorKey.D_185, new Color(0x560B0B));
        colorMap.put(ColorKey.D_186, new Color(0x000000));
        // Matches D_141 and D_173 at 0x161616.
        colorMap.put(ColorKey.D_SECOND_LEVEL_HEADER_BACKGROUND, new Color(0x161616));
        colorMap.put(ColorKey.D_188, new Color(0x32C956));
        colorMap.put(ColorKey.D_189, new Color(0xFF6714));
        colorMap.put(ColorKey.D_190, new Color(0xE9E9E9));
        // D_191 repeats D_139's 0x58FF80.
        colorMap.put(ColorKey.D_191, new Color(0x58FF80));
        // D_192 repeats D_111's 0x2996F3.
        colorMap.put(ColorKey.D_192, new Color(0x2996F3));
        colorMap.put(ColorKey.D_193, new Color(0x4D3874));
        colorMap.put(ColorKey.D_194, new Color(0x4D6AD1));
        colorMap.put(ColorKey.D_195, new Color(0x03A7F1));
        colorMap.put(ColorKey.D_196, new Color(0x314862));
        colorMap.put(ColorKey.D_197, new Color(0x33C5FF));
        colorMap.put(ColorKey.D_198, new Color(0x1598CC));
        colorMap.put(ColorKey.D_SCHWAB_DIGITAL, new Color(0x00A0DF));
        colorMap.put(ColorKey.D_SCHWAB_ACTIVE, new Color(0x00B7FF));
        colorMap.put(ColorKey.D_SCHWAB_SECONDARY, new Color(0xF6B333));
        colorMap.put(ColorKey.D_SCHWAB_TEXT, new Color(0x4DCDFF));
        colorMap.put(ColorKey.D_SCHWAB_FADED, new Color(0x5070));
        // The three guest-pass states, active, hover and pressed, share 0xFFC64D, so they look the
        // same in this palette.
        colorMap.put(ColorKey.D_GUEST_PASS_ACTIVE, new Color(0xFFC64D));
        colorMap.put(ColorKey.D_GUEST_PASS_HOVER, new Color(0xFFC64D));
        colorMap.put(ColorKey.D_GUEST_PASS_PRESSED, new Color(0xFFC64D));
    }

}
