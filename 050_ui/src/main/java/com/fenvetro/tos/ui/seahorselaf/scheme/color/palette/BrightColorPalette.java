/*
 * Concrete bright palette that takes its default category arrays from AbstractBrightColorPalette.
 * createColorsMap fills the inherited colorMap with one Color per ColorKey. Many keys share a
 * value, each through its own Color object; for example, B_PRICE_UP, B_228 and B_280 all get
 * 0x004820. The no-argument constructor uses the id "BRIGHT", and the other constructor lets the
 * caller pick the id.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public class BrightColorPalette extends AbstractBrightColorPalette {
    /**
     * Delegates to the id constructor with "BRIGHT", so both constructors reach the superclass the
     * same way.
     */
    public BrightColorPalette() {
        this("BRIGHT");
    }

    public BrightColorPalette(@NonNls String id) {
        super(id);
    }

    /**
     * Each put stores a fresh Color, so equal values under different keys are separate objects
     * that compare equal with equals but not with ==. A repeated key would overwrite its earlier
     * entry; each key here appears once.
     */
    @Override
    protected void createColorsMap() {
        colorMap.put(ColorKey.B_201, new Color(0xfcfcfc));
        colorMap.put(ColorKey.B_202, new Color(0x000000));
        // Matches index 0 of the TEXT_AND_VALUES default array, 0x000000.
        colorMap.put(ColorKey.B_TEXT_AND_VALUES, new Color(0x000000));
        colorMap.put(ColorKey.B_203, new Color(0x242424));
        colorMap.put(ColorKey.B_204, new Color(0xb5b5b5));
        colorMap.put(ColorKey.B_205, new Color(0xc3c3c3));
        colorMap.put(ColorKey.B_206, new Color(0x676767));
        colorMap.put(ColorKey.B_207, new Color(0xa1a1a1));
        colorMap.put(ColorKey.B_208, new Color(0x484848));
        // B_209 and B_211 share 0x0b59a1, and B_210 has 0x126dc1. ColorCategory.SELECTION's bright
        // codes are exactly these three keys, in this order.
        colorMap.put(ColorKey.B_209, new Color(0x0b59a1));
        colorMap.put(ColorKey.B_210, new Color(0x126dc1));
        colorMap.put(ColorKey.B_211, new Color(0x0b59a1));
        colorMap.put(ColorKey.B_212, new Color(0xe3e3e3));
        colorMap.put(ColorKey.B_213, new Color(0xdff1f8));
        colorMap.put(ColorKey.B_214, new Color(0x7600a3));
        colorMap.put(ColorKey.B_215, new Color(0xfffbe3));
        colorMap.put(ColorKey.B_216, new Color(0x78ecb0));
        colorMap.put(ColorKey.B_217, new Color(0x00946f));
        colorMap.put(ColorKey.B_218, new Color(0x00A57C));
        colorMap.put(ColorKey.B_219, new Color(0x006F53));
        colorMap.put(ColorKey.B_220, new Color(0x77d5a4));
        // Same value as B_220 and B_278.
        colorMap.put(ColorKey.B_PRICE_UP_SECONDARY, new Color(0x77d5a4));
        colorMap.put(ColorKey.B_221, new Color(0xc92323));
        colorMap.put(ColorKey.B_222, new Color(0xcd4747));
        colorMap.put(ColorKey.B_223, new Color(0xab1515));
        colorMap.put(ColorKey.B_224, new Color(0xe58d8d));
        colorMap.put(ColorKey.B_225, new Color(0x5cc08c));
        colorMap.put(ColorKey.B_226, new Color(0xe19003));
        colorMap.put(ColorKey.B_227, new Color(0x8a4704));
        colorMap.put(ColorKey.B_228, new Color(0x004820));
        // Index 0 of the PRICE_UP default array is also 0x004820.
        colorMap.put(ColorKey.B_PRICE_UP, new Color(0x004820));
        colorMap.put(ColorKey.B_229, new Color(0xac2e2e));
        // Same value as B_229 and B_281; unlike PRICE_UP, this value is not in the PRICE_DOWN
        // default array.
        colorMap.put(ColorKey.B_PRICE_DOWN, new Color(0xac2e2e));
        colorMap.put(ColorKey.B_230, new Color(0x1a1a1a));
        colorMap.put(ColorKey.B_231, new Color(0xdadada));
        // This is the only entry not built from an RGB literal; it reuses the shared ColorUtil
        // constant instead of a new Color.
        colorMap.put(ColorKey.B_232, ColorUtil.TRANSPARENT_COLOR);
        colorMap.put(ColorKey.B_233, new Color(0x313131));
        colorMap.put(ColorKey.B_234, new Color(0x0a4983));
        colorMap.put(ColorKey.B_235, new Color(0xc9c9c9));
        colorMap.put(ColorKey.B_236, new Color(0xeeeeee));
        colorMap.put(ColorKey.B_237, new Color(0xffdfdf));
        // Same value as B_237.
        colorMap.put(ColorKey.B_PRICE_DOWN_SECONDARY, new Color(0xffdfdf));
        colorMap.put(ColorKey.B_238, new Color(0x924900));
        colorMap.put(ColorKey.B_239, new Color(0x730c11));
        colorMap.put(ColorKey.B_240, new Color(0x98dcff));
        colorMap.put(ColorKey.B_241, new Color(0x6a3704));
        colorMap.put(ColorKey.B_242, new Color(0xff5a00));
        colorMap.put(ColorKey.B_243, new Color(0x510004));
        colorMap.put(ColorKey.B_244, new Color(0xdddddd));
        colorMap.put(ColorKey.B_245, new Color(0x6c0195));
        colorMap.put(ColorKey.B_246, new Color(0xff1515));
        colorMap.put(ColorKey.B_247, new Color(0xffbebe));
        colorMap.put(ColorKey.B_248, new Color(0xe3daca));
        colorMap.put(ColorKey.B_249, new Color(0x97ffd5));
        colorMap.put(ColorKey.B_250, new Color(0x24b369));
        colorMap.put(ColorKey.B_251, new Color(0xa35406));
        colorMap.put(ColorKey.B_252, new Color(0xf8f8f8));
        colorMap.put(ColorKey.B_253, new Color(0xff8ab1));
        colorMap.put(ColorKey.B_254, new Color(0x9e2cfe));
        colorMap.put(ColorKey.B_255, new Color(0xdc0529));
        colorMap.put(ColorKey.B_256, new Color(0x005c59));
        colorMap.put(ColorKey.B_257, new Color(0x0f8300));
        colorMap.put(ColorKey.B_258, new Color(0x574d83));
        colorMap.put(ColorKey.B_259, new Color(0x0000ff));
        colorMap.put(ColorKey.B_260, new Color(0x0916bf));
        colorMap.put(ColorKey.B_261, new Color(0xa10066));
        colorMap.put(ColorKey.B_262, new Color(0x126dc1));
        colorMap.put(ColorKey.B_263, new Color(0x126dc1));
        // B_210, B_262, B_263 and B_FOCUS all map to 0x126dc1.
        colorMap.put(ColorKey.B_FOCUS, new Color(0x126dc1));
        // Same value as B_215, 0xfffbe3.
        colorMap.put(ColorKey.B_TOOLTIPS_BACKGROUND, new Color(0xfffbe3));
        colorMap.put(ColorKey.B_265, new Color(0xdadada));
        // Same value as B_231 and B_265, 0xdadada.
        colorMap.put(ColorKey.B_COLLAPSIBLE_HEADER_BACKGROUND, new Color(0xdadada));
        colorMap.put(ColorKey.B_266, new Color(0xb5b5b5));
        colorMap.put(ColorKey.B_SYMBOL_BAR_BACKGROUND, new Color(0xb5b5b5));
        colorMap.put(ColorKey.B_267, new Color(0xe3e3e3));
        // B_TABLE_BACKGROUND, B_PLATFORM_BACKGROUND and B_201 share 0xfcfcfc.
        colorMap.put(ColorKey.B_TABLE_BACKGROUND, new Color(0xfcfcfc));
        colorMap.put(ColorKey.B_CONTENT_BACKGROUND, new Color(0xeeeeee));
        // B_MARKED_TABLE_ROW, B_SERVER_MESSAGES_BACKGROUND and B_213 share 0xdff1f8.
        colorMap.put(ColorKey.B_MARKED_TABLE_ROW, new Color(0xdff1f8));
        colorMap.put(ColorKey.B_SERVER_MESSAGES_BACKGROUND, new Color(0xdff1f8));
        // Same value as B_204, B_266 and B_SYMBOL_BAR_BACKGROUND.
        colorMap.put(ColorKey.B_STATIC_HEADER_BACKGROUND, new Color(0xb5b5b5));
        colorMap.put(ColorKey.B_PLATFORM_BACKGROUND, new Color(0xfcfcfc));
        colorMap.put(ColorKey.B_274, new Color(0x242424));
        colorMap.put(ColorKey.B_275, new Color(0x676767));
        colorMap.put(ColorKey.B_276, new Color(0xe58d8d));
        colorMap.put(ColorKey.B_277, new Color(0x000000));
        colorMap.put(ColorKey.B_278, new Color(0x77d5a4));
        // Same value as B_235, 0xc9c9c9.
        colorMap.put(ColorKey.B_SECOND_LEVEL_HEADER_BACKGROUND, new Color(0xc9c9c9));
        colorMap.put(ColorKey.B_280, new Color(0x004820));
        colorMap.put(ColorKey.B_281, new Color(0xac2e2e));
        colorMap.put(ColorKey.B_282, new Color(0x74bde8));
        colorMap.put(ColorKey.B_283, new Color(0xeac465));
        colorMap.put(ColorKey.B_284, new Color(0xb4b3fe));
        colorMap.put(ColorKey.B_285, new Color(0x67d1c6));
        colorMap.put(ColorKey.B_286, new Color(0xeda3e5));
        colorMap.put(ColorKey.B_287, new Color(0x03a7f1));
        colorMap.put(ColorKey.B_288, new Color(0xbed0e0));
        // Short literals have leading zero bytes, because Color(int) reads 0xRRGGBB. So 0x80b3 is
        // red 0x00, green 0x80, blue 0xb3, and 0x18e98 below is red 0x01, green 0x8e, blue 0x98.
        colorMap.put(ColorKey.B_289, new Color(0x80b3));
        colorMap.put(ColorKey.B_290, new Color(0x5C80));
        colorMap.put(ColorKey.B_291, new Color(0x8189));
        colorMap.put(ColorKey.B_292, new Color(0xffc64d));
        colorMap.put(ColorKey.B_293, new Color(0x18e98));
        colorMap.put(ColorKey.B_SCHWAB_DIGITAL, new Color(0x37dae));
        colorMap.put(ColorKey.B_SCHWAB_ACTIVE, new Color(0x6e99));
        colorMap.put(ColorKey.B_SCHWAB_SECONDARY, new Color(0x936b1e));
        colorMap.put(ColorKey.B_SCHWAB_TEXT, new Color(0x4966));
        colorMap.put(ColorKey.B_SCHWAB_FADED, new Color(0x7fbcd4));
        // These three keys receive the same value, each as its own Color object.
        colorMap.put(ColorKey.B_GUEST_PASS_ACTIVE, new Color(0x8a5f00));
        colorMap.put(ColorKey.B_GUEST_PASS_HOVER, new Color(0x8a5f00));
        colorMap.put(ColorKey.B_GUEST_PASS_PRESSED, new Color(0x8a5f00));
    }
}
