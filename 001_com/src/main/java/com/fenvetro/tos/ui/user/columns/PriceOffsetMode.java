/*
 * Pairs each price-link offset mode with the icon glyph a spinner shows for it. resolve and
 * reverseResolve convert between the two enums with explicit switches, and return null for null
 * input. For any non-null constant, getOffsetMode gives the same result as reverseResolve.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * The {@code PriceOffsetMode} mirrors the {@link PriceLink.OffsetMode} representation.
 * */
public enum PriceOffsetMode implements SpinnerModeInterface {
    TICK(IconFontCharacter.PIP, PriceLink.OffsetMode.TICK),
    PERCENT(IconFontCharacter.PERCENT, PriceLink.OffsetMode.PERCENT),
    ABSOLUTE(IconFontCharacter.STEP, PriceLink.OffsetMode.ABSOLUTE);

    private final IconFontCharacter character;
    private final PriceLink.OffsetMode mode;

    PriceOffsetMode(IconFontCharacter character, PriceLink.OffsetMode mode) {
        this.character = character;
        this.mode = mode;
    }

    @Override
    public IconFontCharacter getRepresentationCharaster() {
        return character;
    }

    public PriceLink.OffsetMode getOffsetMode() {
        return mode;
    }

    public static PriceOffsetMode resolve(PriceLink.OffsetMode offsetMode) {
        // Null is returned early because switching on a null enum throws NullPointerException.
        if (offsetMode == null) return null;
        switch (offsetMode) {
            case PERCENT:
                return PERCENT;
            case TICK:
                return TICK;
            case ABSOLUTE:
                return ABSOLUTE;
            // Reached only by a PriceLink.OffsetMode constant with no case above.
            default:
                return null;
        }
    }

    public static PriceLink.OffsetMode reverseResolve(PriceOffsetMode offsetMode) {
        // Null is returned early for the same reason as in resolve.
        if (offsetMode == null) return null;
        switch (offsetMode) {
            case PERCENT:
                return PriceLink.OffsetMode.PERCENT;
            case TICK:
                return PriceLink.OffsetMode.TICK;
            case ABSOLUTE:
                return PriceLink.OffsetMode.ABSOLUTE;
            // Cannot be reached, because the cases above cover every constant of this enum.
            default:
                return null;
        }
    }
}
