/*
 * Immutable, serializable pair of an account id and a position id, fixed at construction and read
 * back through getters; the explicit serialVersionUID keeps serialized forms compatible.
 */
package com.fenvetro.tos.data.ngoms;

import java.io.Serializable;

public class NgOmsPositionDataContainer implements Serializable {
    private static final long serialVersionUID = -3110933143278619954L;

    private final long accountId;
    private final long positionId;


    public NgOmsPositionDataContainer(long accountId, long positionId ) {
        this.accountId = accountId;
        this.positionId = positionId;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getPositionId() {
        return positionId;
    }
}
