package com.fenvetro.tos.ui.seahorselaf.scheme.scale;

/**
 * Standard spacing sizes; {@link #fs()} returns the size in font size units.
 */
public enum Spacing {
    /**
     * Values are in font-size units. Through ScaleScheme.MEDIUM, XL becomes 2.9 * 13 = 37.7
     * pixels.
     */
    XS(0.8f),
    SMALL(1.1f),
    MEDIUM(1.45f),
    LARGE(2.2f),
    XL(2.9f),
    XXL(3.6f),
    XXXL(4.4f);


    private final float fs;

    Spacing(float fs) {
        this.fs = fs;
    }

    /**
     * Returns size in font size units
     */
    public float fs() {
        return fs;
    }

}
