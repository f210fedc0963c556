/*
 * Checks that UnicodeUtil puts a byte order mark ahead of converted text and chooses the encoding
 * from that mark when reading bytes back.
 */
package com.fenvetro.tos.util.unicode;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class UnicodeUtilTest {

    @Test
    void convertedTextStartsWithItsByteOrderMarkAndReadsBack() throws IOException {
        // The euro sign is three bytes in UTF-8 and two in UTF-16LE.
        byte[] utf16 = UnicodeUtil.convert("Kurs \u20ac 5".getBytes(StandardCharsets.UTF_8), "UTF-8", "UTF-16LE");

        // The first two bytes must be the mark that getBOM gives for UTF-16LE.
        assertArrayEquals(UnicodeUtil.getBOM("UTF-16LE"), Arrays.copyOf(utf16, 2));
        // Without the mark the default charset, ASCII, would be used and the text lost.
        assertEquals("Kurs \u20ac 5", UnicodeUtil.readUnicodeString(utf16));
    }

    @Test
    void littleEndianUtf32TextIsReadByItsByteOrderMark() throws IOException {
        // The leading U+FEFF becomes the UTF-32LE mark, and the text that is read back must not
        // include it.
        byte[] utf32 = "\ufeffKurs 5".getBytes(Charset.forName("UTF-32LE"));

        assertEquals("Kurs 5", UnicodeUtil.readUnicodeString(utf32));
    }
}
