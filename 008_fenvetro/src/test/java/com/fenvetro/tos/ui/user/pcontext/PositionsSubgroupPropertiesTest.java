/*
 * Checks that after one subgroup property is added, adding a map of properties for the same
 * subgroup leaves both values readable.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PositionsSubgroupPropertiesTest {

    /**
     * A subgroup property set after one that was added alone is merged with it.
     */
    @Test
    void aPropertySetAfterAnAddedOneKeepsBoth() {
        ContextDescriptor cd = new ContextDescriptor();
        // The key is bound to the context before any property is added or read through it.
        cd.bind(PositionsSubgroupProperties.KEY);
        PositionsSubgroupKey subgroup = new PositionsSubgroupKey(5L, 12);
        PositionsSubgroupProperties.KEY.add(cd, subgroup, "COLOR", "red");

        PositionsSubgroupProperties.KEY.addAllForSubgroup(cd, subgroup, Collections.singletonMap("NAME", "Hedge"));

        // The null default makes a missing property read back as null, which fails the check.
        assertEquals("red", PositionsSubgroupProperties.KEY.get(cd, subgroup, "COLOR", null));
        assertEquals("Hedge", PositionsSubgroupProperties.KEY.get(cd, subgroup, "NAME", null));
    }
}
