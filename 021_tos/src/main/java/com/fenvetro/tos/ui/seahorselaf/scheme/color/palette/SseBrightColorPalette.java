/*
 * Builds a bright palette variant that takes every entry of BrightColorPalette and then replaces
 * some of them, mostly price, focus, header and background keys. Keys not listed here keep the
 * parent's values.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import java.awt.Color;

public class SseBrightColorPalette extends BrightColorPalette {

    SseBrightColorPalette() {
        super("SSE_BRIGHT");
    }

    @Override
    protected void createColorsMap() {
        // This must run first: put replaces the value for an existing key, so the overrides below
        // win only because the parent's entries are already in place.
        super.createColorsMap();
        // Color(int) ignores the top 8 bits and sets alpha to 255, so the 0xff prefix changes
        // nothing: 0xff000000 gives the same opaque color as 0x000000.
        colorMap.put(ColorKey.B_203, new Color(0xff000000));
        colorMap.put(ColorKey.B_206, new Color(0xff000000));
        colorMap.put(ColorKey.B_208, new Color(0xff000000));
        colorMap.put(ColorKey.B_209, new Color(0xffe09500));
        colorMap.put(ColorKey.B_210, new Color(0xffe09500));
        colorMap.put(ColorKey.B_211, new Color(0xffe09500));
        colorMap.put(ColorKey.B_PRICE_UP_SECONDARY, new Color(0xffc7ffbf));
        colorMap.put(ColorKey.B_PRICE_UP, new Color(0xff0f8300));
        colorMap.put(ColorKey.B_PRICE_DOWN, new Color(0xffc92323));
        colorMap.put(ColorKey.B_230, new Color(0xff000000));
        colorMap.put(ColorKey.B_233, new Color(0xff000000));
        colorMap.put(ColorKey.B_PRICE_DOWN_SECONDARY, new Color(0xffffe5e5));
        colorMap.put(ColorKey.B_240, new Color(0xffffeabf));
        colorMap.put(ColorKey.B_FOCUS, new Color(0xffe19600));
        colorMap.put(ColorKey.B_COLLAPSIBLE_HEADER_BACKGROUND, new Color(0xffb2ccff));
        colorMap.put(ColorKey.B_SYMBOL_BAR_BACKGROUND, new Color(0xffccddff));
        colorMap.put(ColorKey.B_267, new Color(0xffced6e6));
        colorMap.put(ColorKey.B_TABLE_BACKGROUND, new Color(0xffe5eeff));
        colorMap.put(ColorKey.B_CONTENT_BACKGROUND, new Color(0xff999481));
        colorMap.put(ColorKey.B_MARKED_TABLE_ROW, new Color(0xfff8f3d7));
        colorMap.put(ColorKey.B_SERVER_MESSAGES_BACKGROUND, new Color(0xffdaecfa));
        colorMap.put(ColorKey.B_STATIC_HEADER_BACKGROUND, new Color(0xffc0c0c0));
        // The platform background, 0xff999480, differs by one in the blue component from the
        // content background, 0xff999481, set above.
        colorMap.put(ColorKey.B_PLATFORM_BACKGROUND, new Color(0xff999480));
        colorMap.put(ColorKey.B_SECOND_LEVEL_HEADER_BACKGROUND, new Color(0xffb2ccff));
    }
}
