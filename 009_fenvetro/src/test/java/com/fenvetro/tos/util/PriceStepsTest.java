package com.fenvetro.tos.util;

import com.dxfeed.glossary.PriceIncrements;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A 0.07 step is a whole multiple of the penny equity minimum and lies above it.
 */
class PriceStepsTest {
    @Test
    void sevenCentStepIsAboveEquityMinimum() {
        assertTrue(PriceSteps.aboveEquityMinimum(PriceIncrements.valueOf(0.07), 5.0));
    }
}
