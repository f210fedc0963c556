/*
 * Checks that parsing the same text "IBM 100", which has no strike percentage, twice gives equal
 * values.
 */
package com.fenvetro.tos.data.nsod;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TosAdditionalUnderlyingsTest {

    @Test
    void sameTextWithoutStrikePercentageGivesEqualValues() {
        assertEquals(TosAdditionalUnderlyings.valueOf("IBM 100"), TosAdditionalUnderlyings.valueOf("IBM 100"));
    }
}
