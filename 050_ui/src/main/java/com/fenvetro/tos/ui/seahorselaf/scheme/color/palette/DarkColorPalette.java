/*
 * Fills a palette of fixed colours, registered under an id that defaults to "DARK", by mapping
 * each ColorKey to a java.awt.Color in createColorsMap. Every entry but one is built from a hex
 * RGB literal, and Color(int) reads only the low 24 bits, so those colours are fully opaque. Many
 * keys share one value: descriptive keys such as D_PLATFORM_BACKGROUND or D_PRICE_UP repeat the
 * value of a numbered key, so changing one of them leaves its twin unchanged. The colours go into
 * the inherited colorMap, and this class does not decide when createColorsMap runs.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

/**
 * Dark color palette
 */
public class DarkColorPalette extends AbstractDarkColorPalette {

  /**
   * Uses the fixed id "DARK"; a caller that needs another id uses the other constructor.
   */
  public DarkColorPalette() {
    this("DARK");
  }

  /**
   * Hands the id to the superclass unchanged, with no check for null or uniqueness here.
   */
  public DarkColorPalette(@NonNls String id) {
    super(id);
  }

  /**
   * Adds one entry per key to the inherited colorMap. Each put replaces any earlier value for the
   * same key, so running this twice leaves the same keys, not duplicates. Each call creates new
   * Color objects, which compare equal by RGB value to earlier ones.
   */
  @Override
  protected void createColorsMap() {
    colorMap.put(ColorKey.D_101, new Color(0x0A0A0A));
    // Same value as D_101 but a separate Color instance, so the two keys are edited independently.
    colorMap.put(ColorKey.D_PLATFORM_BACKGROUND, new Color(0x0A0A0A));
    colorMap.put(ColorKey.D_102, new Color(0xFFFFFF));
    colorMap.put(ColorKey.D_103, new Color(0x595959));
    colorMap.put(ColorKey.D_104, new Color(0x454545));
    colorMap.put(ColorKey.D_105, new Color(0x333333));
    colorMap.put(ColorKey.D_106, new Color(0x585858));
    colorMap.put(ColorKey.D_107, new Color(0xA0A0A0));
    colorMap.put(ColorKey.D_108, new Color(0x313131));
    colorMap.put(ColorKey.D_109, new Color(0x4A4A4A));
    colorMap.put(ColorKey.D_110, new Color(0x003B5A));
    colorMap.put(ColorKey.D_111, new Color(0x1383B8));
    colorMap.put(ColorKey.D_112, new Color(0x656565));
    colorMap.put(ColorKey.D_113, new Color(0xDEDEDE));
    colorMap.put(ColorKey.D_114, new Color(0x111111));
    colorMap.put(ColorKey.D_115, new Color(0x191919));
    colorMap.put(ColorKey.D_116, new Color(0x797979));
    colorMap.put(ColorKey.D_117, new Color(0x08663A));
    colorMap.put(ColorKey.D_118, new Color(0x0A7F48));
    colorMap.put(ColorKey.D_119, new Color(0x00C531));
    // The price-up keys copy D_119 and D_120, as the price-down keys below copy D_137 and D_124.
    colorMap.put(ColorKey.D_PRICE_UP, new Color(0x00C531));
    colorMap.put(ColorKey.D_120, new Color(0x075832));
    colorMap.put(ColorKey.D_PRICE_UP_SECONDARY, new Color(0x075832));
    colorMap.put(ColorKey.D_121, new Color(0x973030));
    colorMap.put(ColorKey.D_122, new Color(0xAE3D3D));
    colorMap.put(ColorKey.D_123, new Color(0xC65A5A));
    colorMap.put(ColorKey.D_124, new Color(0x922E2E));
    colorMap.put(ColorKey.D_PRICE_DOWN_SECONDARY, new Color(0x922E2E));
    colorMap.put(ColorKey.D_125, new Color(0x269F63));
    colorMap.put(ColorKey.D_126, new Color(0x979797));
    colorMap.put(ColorKey.D_127, new Color(0xB5B5B5));
    colorMap.put(ColorKey.D_128, new Color(0xC7C7C7));
    colorMap.put(ColorKey.D_129, new Color(0x956900));
    colorMap.put(ColorKey.D_130, new Color(0x735100));
    colorMap.put(ColorKey.D_131, new Color(0x5D4100));
    // The only entry not built from an RGB literal; it takes the shared transparent constant from
    // ColorUtil instead of an opaque colour.
    colorMap.put(ColorKey.D_132, ColorUtil.TRANSPARENT_COLOR);
    colorMap.put(ColorKey.D_133, new Color(0x0A5D80));
    colorMap.put(ColorKey.D_134, new Color(0x003D57));
    colorMap.put(ColorKey.D_135, new Color(0x9A9A9A));
    colorMap.put(ColorKey.D_136, new Color(0x094425));
    colorMap.put(ColorKey.D_137, new Color(0xFF5F5F));
    colorMap.put(ColorKey.D_PRICE_DOWN, new Color(0xFF5F5F));
    // Lower-case hex digits give the same number as upper-case, so this is an ordinary opaque RGB
    // value.
    colorMap.put(ColorKey.D_138, new Color(0xf6bcb3));
    colorMap.put(ColorKey.D_139, new Color(0x8FEFBF));
    colorMap.put(ColorKey.D_140, new Color(0xDADADA));
    colorMap.put(ColorKey.D_TEXT_AND_VALUES, new Color(0xDADADA));
    colorMap.put(ColorKey.D_141, new Color(0x1B1B1B));
    colorMap.put(ColorKey.D_142, new Color(0xACACAC));
    colorMap.put(ColorKey.D_143, new Color(0x08415D));
    colorMap.put(ColorKey.D_144, new Color(0x180606));
    colorMap.put(ColorKey.D_145, new Color(0xF9E9A7));
    colorMap.put(ColorKey.D_146, new Color(0x2F2F4D));
    colorMap.put(ColorKey.D_147, new Color(0xBB76FF));
    colorMap.put(ColorKey.D_148, new Color(0x74BDE8));
    colorMap.put(ColorKey.D_149, new Color(0x96110E));
    colorMap.put(ColorKey.D_150, new Color(0x942525));
    colorMap.put(ColorKey.D_151, new Color(0x4B4B4B));
    colorMap.put(ColorKey.D_152, new Color(0xE7BE00));
    colorMap.put(ColorKey.D_153, new Color(0x7F340A));
    colorMap.put(ColorKey.D_154, new Color(0xFF7E00));
    colorMap.put(ColorKey.D_155, new Color(0x161616));
    colorMap.put(ColorKey.D_156, new Color(0xC160C4));
    colorMap.put(ColorKey.D_157, new Color(0xFF4040));
    colorMap.put(ColorKey.D_158, new Color(0x332400));
    colorMap.put(ColorKey.D_159, new Color(0xB92828));
    colorMap.put(ColorKey.D_160, new Color(0x5B0505));
    colorMap.put(ColorKey.D_161, new Color(0x202020));
    colorMap.put(ColorKey.D_162, new Color(0xFF7E9C));
    colorMap.put(ColorKey.D_163, new Color(0xEA88FF));
    colorMap.put(ColorKey.D_164, new Color(0xC0BFFF));
    // 0xFFFF has only four hex digits, so Color reads it as 0x00FFFF: red 0, green 255 and blue
    // 255.
    colorMap.put(ColorKey.D_165, new Color(0xFFFF));
    colorMap.put(ColorKey.D_166, new Color(0xFF66FF));
    colorMap.put(ColorKey.D_167, new Color(0xFCFCFC));
    // 0x003b5a equals 0x003B5A, so D_168, D_169 and D_FOCUS all get the same colour as D_110.
    colorMap.put(ColorKey.D_168, new Color(0x003b5a));
    colorMap.put(ColorKey.D_169, new Color(0x003B5A));
    colorMap.put(ColorKey.D_FOCUS, new Color(0x003B5A));
    colorMap.put(ColorKey.D_TOOLTIPS_BACKGROUND, new Color(0xDEDEDE));
    colorMap.put(ColorKey.D_COLLAPSIBLE_HEADER_BACKGROUND, new Color(0x313131));
    colorMap.put(ColorKey.D_SYMBOL_BAR_BACKGROUND, new Color(0x4B4B4B));
    // From here on, the descriptive and higher-numbered keys mostly repeat values already used
    // above; for example, D_179 copies D_101 and D_184 copies D_120.
    colorMap.put(ColorKey.D_173, new Color(0x1B1B1B));
    colorMap.put(ColorKey.D_TABLE_BACKGROUND, new Color(0x0A0A0A));
    colorMap.put(ColorKey.D_CONTENT_BACKGROUND, new Color(0x111111));
    colorMap.put(ColorKey.D_MARKED_TABLE_ROW, new Color(0x003d57));
    colorMap.put(ColorKey.D_SERVER_MESSAGES_BACKGROUND, new Color(0x003d57));
    colorMap.put(ColorKey.D_STATIC_HEADER_BACKGROUND, new Color(0x4B4B4B));
    colorMap.put(ColorKey.D_179, new Color(0x0A0A0A));
    colorMap.put(ColorKey.D_180, new Color(0xB5B5B5));
    colorMap.put(ColorKey.D_181, new Color(0xDEDEDE));
    colorMap.put(ColorKey.D_182, new Color(0xA0A0A0));
    colorMap.put(ColorKey.D_183, new Color(0x191919));
    colorMap.put(ColorKey.D_184, new Color(0x075832));
    colorMap.put(ColorKey.D_185, new Color(0x922E2E));
    colorMap.put(ColorKey.D_186, new Color(0x161616));
    colorMap.put(ColorKey.D_SECOND_LEVEL_HEADER_BACKGROUND, new Color(0x1B1B1B));
    colorMap.put(ColorKey.D_188, new Color(0x00C531));
    colorMap.put(ColorKey.D_189, new Color(0xFF5F5F));
    colorMap.put(ColorKey.D_190, new Color(0xDADADA));
    colorMap.put(ColorKey.D_191, new Color(0x8FEFBF));
    colorMap.put(ColorKey.D_192, new Color(0x1383B8));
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
    colorMap.put(ColorKey.D_SCHWAB_FADED, new Color(0x005070));
    // The active, hover and pressed guest-pass keys all hold one colour, so in this palette those
    // three button states look the same.
    colorMap.put(ColorKey.D_GUEST_PASS_ACTIVE, new Color(0xFFC64D));
    colorMap.put(ColorKey.D_GUEST_PASS_HOVER, new Color(0xFFC64D));
    colorMap.put(ColorKey.D_GUEST_PASS_PRESSED, new Color(0xFFC64D));
  }
}
