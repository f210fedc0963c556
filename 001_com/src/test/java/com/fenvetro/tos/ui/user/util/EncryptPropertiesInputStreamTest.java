/*
 * Checks that a file read through the stream, with an empty list and "\n" passed, comes back byte
 * for byte with the separator added after its last line, even when the line holds a non-ASCII
 * character.
 */
package com.fenvetro.tos.ui.user.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class EncryptPropertiesInputStreamTest {
    @Test
    void aLineWithNonAsciiTextIsReadAsItsBytes(@TempDir File dir) throws Exception {
        File file = new File(dir, "user.properties");
        String line = "currency=\u20ac";
        // The file and the expected bytes both use the platform's default charset, so the
        // comparison holds whatever that charset is.
        Files.write(file.toPath(), line.getBytes());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new EncryptPropertiesInputStream(file, Collections.emptyList(), "\n")) {
            for (int b; (b = in.read()) != -1; )
                out.write(b);
        }

        assertArrayEquals((line + "\n").getBytes(), out.toByteArray());
    }
}
