/*
 * Pairs the two position-effect choices, to open and to close, with PositionEffect.OPENING and
 * CLOSING respectively.
 */
package com.fenvetro.tos.enums;

public enum  PosEffect {
    TO_OPEN(PositionEffect.OPENING),
    TO_CLOSE(PositionEffect.CLOSING);

    private PositionEffect positionEffect;

    PosEffect(PositionEffect positionEffect) {
        this.positionEffect = positionEffect;
    }

    public PositionEffect getPositionEffect() {
        return positionEffect;
    }
}
