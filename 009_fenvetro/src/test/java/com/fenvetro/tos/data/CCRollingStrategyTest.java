package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OptionType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A new covered call rolling strategy on a standard (not weekly) option starts rolling 6 days
 * before expiration.
 */
class CCRollingStrategyTest {
    @Test
    void standardOptionRollsSixDaysAhead() {
        Instrument call = Instrument.createOptionInstrument(".XYZ000425C100", 2, "XYZ", 100, 100, 100,
            OptionType.CALL, null, null, 11072, 11073, null);
        assertEquals(6, CCRollingStrategy.createNewStrategy(call, -1).getTimeframeToRollDays());
    }
}
