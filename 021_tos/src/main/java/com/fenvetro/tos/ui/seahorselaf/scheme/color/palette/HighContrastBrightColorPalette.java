/*
 * Defines the high-contrast bright palette by filling colorMap with a fixed color for each key it
 * covers. Unlike the Chinese palettes, it extends AbstractBrightColorPalette directly, and its
 * createColorsMap makes no super call, so it inherits no colors through that method and every
 * value it supplies is written here. Many keys share a value, but each put builds its own Color,
 * so keeping related keys matched, such as a numbered key and its named twin, is done by hand.
 * createDefaultColors is not overridden here.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;

/**
 * Package-private like its constructor, so only code in this package can create it; the
 * constructor hands the superclass the fixed string HIGH_CONTRAST_BRIGHT.
 */
class HighContrastBrightColorPalette extends AbstractBrightColorPalette {

    HighContrastBrightColorPalette() {
        super("HIGH_CONTRAST_BRIGHT");
    }

    @Override
    protected void createColorsMap() {
        // Each key is put once in this method, so the order of puts does not change the result; a
        // second put on a key would replace the first.
        colorMap.put(ColorKey.B_201, new Color(0xFFFFFF));
        colorMap.put(ColorKey.B_202, new Color(0x000000));
        // B_TEXT_AND_VALUES shares 0x000000 with B_202 and B_203, and later B_230, B_233, B_274
        // and B_277.
        colorMap.put(ColorKey.B_TEXT_AND_VALUES, new Color(0x000000));
        colorMap.put(ColorKey.B_203, new Color(0x000000));
        colorMap.put(ColorKey.B_204, new Color(0x9E9E9E));
        colorMap.put(ColorKey.B_205, new Color(0xC0C0C0));
        colorMap.put(ColorKey.B_206, new Color(0x656565));
        colorMap.put(ColorKey.B_207, new Color(0x848484));
        colorMap.put(ColorKey.B_208, new Color(0x252525));
        colorMap.put(ColorKey.B_209, new Color(0x004D76));
        colorMap.put(ColorKey.B_210, new Color(0x004D76));
        colorMap.put(ColorKey.B_211, new Color(0x004D76));
        colorMap.put(ColorKey.B_212, new Color(0xFFFFFF));
        colorMap.put(ColorKey.B_213, new Color(0xBEE9FF));
        colorMap.put(ColorKey.B_214, new Color(0x4D006A));
        colorMap.put(ColorKey.B_215, new Color(0xFFF5B6));
        colorMap.put(ColorKey.B_216, new Color(0xE3FFC5));
        colorMap.put(ColorKey.B_217, new Color(0x006419));
        colorMap.put(ColorKey.B_218, new Color(0x007D1F));
        colorMap.put(ColorKey.B_219, new Color(0x005B17));
        colorMap.put(ColorKey.B_220, new Color(0xDEFFBB));
        // B_PRICE_UP_SECONDARY carries the same value as B_220 and B_278, 0xDEFFBB, in separate
        // Color objects.
        colorMap.put(ColorKey.B_PRICE_UP_SECONDARY, new Color(0xDEFFBB));
        colorMap.put(ColorKey.B_221, new Color(0x890500));
        colorMap.put(ColorKey.B_222, new Color(0xB80700));
        colorMap.put(ColorKey.B_223, new Color(0x6E0501));
        colorMap.put(ColorKey.B_224, new Color(0xFDBFBF));
        colorMap.put(ColorKey.B_225, new Color(0xB5EB7A));
        colorMap.put(ColorKey.B_226, new Color(0xE9B500));
        colorMap.put(ColorKey.B_227, new Color(0x6A3704));
        colorMap.put(ColorKey.B_228, new Color(0x004912));
        // B_228, B_PRICE_UP and later B_280 all hold 0x004912; B_229, B_PRICE_DOWN and B_281 all
        // hold 0x8F0000.
        colorMap.put(ColorKey.B_PRICE_UP, new Color(0x004912));
        colorMap.put(ColorKey.B_229, new Color(0x8F0000));
        colorMap.put(ColorKey.B_PRICE_DOWN, new Color(0x8F0000));
        colorMap.put(ColorKey.B_230, new Color(0x000000));
        colorMap.put(ColorKey.B_231, new Color(0xF5F5F5));
        // Uses the shared ColorUtil.TRANSPARENT_COLOR constant rather than a new Color built from
        // a hex value.
        colorMap.put(ColorKey.B_232, ColorUtil.TRANSPARENT_COLOR);
        colorMap.put(ColorKey.B_233, new Color(0x000000));
        colorMap.put(ColorKey.B_234, new Color(0x004D76));
        colorMap.put(ColorKey.B_235, new Color(0xE6E6E6));
        colorMap.put(ColorKey.B_236, new Color(0xDBDBDB));
        colorMap.put(ColorKey.B_237, new Color(0xFFE0CC));
        // B_PRICE_DOWN_SECONDARY matches B_237 at 0xFFE0CC.
        colorMap.put(ColorKey.B_PRICE_DOWN_SECONDARY, new Color(0xFFE0CC));
        colorMap.put(ColorKey.B_238, new Color(0x924900));
        // B_258 and B_259 share 0x0000FF.
        colorMap.put(ColorKey.B_239, new Color(0x730C11));
        colorMap.put(ColorKey.B_240, new Color(0xBEE9FF));
        colorMap.put(ColorKey.B_241, new Color(0x472300));
        colorMap.put(ColorKey.B_242, new Color(0xBA3111));
        colorMap.put(ColorKey.B_243, new Color(0x510004));
        colorMap.put(ColorKey.B_244, new Color(0xDDDDDD));
        colorMap.put(ColorKey.B_245, new Color(0xAE23B5));
        colorMap.put(ColorKey.B_246, new Color(0xFF1515));
        colorMap.put(ColorKey.B_247, new Color(0xFFBAA5));
        colorMap.put(ColorKey.B_248, new Color(0xF5E3A4));
        colorMap.put(ColorKey.B_249, new Color(0xD0F48B));
        colorMap.put(ColorKey.B_250, new Color(0x9CE60E));
        colorMap.put(ColorKey.B_251, new Color(0x8A4704));
        colorMap.put(ColorKey.B_252, new Color(0xFFFFFF));
        colorMap.put(ColorKey.B_253, new Color(0xFFD3E2));
        colorMap.put(ColorKey.B_254, new Color(0x9E2CFE));
        colorMap.put(ColorKey.B_255, new Color(0xDC0529));
        colorMap.put(ColorKey.B_256, new Color(0x005C59));
        colorMap.put(ColorKey.B_257, new Color(0x0F8300));
        colorMap.put(ColorKey.B_258, new Color(0x0000FF));
        colorMap.put(ColorKey.B_259, new Color(0x0000FF));
        colorMap.put(ColorKey.B_260, new Color(0x0916BF));
        colorMap.put(ColorKey.B_261, new Color(0xA10066));
        colorMap.put(ColorKey.B_262, new Color(0x004D76));
        colorMap.put(ColorKey.B_263, new Color(0x004D76));
        // B_FOCUS shares 0x004D76 with B_209, B_210, B_211, B_234, B_262 and B_263.
        colorMap.put(ColorKey.B_FOCUS, new Color(0x004D76));
        // The tooltip background reuses B_215's 0xFFF5B6.
        colorMap.put(ColorKey.B_TOOLTIPS_BACKGROUND, new Color(0xFFF5B6));
        colorMap.put(ColorKey.B_265, new Color(0xF5F5F5));
        // Each named background from here on copies a value used by a numbered key, for example
        // B_COLLAPSIBLE_HEADER_BACKGROUND and B_265 at 0xF5F5F5, and B_CONTENT_BACKGROUND and
        // B_236 at 0xDBDBDB.
        colorMap.put(ColorKey.B_COLLAPSIBLE_HEADER_BACKGROUND, new Color(0xF5F5F5));
        colorMap.put(ColorKey.B_266, new Color(0x9E9E9E));
        colorMap.put(ColorKey.B_SYMBOL_BAR_BACKGROUND, new Color(0x9E9E9E));
        colorMap.put(ColorKey.B_267, new Color(0xFFFFFF));
        colorMap.put(ColorKey.B_TABLE_BACKGROUND, new Color(0xFFFFFF));
        colorMap.put(ColorKey.B_CONTENT_BACKGROUND, new Color(0xDBDBDB));
        // Marked table rows and server messages share 0xBEE9FF with B_213 and B_240.
        colorMap.put(ColorKey.B_MARKED_TABLE_ROW, new Color(0xBEE9FF));
        colorMap.put(ColorKey.B_SERVER_MESSAGES_BACKGROUND, new Color(0xBEE9FF));
        colorMap.put(ColorKey.B_STATIC_HEADER_BACKGROUND, new Color(0x9E9E9E));
        colorMap.put(ColorKey.B_PLATFORM_BACKGROUND, new Color(0xFFFFFF));
        colorMap.put(ColorKey.B_274, new Color(0x000000));
        colorMap.put(ColorKey.B_275, new Color(0x656565));
        colorMap.put(ColorKey.B_276, new Color(0xFDBFBF));
        colorMap.put(ColorKey.B_277, new Color(0x000000));
        colorMap.put(ColorKey.B_278, new Color(0xDEFFBB));
        // Matches B_235 at 0xE6E6E6.
        colorMap.put(ColorKey.B_SECOND_LEVEL_HEADER_BACKGROUND, new Color(0xE6E6E6));
        colorMap.put(ColorKey.B_280, new Color(0x004912));
        colorMap.put(ColorKey.B_281, new Color(0x8F0000));
        colorMap.put(ColorKey.B_282, new Color(0x74BDE8));
        colorMap.put(ColorKey.B_283, new Color(0xEAC465));
        colorMap.put(ColorKey.B_284, new Color(0xB4B3FE));
        colorMap.put(ColorKey.B_285, new Color(0x67D1C6));
        colorMap.put(ColorKey.B_286, new Color(0xEDA3E5));
        colorMap.put(ColorKey.B_287, new Color(0x0184BF));
        colorMap.put(ColorKey.B_288, new Color(0xBED0E0));
        colorMap.put(ColorKey.B_289, new Color(0x0080B3));
        colorMap.put(ColorKey.B_290, new Color(0x005C80));
        colorMap.put(ColorKey.B_291, new Color(0x008189));
        colorMap.put(ColorKey.B_292, new Color(0xFFC64D));
        colorMap.put(ColorKey.B_293, new Color(0x018E98));
        colorMap.put(ColorKey.B_SCHWAB_DIGITAL, new Color(0x037DAE));
        colorMap.put(ColorKey.B_SCHWAB_ACTIVE, new Color(0x006E99));
        colorMap.put(ColorKey.B_SCHWAB_SECONDARY, new Color(0x936B1E));
        colorMap.put(ColorKey.B_SCHWAB_TEXT, new Color(0x004966));
        colorMap.put(ColorKey.B_SCHWAB_FADED, new Color(0x7FBCD4));
        // The three guest-pass keys, active, hover and pressed, all get 0x8A5F00, so those states
        // share one color in this palette.
        colorMap.put(ColorKey.B_GUEST_PASS_ACTIVE, new Color(0x8A5F00));
        colorMap.put(ColorKey.B_GUEST_PASS_HOVER, new Color(0x8A5F00));
        colorMap.put(ColorKey.B_GUEST_PASS_PRESSED, new Color(0x8A5F00));
    }

}
