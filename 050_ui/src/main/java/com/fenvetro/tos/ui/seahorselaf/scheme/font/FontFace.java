/*
 * Names the font faces that FontSettings chooses among; ICON permits only plain style.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.font;

public enum FontFace {
    REGULAR,
    SCHWAB,
    CHARLES_MODERN,
    CHARLES_MODERN_LIGHT,
    ICON
}
