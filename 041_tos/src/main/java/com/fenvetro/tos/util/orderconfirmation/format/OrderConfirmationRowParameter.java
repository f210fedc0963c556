/*
 * Holds one confirmation row as final fields set once in the constructor: label, display value,
 * direction, fee breakdown, optional split cost pieces, and two display flags. The row model
 * creates one per addRow call, and readers use the getters to lay the row out.
 */
package com.fenvetro.tos.util.orderconfirmation.format;

import com.fenvetro.tos.data.MultiAccountFees;

public class OrderConfirmationRowParameter {
    private final String name;
    private final String value;
    /**
     * Stored and returned as the same array reference with no copy, so changes to the caller's
     * array show through. The formatter passes null when the cost is a single piece, and the
     * pieces joined equal value.
     */
    private final String[] costSepFees;
    private final int direction;
    /**
     * Null for plain rows added through the short addRow overload.
     */
    private final MultiAccountFees fees;
    private final boolean showFeesEnabled;
    private final boolean planSelectionEditable;

    public OrderConfirmationRowParameter(String name, String value, int direction, MultiAccountFees fees, String[] costSepFees, boolean showFeesEnabled, boolean planSelectionEditable) {
        this.name = name;
        this.value = value;
        this.direction = direction;
        this.fees = fees;                                 
        this.costSepFees = costSepFees;
        this.showFeesEnabled = showFeesEnabled;
        this.planSelectionEditable = planSelectionEditable;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String[] getCostSepFees() {
        return costSepFees;
    }

    public int getDirection() {
        return direction;
    }

    public MultiAccountFees getFees() {
        return fees;
    }

    public boolean isShowFeesEnabled() {
        return showFeesEnabled;
    }

    public boolean isPlanSelectionEditable() {
        return planSelectionEditable;
    }
}
