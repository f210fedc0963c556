package com.fenvetro.tos.math;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TosMathTest {

    @Test
    void roundsHalfAwayFromZeroDespiteBinaryNoise() {
        // 1.005 is held as 1.00499999999999989..., which naive scaling rounds down to 1.0.
        assertEquals(1.01, TosMath.round(1.005, 2));
        assertEquals(-1.01, TosMath.round(-1.005, 2));
        // A value truly below the half stays below it.
        assertEquals(1.0, TosMath.round(1.00499999, 2));
    }
}
