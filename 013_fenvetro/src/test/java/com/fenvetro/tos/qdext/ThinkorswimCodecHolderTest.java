/*
 * Checks that the scheme's codec packs short symbols into a nonzero cipher that decodes back, and
 * gives cipher 0 to a symbol it cannot pack.
 */
package com.fenvetro.tos.qdext;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class ThinkorswimCodecHolderTest {

    @Test
    void shortSymbolsRoundTripAndOthersGetCipherZero() {
        for (String symbol : new String[]{"IBM", "/ES", "$DXY", "BRK.B"}) {
            int cipher = ThinkorswimCodecHolder.CODEC.encode(symbol);
            assertNotEquals(0, cipher, symbol);
            assertEquals(symbol, ThinkorswimCodecHolder.CODEC.decode(cipher));
        }
        // A longer symbol with the same prefix must not get the same cipher.
        assertNotEquals(ThinkorswimCodecHolder.CODEC.encode("IBM"), ThinkorswimCodecHolder.CODEC.encode("IBMX"));
        assertEquals(0, ThinkorswimCodecHolder.CODEC.encode(".AAPL230616C150"));
    }
}
