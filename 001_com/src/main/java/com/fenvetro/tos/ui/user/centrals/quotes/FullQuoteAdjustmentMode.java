/*
 * Lists the spinner's price adjustment modes, each pairing a display character and icon with a
 * PriceAdjustmentMode. It supports lookup by name and cycling to the next mode.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.math.PriceAdjustmentMode;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * Adjust modes for spinner with representation character.
 *
 * @see SpinnerModeInterface
 */
public enum FullQuoteAdjustmentMode implements SpinnerModeInterface {
    /**
     * The declaration order sets the cycle that getNext follows.
     */
    DOLLAR('$', IconFontCharacter.PRICE, PriceAdjustmentMode.DOLLAR),
    PERCENT('%', IconFontCharacter.PERCENT, PriceAdjustmentMode.PERCENT),
    SIGMA('\u03c3', IconFontCharacter.SIGMA, PriceAdjustmentMode.SIGMA);

    private final IconFontCharacter character;
    private final PriceAdjustmentMode priceAdjustmentMode;

    /**
     * Cached once because values() returns a new array on every call.
     */
    public static final FullQuoteAdjustmentMode[] VALUES = values();

    private final char uiName;

    FullQuoteAdjustmentMode(final char uiName, final IconFontCharacter character, final PriceAdjustmentMode priceAdjustmentMode) {
        this.uiName = uiName;
        this.character = character;
        this.priceAdjustmentMode = priceAdjustmentMode;
    }

    public char getUiName() {
        return uiName;
    }

    /**
     * Matching is exact and case-sensitive on the constant name, and null or an unknown name
     * yields DOLLAR.
     */
    public static FullQuoteAdjustmentMode getModeByName(final String name) {
        for (final FullQuoteAdjustmentMode mode : VALUES) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return DOLLAR;
    }

    public static FullQuoteAdjustmentMode getNext(final FullQuoteAdjustmentMode current) {
        // The cycle wraps around: from SIGMA, ordinal 2, (2 + 1) % 3 = 0 gives DOLLAR.
        return VALUES[(current.ordinal() + 1) % VALUES.length];
    }

    @Override
    public IconFontCharacter getRepresentationCharaster() {
        return character;
    }

    public PriceAdjustmentMode getPriceAdjustmentMode() {
        return priceAdjustmentMode;
    }
}
