/*
 * Immutable pair of a metric's display text and a flag telling the renderers to use the negative
 * colour.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash;

class BPCashValue {

    private final String text;
    private final boolean negative;

    public BPCashValue(String text, boolean negative) {
        this.text = text;
        this.negative = negative;
    }

    public String getText() {
        return text;
    }

    public boolean isNegative() {
        return negative;
    }
}
