/*
 * Modes for the quantity column spinner, each pairing the icon character it shows with the
 * quantity link it stands for; resolve maps a link back to its mode.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * Represents a mode which determines whether we use quantity, amount or position percent on quantity column
 */
public enum LinkedQuantityMode implements SpinnerModeInterface {

    AMOUNT(IconFontCharacter.PRICE, QuantityLink.AMOUNT),

    /**
     * MAN is shown with the AMOUNT character, while AMOUNT mode uses PRICE.
     */
    MAN(IconFontCharacter.AMOUNT, QuantityLink.MAN),

    POSITION_PERCENT(IconFontCharacter.PERCENT, QuantityLink.POSITION_PERCENT),
    ;

    private final IconFontCharacter character;

    private final QuantityLink link;

    LinkedQuantityMode(IconFontCharacter character, QuantityLink link) {
        this.character = character;
        this.link = link;
    }

    public IconFontCharacter getRepresentationCharaster() {
        return character;
    }

    public QuantityLink getQuantityLink() {
        return link;
    }

    /**
     * Any link other than AMOUNT and POSITION_PERCENT resolves to MAN; a null link throws
     * NullPointerException, as any switch on a null enum does.
     */
    public static LinkedQuantityMode resolve(QuantityLink quantityLink) {
        switch (quantityLink) {
            case AMOUNT:
                return AMOUNT;
            case POSITION_PERCENT:
                return POSITION_PERCENT;
            case MAN:
            default:
                return MAN;
        }
    }

}
