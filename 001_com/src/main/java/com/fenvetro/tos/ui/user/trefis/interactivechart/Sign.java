/*
 * Direction constants carrying a multiplier of 1, -1 or 0.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

enum Sign {
    PLUS(1),
    MINUS(-1),
    NONE(0);

    private final int sign;

    Sign(int sign) {
        this.sign = sign;
    }

    public int getSign() {
        return sign;
    }
}
