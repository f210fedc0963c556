package com.fenvetro.qd.kit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Letters and digits in a bracket class match themselves.
 */
class PatternFilterTest {
    @Test
    void bracketClassMatchesItsLetters() {
        assertTrue(PatternFilter.compile("[AB1]X", "[AB1]X").matcher("BX").matches());
    }
}
