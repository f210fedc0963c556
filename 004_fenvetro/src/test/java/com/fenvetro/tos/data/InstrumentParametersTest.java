/*
 * Checks that an InstrumentParameters with the same symbol but different numbers is found in a
 * HashSet, which needs equals and hashCode to agree.
 */
package com.fenvetro.tos.data;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class InstrumentParametersTest {
    @Test
    void parametersEqualBySymbolAreFoundInAHashSet() {
        Set<InstrumentParameters> set = new HashSet<>();
        set.add(new InstrumentParameters("IBM", 0.3, 0.25));
        assertTrue(set.contains(new InstrumentParameters("IBM", 0.5, 0.4)));
    }
}
