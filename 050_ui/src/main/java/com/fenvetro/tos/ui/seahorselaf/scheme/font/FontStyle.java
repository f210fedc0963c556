package com.fenvetro.tos.ui.seahorselaf.scheme.font;

import java.awt.Font;

/**
 * Font style.
 */
public enum FontStyle {

    /**
     * Plain font style.
     */
    PLAIN(Font.PLAIN),
    /**
     * Bold font style.
     */
    BOLD(Font.BOLD),
    /**
     * Italic font style.
     */
    ITALIC(Font.ITALIC),
    /**
     * Bold + Italic font style.
     */
    BOLD_ITALIC(Font.BOLD | Font.ITALIC);

    /**
     * Returns Java font style equivalent.
     *
     * @return Java font style value
     * @see java.awt.Font#getStyle()
     */
    public int getJavaFontStyle() {
        return javaFontStyle;
    }

    private final int javaFontStyle;

    /**
     * Each value holds java.awt.Font style bits. BOLD_ITALIC ORs both bits, giving 3, so it can be
     * passed straight to Font.deriveFont(int).
     */
    FontStyle(int javaFontStyle) {
        this.javaFontStyle = javaFontStyle;
    }
}
