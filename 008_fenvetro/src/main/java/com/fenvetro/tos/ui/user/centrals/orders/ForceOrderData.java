/*
 * Immutable pair of a ForceReason and a note, passed through OrderAgent.sendOrders to the central;
 * neither value is null-checked, and the shorter sendOrders overload passes null instead.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.ForceReason;

public class ForceOrderData {
    private final ForceReason reason;
    private final String note;

    public ForceOrderData(ForceReason reason, String note) {
        this.reason = reason;
        this.note = note;
    }

    public ForceReason getReason() {
        return reason;
    }

    public String getNote() {
        return note;
    }
}
