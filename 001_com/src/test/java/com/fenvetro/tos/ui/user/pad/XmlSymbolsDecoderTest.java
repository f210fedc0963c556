/*
 * Checks that a numeric reference decodes to its character, while one just past the highest
 * Unicode code point stays as written.
 */
package com.fenvetro.tos.ui.user.pad;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class XmlSymbolsDecoderTest {
    @Test
    void aReferenceBeyondUnicodeStaysAsText() {
        assertEquals("A &#1114112; B", new XmlSymbolsDecoder("&#65; &#1114112; B").decode());
    }
}
