package com.fenvetro.tos.data;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StatementTest {

    /**
     * Amounts summed from transfers carry rounding noise; statements that equals treats as equal
     * must hash alike.
     */
    @Test
    @SuppressWarnings("deprecation")
    void statementsEqualUpToRoundingNoiseHashAlike() {
        Statement summed = new Statement(100, 1000L, "TRD", "42", "Bought", 0.1 + 0.2, 0, 0, 0.1 + 0.2, false);
        Statement exact = new Statement(100, 1000L, "TRD", "42", "Bought", 0.3, 0, 0, 0.3, false);

        assertEquals(exact, summed);
        assertEquals(exact.hashCode(), summed.hashCode());
    }
}
