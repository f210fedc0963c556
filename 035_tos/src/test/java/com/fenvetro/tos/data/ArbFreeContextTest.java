/*
 * Checks that ArbFreeContext.EMPTY has no valid theo price and yields NaN; JUnit's double
 * assertEquals counts NaN as equal to NaN.
 */
package com.fenvetro.tos.data;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ArbFreeContextTest {
    @Test
    void theEmptyContextHasNoValidTheoPrice() {
        assertFalse(ArbFreeContext.EMPTY.isValidTheoPrice());
        assertEquals(Double.NaN, ArbFreeContext.EMPTY.getTheoPrice());
    }
}
