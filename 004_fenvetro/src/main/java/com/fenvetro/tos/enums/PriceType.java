package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

// <b>NOTE</b>: Ordinals of types MUST be in correlation with price type substitution rules, see {@link #canSubstitute}.
public enum PriceType {

    /**
     * Declaration order matters because canSubstitute compares ordinals. Reordering or inserting
     * constants changes which types may replace which.
     */
    AUTOMATIC('A'),

    INDICATIVE('I'),

    PRELIMINARY('P'),

    CLEARING('C'),

    OFFICIAL_SETTLEMENT('O', true),

    MANUAL('M', true),

    SNAPSHOT('S'),
    ;


    // region Fields

    private final char charCode;
    private final boolean finalPrice;

    // endregion


    // region Constructors

    PriceType(char charCode) {
        this(charCode, false);
    }

    PriceType(char charCode, boolean finalPrice) {
        this.charCode = charCode;
        this.finalPrice = finalPrice;
    }

    // endregion


    // region Getters

    public char charCode() {
        return charCode;
    }

    public boolean isFinal() {
        return finalPrice;
    }

    // endregion


    // region Methods

    public static PriceType find(char charCode) {
        for (PriceType priceType : values()) {
            if (priceType.charCode == charCode) {
                return priceType;
            }
        }
        // Unlike the overload with a default, an unknown code throws.
        throw new EnumerableNotFoundException(PriceType.class + "(" + charCode + ")");
    }

    public static PriceType find(char charCode, PriceType defType) {
        for (PriceType priceType : values()) {
            if (priceType.charCode == charCode) {
                return priceType;
            }
        }
        return defType;
    }

    // Pay attention: this method decides is toBeSubstituted price type can be substituted with
    // current priceType. Current priceType and even toBeSubstituted IS NOT substituted!
    public boolean canSubstitute(PriceType toBeSubstituted) {
        // A final type (OFFICIAL_SETTLEMENT, MANUAL) replaces any type. Otherwise only types
        // declared at or before this one can be replaced, so CLEARING can replace PRELIMINARY but
        // not SNAPSHOT.
        return isFinal() || ordinal() >= toBeSubstituted.ordinal();
    }

    // endregion
}
