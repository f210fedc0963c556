/*
 * Checks that merge returns every line of a list; both sides become sets, so order and duplicates
 * do not matter.
 */
package com.fenvetro.jnlp.settings;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PropertySettingsManagerTest {

    @Test
    void mergeTakesEveryLineOfAnIterable() {
        PropertySettingsManager manager = new PropertySettingsManager();
        assertEquals(Set.of("a=1", "b=2"), Set.copyOf(manager.merge(List.of("a=1", "b=2"))));
    }
}
