package com.fenvetro.tos.positionssubgroups;

import com.fenvetro.tos.enums.OrderManagementSystem;

import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CompositePositionsSubgroupsDiffTest {

    /**
     * Only the TOS and NGOMS diffs are sent, so a renamed subgroup of another ngOMS kind must land
     * in the NGOMS diff.
     */
    @Test
    void aRenamedSchwabNgOmsSubgroupIsSentWithTheNgOmsDiff() {
        PositionsSubgroup subgroup = new PositionsSubgroup(7, 1001, "Hedges 2", OrderManagementSystem.SCHWAB_NGOMS,
            Collections.emptyList(), Collections.emptyList());

        CompositePositionsSubgroupsDiff diff = new CompositePositionsSubgroupsDiff.Builder().addToUpdated(subgroup).build();

        assertTrue(diff.containsDiff(OrderManagementSystem.NGOMS));
        assertEquals(1, diff.getDiffForOms(OrderManagementSystem.NGOMS).getUpdated().size());
    }
}
