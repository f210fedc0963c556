/*
 * Checks conversion between external and TOS symbols: a Schwab option to TOS, the underlying of a
 * Schwab option with a six-character root, and a backoffice warrant in both directions.
 */
package com.fenvetro.tos.symbology;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InstrumentSymbolConverterTest {

    /**
     * A Schwab option strike under one dollar keeps one zero before the decimal point.
     */
    @Test
    void schwabStrikeUnderOneDollarKeepsItsZero() {
        // The expected TOS form drops the spaces padding the root "XYZ" and writes the strike
        // digits 00000500 as 0.5.
        assertEquals(".XYZ240621P0.5", InstrumentSymbolConverter.SCHWAB_CONVERTER.toTosSymbol("XYZ   240621P00000500", true));
    }

    @Test
    void schwabSixCharacterRootIsTheUnderlying() {
        assertEquals("ABCDEF", InstrumentSymbolConverter.SCHWAB_CONVERTER.getUnderlyingFromExternalOption("ABCDEF240621P00050500"));
    }

    @Test
    void backofficeWarrantWithSeriesConvertsBothWays() {
        assertEquals("ABC/WS/A", InstrumentSymbolConverter.TDA_BOS_CONVERTER.toTosSymbol("ABC WS A", false));
        assertEquals("ABC WS A", InstrumentSymbolConverter.TDA_BOS_CONVERTER.fromTosSymbol("ABC/WS/A"));
    }
}
