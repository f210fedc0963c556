package com.fenvetro.tos.math;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TosMathHelperTest {

    @Test
    void roundsToSignificantDigitsOfTheFraction() {
        assertEquals(0.012, TosMathHelper.roundSignificantDigits(0.01234, 2, 10));
        // The fraction 0.345 has its first significant digit at place 1, so two digits keep two
        // places, and the half rounds up.
        assertEquals(12.35, TosMathHelper.roundSignificantDigits(12.345, 2, 10));
        // Three significant digits would keep four places; the total precision caps them at three.
        assertEquals(0.012, TosMathHelper.roundSignificantDigits(0.01234, 3, 3));
    }
}
