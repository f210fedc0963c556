/*
 * Serializable lookup by order management system: whether a non-empty diff exists for it, and
 * which PositionsSubgroupsDiff applies.
 */
package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;

/**
 * Interface for registration of different {@link com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff}
 * implementations
 */
public interface PositionsSubgroupsDiffContainer extends Serializable {
    boolean containsDiff(OrderManagementSystem oms);

    PositionsSubgroupsDiff getDiffForOms(OrderManagementSystem oms);
}
