/*
 * Groups palette colors into categories and records which ColorKeys belong to each, separately for
 * the dark and bright color spaces. getCodes returns the dark array for ColorSpace.DARK and the
 * bright array otherwise, so each category resolves to one or more keys per space.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public enum ColorCategory {
    TEXT_AND_VALUES(D_TEXT_AND_VALUES, B_TEXT_AND_VALUES),
    /**
     * Array form, so the two spaces may list different numbers of keys: seven dark versus five
     * bright here.
     */
    LABELS(new ColorKey[]{D_107, D_113, D_126, D_127, D_128, D_135, D_142},
            new ColorKey[] {B_203, B_206, B_208, B_230, B_233}),
    PRICE_UP(D_PRICE_UP, B_PRICE_UP),
    PRICE_DOWN(D_PRICE_DOWN, B_PRICE_DOWN),
    PRICE_UPDATE(new ColorKey[]{D_138, D_139, D_167}, new ColorKey[]{B_256, B_224, B_244}),
    STATIC_HEADERS(D_STATIC_HEADER_BACKGROUND, B_STATIC_HEADER_BACKGROUND),
    COLLAPSIBLE_HEADERS(D_COLLAPSIBLE_HEADER_BACKGROUND, B_COLLAPSIBLE_HEADER_BACKGROUND),
    SECOND_LEVEL_HEADERS(D_SECOND_LEVEL_HEADER_BACKGROUND, B_SECOND_LEVEL_HEADER_BACKGROUND),
    SYMBOL_BARS(D_SYMBOL_BAR_BACKGROUND, B_SYMBOL_BAR_BACKGROUND),
    TABLE_BACKGROUND(D_TABLE_BACKGROUND, B_TABLE_BACKGROUND),
    MARKED_ROWS(D_MARKED_TABLE_ROW, B_MARKED_TABLE_ROW),
    SELECTION(new ColorKey[]{D_110, D_111, D_133}, new ColorKey[]{B_209, B_210, B_211}),
    CONTENT_BACKGROUND(D_CONTENT_BACKGROUND, B_CONTENT_BACKGROUND),
    /**
     * Written with one-element arrays, which gives the same result as the single-key constructor
     * used elsewhere.
     */
    PLATFORM_BACKGROUND(new ColorKey[]{D_PLATFORM_BACKGROUND}, new ColorKey[]{B_PLATFORM_BACKGROUND}),
    FOCUS(D_FOCUS, B_FOCUS),
    TOOLTIPS(D_TOOLTIPS_BACKGROUND, B_TOOLTIPS_BACKGROUND),
    SERVER_MESSAGES(D_SERVER_MESSAGES_BACKGROUND, B_SERVER_MESSAGES_BACKGROUND);

    private final ColorKey[] codesDark;
    private final ColorKey[] codesBright;

    /**
     * Wraps each key in a one-element array so every category stores arrays.
     */
    ColorCategory(ColorKey codeDark, ColorKey codeBright) {
        this(new ColorKey[]{codeDark}, new ColorKey[]{codeBright});
    }

    ColorCategory(ColorKey[] codesDark, ColorKey[] codesBright) {
        this.codesDark = codesDark;
        this.codesBright = codesBright;
    }

    ColorKey[] getCodesDark() {
        return codesDark;
    }

    ColorKey[] getCodesBright() {
        return codesBright;
    }

    /**
     * Any value other than DARK, including null, selects the bright codes.
     */
    public ColorKey[] getCodes(ColorSpace colorSpace) {
        return colorSpace == ColorSpace.DARK ? getCodesDark() : getCodesBright();
    }

}
