/*
 * Holds one price link value and defines equality and hashing on it, so items can be compared and
 * looked up by link.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;

/**
 * Wraps a {@link PriceLinkBase}; shown as the id of its absolute {@link PriceLink}.
 */
class ATLinkItem {

    private final PriceLinkBase value;

    ATLinkItem(PriceLinkBase value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return PriceLinkBase.getPriceLink(value, PriceLink.OffsetMode.ABSOLUTE).getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ATLinkItem linkItem = (ATLinkItem) o;

        // Compares the wrapped values by reference.
        if (value != linkItem.value)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when the wrapped value is null.
        return value.hashCode();
    }

    public PriceLinkBase getValue() {
        return value;
    }
}
