/*
 * Groups the restrictions created, updated and closed in one change into a serializable value.
 */
package com.fenvetro.tos.data.restriction;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class TradeRestrictionsChanges<T extends AccountTradeRestriction> implements Serializable {
    private static final long serialVersionUID = 7357330938226699703L;

    private final Collection<T> createdRestrictions;
    private final Collection<T> updatedRestrictions;
    private final Collection<T> closedRestrictions;

    public TradeRestrictionsChanges(Collection<T> created, Collection<T> updated, Collection<T> closed) {
        // Null or empty input becomes the shared immutable empty list, so getters never return
        // null; non-empty collections are stored by reference, not copied.
        this.createdRestrictions = created == null || created.isEmpty() ? Collections.emptyList() : created;
        this.updatedRestrictions = updated == null || updated.isEmpty() ? Collections.emptyList() : updated;
        this.closedRestrictions = closed == null || closed.isEmpty() ? Collections.emptyList() : closed;
    }

    public Collection<T> getCreatedRestrictions() {
        return createdRestrictions;
    }

    public Collection<T> getUpdatedRestrictions() {
        return updatedRestrictions;
    }

    public Collection<T> getClosedRestrictions() {
        return closedRestrictions;
    }

    /**
     * True only when all three groups are empty, as for a change built from three nulls.
     */
    public boolean isEmpty() {
        return createdRestrictions.isEmpty() && updatedRestrictions.isEmpty() && closedRestrictions.isEmpty();
    }
}
