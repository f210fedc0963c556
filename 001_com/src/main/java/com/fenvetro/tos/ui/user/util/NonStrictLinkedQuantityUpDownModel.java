/*
 * Extends the non-strict quantity model with an optional QuantityLink that travels with the value.
 * While a link is held, values go out as LinkedQuantity and the format comes from the link;
 * incoming plain numbers are wrapped with the current link before validation. An incoming
 * LinkedQuantity replaces the held link, and a change of link alone fires a state change.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;

public class NonStrictLinkedQuantityUpDownModel extends NonStrictQuantityUpDownModel {

    /**
     * Null means unlinked; only setAndFire sets it.
     */
    protected QuantityLink quantityLink;

    public NonStrictLinkedQuantityUpDownModel(double extent, QuantityAcceptor acceptor) {
        super(extent, acceptor);
    }

    private void setQuantityLink(QuantityLink quantityLink) {
        this.quantityLink = quantityLink;
    }

    @Override
    public DoubleFormat getFormat() {
        return quantityLink != null ? quantityLink.getDoubleFormat() : super.getFormat();
    }

    @Override
    public Number getValue() {
        return quantityLink != null ? new LinkedQuantity(value, quantityLink) : (Number) (Double) value;
    }

    @Override
    public void setIfValid(Number val) {
        // Null becomes 0, which is then wrapped with the current link if one is held.
        if (val == null)
            val = 0;

        // An accepted value is stored and a rejected one is dropped silently; with no acceptor the
        // superclass clamps it, and a clamped value reaches setAndFire as the plain bound, so the
        // current link is kept.
        if (val instanceof LinkedQuantity) {
            if (acceptor != null && acceptor.doAccept(val))
                setAndFire(val);
            else if (acceptor == null)
                super.setIfValid(val);

        } else if (quantityLink != null) {
            // Rewraps so the recursive call takes the LinkedQuantity branch; for example 7 with
            // link L becomes LinkedQuantity(7, L).
            setIfValid(new LinkedQuantity(val.doubleValue(), quantityLink));
        } else {
            super.setIfValid(val);
        }
    }

    @Override
    protected void setAndFire(Number result) {
        boolean linkChanged = false;

        if (result instanceof LinkedQuantity) {
            QuantityLink quantityLink = ((LinkedQuantity) result).getQuantityLink();
            // Links are compared by reference; for example, value 5 under link A followed by
            // LinkedQuantity(5, B) fires even though the number is unchanged.
            linkChanged = this.quantityLink != quantityLink;
            setQuantityLink(quantityLink);
        }

        double newValue = result.doubleValue();

        if (linkChanged || !TosMath.equals(value, newValue)) {
            value = newValue;
            fireStateChanged();
        }
    }

    @Override
    public Object getNextValue() {
        // A step keeps the current link: value 10 with extent 1 yields 11 under the same link.
        return quantityLink != null ? new LinkedQuantity(value + extent, quantityLink) : (Number) (value + extent);
    }

    @Override
    public Object getPreviousValue() {
        return quantityLink != null ? new LinkedQuantity(value - extent, quantityLink) : (Number) (value - extent);
    }
}
