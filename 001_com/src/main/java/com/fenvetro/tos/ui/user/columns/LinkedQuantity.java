/*
 * A Number that pairs a formatted quantity with the link that says how it is applied; every
 * numeric accessor and toString delegate to the formatted value.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.enums.QuantityLink;

/**
 * Quantity value together with the link that defines how it is applied
 */
public class LinkedQuantity extends Number {

    private final FormattedValue quantityOffset;

    private final QuantityLink quantityLink;

    public LinkedQuantity(FormattedValue quantityOffset, QuantityLink quantityLink) {
        this.quantityOffset = quantityOffset;
        // A null link falls back to MAN.
        this.quantityLink = quantityLink != null ? quantityLink : QuantityLink.MAN;
    }

    public LinkedQuantity(double quantityOffset, QuantityLink quantityLink) {
        // The link is resolved first because the value's double format is taken from it, so a null
        // link formats with MAN's format.
        this.quantityLink = quantityLink != null ? quantityLink : QuantityLink.MAN;
        this.quantityOffset = FormattedValue.getDouble(quantityOffset, this.quantityLink.getDoubleFormat());
    }

    /**
     * @return QuantityLink which determines rule of how quantity is calculated
     */
    public QuantityLink getQuantityLink() {
        return quantityLink;
    }

    @Override
    public int intValue() {
        return quantityOffset.intValue();
    }

    @Override
    public long longValue() {
        return quantityOffset.longValue();
    }

    @Override
    public float floatValue() {
        return quantityOffset.floatValue();
    }

    @Override
    public double doubleValue() {
        return quantityOffset.doubleValue();
    }

    @Override
    public String toString() {
        return quantityOffset.toString();
    }

}
