/*
 * Names the two palette families, dark and bright, each tagged with a lowercase short name.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color;

public enum ColorSpace {
    DARK("dark"),
    BRIGHT("bright");

    private final String shortName;

    ColorSpace(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}
