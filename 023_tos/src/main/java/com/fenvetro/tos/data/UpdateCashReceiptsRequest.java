/*
 * Carries a batch of cash receipts to update plus a force-update flag as an immutable,
 * serializable request.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class UpdateCashReceiptsRequest implements Serializable {
    private static final long serialVersionUID = 9141234645629285704L;

    private final List<CashReceipt> cashReceipts;

    private final boolean forceUpdate;

    public UpdateCashReceiptsRequest(List<CashReceipt> cashReceipts, boolean forceUpdate) {
        // Stores an unmodifiable view, so a null list throws NullPointerException and
        // getCashReceipts can't be used to change the list.
        this.cashReceipts = Collections.unmodifiableList(cashReceipts);
        this.forceUpdate = forceUpdate;
    }

    public boolean isEmpty() {
        return cashReceipts.isEmpty();
    }

    public List<CashReceipt> getCashReceipts() {
        return cashReceipts;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

}
