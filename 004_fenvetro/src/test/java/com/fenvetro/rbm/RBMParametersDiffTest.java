/*
 * Checks that applying the diff between two RBMParameters to the first one reproduces the second's
 * name-to-group map, in the case where the second only adds a group that no class maps to.
 */
package com.fenvetro.rbm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RBMParametersDiffTest {
    @Test
    void applyKeepsAGroupAddedWithoutClasses() {
        RBMGroup equities = new RBMGroup("EQ", 0.15, -0.15, 0.15);
        RBMParameters original = new RBMParameters(Collections.singletonMap("EQ", equities),
            Collections.singletonMap("IBM", "IBM"), Collections.singletonMap("IBM", equities), Collections.emptyMap());
        Map<String, RBMGroup> groups = new HashMap<>(original.getNameToGroupMap());
        // The new "HV" group goes only into the name map, so no underlying or class refers to it.
        groups.put("HV", new RBMGroup("HV", 0.3, -0.3, 0.3));
        RBMParameters merged = new RBMParameters(groups, original.getUnderlyingToClassMap(),
            original.getClassToGroupMap(), Collections.emptyMap());

        RBMParameters applied = new RBMParametersDiff(original, merged).apply(original);
        assertEquals(merged.getNameToGroupMap(), applied.getNameToGroupMap());
    }
}
