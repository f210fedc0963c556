/*
 * Immutable, serializable record of an approved quantity for one CUSIP on one day id, tied to a
 * cancel/replace group id; EMPTY is a shared placeholder instance.
 */
package com.fenvetro.tos.orders.stockloan;

import java.io.Serializable;

public class StockLoanApprovedQuantity implements Serializable {

    private static final long serialVersionUID = -1164376463500469646L;

    /**
     * Placeholder with -1 for id and day id and zero for quantity and group id; callers can
     * compare against this instance instead of passing null.
     */
    public static final StockLoanApprovedQuantity EMPTY = new StockLoanApprovedQuantity(-1, -1, "", 0, 0);

    private final long id;

    private final int dayId;

    private final long cancelReplaceGroupId;

    private final String cusip;

    private final double quantity;

    /**
     * Argument order differs from field order: CUSIP comes before quantity, and the group id comes
     * last.
     */
    public StockLoanApprovedQuantity(long id, int dayId, String cusip, double quantity,
        long cancelReplaceGroupId) {
        this.id = id;
        this.dayId = dayId;
        this.cusip = cusip;
        this.quantity = quantity;
        this.cancelReplaceGroupId = cancelReplaceGroupId;
    }

    public long getId() {
        return id;
    }

    public int getDayId() {
        return dayId;
    }

    public long getCancelReplaceGroupId() {
        return cancelReplaceGroupId;
    }

    public String getCusip() {
        return cusip;
    }

    public double getQuantity() {
        return quantity;
    }

}
