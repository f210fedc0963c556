/*
 * Pairs an order status text with a quantity for display and sorting. A NaN quantity means no
 * quantity is shown.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.InstrumentFormatters;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to represent an order status and related quantity
 * in a single object
 */
public class OrderStatusObject implements Comparable<OrderStatusObject> {
    /**
     * NaN quantity makes toText print only the status, which here is empty.
     */
    public static final @NotNull OrderStatusObject EMPTY_STATUS = new OrderStatusObject(
        LocalizableString.EMPTY, Double.NaN, false);

    private final LocalizableString status;
    private final double quantity;
    private final boolean localized;

    public OrderStatusObject(LocalizableString status, double quantity, boolean localized) {
        this.quantity = quantity;
        this.status = status;
        this.localized = localized;
    }

    /**
     * A quantity of 100 with status "Filled" yields "(100) Filled", the number formatted by
     * InstrumentFormatters.
     */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        if (!Double.isNaN(quantity)) {
            sb.append('(').append(InstrumentFormatters.formatQuantity(quantity)).append(") ");
        }
        return sb.append(getStatusString()).toString();
    }

    /**
     * Each object picks the localized or default text according to its own flag.
     */
    private String getStatusString() {
        return localized ? status.getLocalized() : status.getDefault();
    }

    /**
     * Orders by status text first, then by quantity through TosMath.compare. Two objects built
     * with different localized flags compare different strings.
     */
    @Override
    public int compareTo(@NotNull OrderStatusObject o) {
        int res = getStatusString().compareTo(o.getStatusString());
        return res != 0 ? res : TosMath.compare(quantity, o.quantity);
    }
}
