package com.fenvetro.tos.util.composite;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The base symbol of a symbol is the root symbol of its first component's underlying.
 */
class CompositeSymbolUtilsTest {
    @Test
    void baseSymbolOfStock() {
        Instrument xyz = Instrument.createRootInstrument(InstrumentType.STOCK, 1, "XYZ", "XYZ Corp");
        assertEquals("XYZ", CompositeSymbolUtils.getBaseSymbol("XYZ", s -> xyz));
    }
}
