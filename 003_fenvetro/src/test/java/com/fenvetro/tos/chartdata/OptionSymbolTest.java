/*
 * Checks that option symbols are built, printed and parsed in one canonical form, and that a
 * parsed symbol keeps its namespace suffix.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.util.Timing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class OptionSymbolTest {
    @Test
    void strikeIsWrittenAndReadInItsCanonicalForm() {
        OptionSymbol built = new OptionSymbol("IBM", Timing.GMT.getByYmd(20240119).day_id, CallPut.CALL, 152.5);
        assertEquals(".IBM240119C152.5", built.getOptionSymbol());

        OptionSymbol parsed = new OptionSymbol(".IBM240119C152.5");
        assertEquals(built, parsed);
        assertEquals(152.5, parsed.getStrike());
        // A strike with a trailing zero is not canonical, so valueOfOrNull returns null instead of
        // an equal symbol.
        assertNull(OptionSymbol.valueOfOrNull(".IBM240119C152.50"));
    }

    @Test
    void parsedSymbolKeepsItsNamespace() {
        OptionSymbol parsed = new OptionSymbol(".IBM240119C152.5:CA");
        assertEquals(".IBM240119C152.5:CA", parsed.getOptionSymbol());
    }
}
