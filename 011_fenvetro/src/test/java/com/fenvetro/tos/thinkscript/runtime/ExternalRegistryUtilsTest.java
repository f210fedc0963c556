/*
 * Checks that a two-leg spread symbol is not taken as the default symbol. On failure, the message
 * gives the symbol's length.
 */
package com.fenvetro.tos.thinkscript.runtime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class ExternalRegistryUtilsTest {
    @Test
    void symbolOfThePlaceholdersLengthIsNotTheCurrentSymbol() {
        String symbol = "/ESZ26:XCME-/NQZ26:XCME*0.5";
        assertFalse(ExternalRegistryUtils.isDefaultSymbol(symbol), symbol.length() + " characters");
    }
}
