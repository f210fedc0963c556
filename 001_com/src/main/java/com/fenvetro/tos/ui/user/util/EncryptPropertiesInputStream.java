/*
 * Serves a file as a byte stream one line at a time. nextLine reads and rewrites the next line,
 * appends the end-of-line string and encodes it. read hands out those bytes until they run out,
 * then loads the next line. A null line marks the end, so read returns -1 from then on.
 */
package com.fenvetro.tos.ui.user.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a properties file line by line; in every line that matches one of the given patterns
 * the text captured by the pattern's single group is replaced with its encrypted form.
 */
public class EncryptPropertiesInputStream extends InputStream {
    /**
     * A filter is applied only if it declares exactly one capturing group, and that first group is
     * the part that gets encrypted.
     */
    private static final int EXPECTED_GROUP_COUNT = 1;
    private static final int GROUP_TO_ENCRYPT = 1;

    private final BufferedReader in;
    private final Collection<String> propertiesToEncrypt;
    private final String eol;

    private String line;
    private byte[] bytes;
    private int pos;

    public EncryptPropertiesInputStream(File file, Collection<String> propertiesToEncrypt) throws IOException {
        this(file, propertiesToEncrypt, System.lineSeparator());
    }

    public EncryptPropertiesInputStream(File file, Collection<String> propertiesToEncrypt, String eol) throws IOException {
        this.eol = eol;
        in = new BufferedReader(new FileReader(file));
        this.propertiesToEncrypt = propertiesToEncrypt;
        // Loads the first line eagerly, so an empty file reports end of stream on the first read.
        nextLine();
    }

    @Override
    public int read() throws IOException {
        if (line == null)
            return -1;
        // Masking keeps bytes above 127 in the 0..255 range that InputStream.read must return.
        int result = bytes[pos++] & 0xFF;
        if (pos >= bytes.length)
            nextLine();
        return result;
    }

    @Override
    public void close() throws IOException {
        super.close();
        in.close();
    }

    private void nextLine() throws IOException {
        line = in.readLine();
        if (line != null) {
            try {
                line = encrypt(line);
                line += eol;
                // Encoded with the same default charset FileReader used to decode the file.
                bytes = line.getBytes();
            } catch (EncryptionUtil.EncryptionException e) {
                // Encryption failures surface as IOException to fit the stream's contract.
                throw new IOException(e);
            }
        }
        pos = 0;
    }

    private String encrypt(@NotNull String line) throws EncryptionUtil.EncryptionException {
        // A filter must match the whole line (String.matches), and only the first matching filter
        // is applied. For example, with "pwd=(.*)" the line "pwd=abc" becomes "pwd=" followed by
        // the encrypted "abc".
        for (String filter : propertiesToEncrypt) {
            if (line.matches(filter))
                return replaceWithEncrypted(line, filter);
        }
        return line;
    }

    private static String replaceWithEncrypted(String fullLine, String encryptPart) throws EncryptionUtil.EncryptionException {
        Pattern pattern = Pattern.compile(encryptPart);
        Matcher matcher = pattern.matcher(fullLine);
        if (matcher.find() && matcher.groupCount() == EXPECTED_GROUP_COUNT) {
            // Requires EncryptionUtil.init to have been called, since INSTANCE is null until then;
            // the group text comes back encrypted and Base64-encoded.
            String encryptedText = EncryptionUtil.INSTANCE.encrypt(matcher.group(GROUP_TO_ENCRYPT));
            return new StringBuilder(fullLine).replace(matcher.start(GROUP_TO_ENCRYPT),
                matcher.end(GROUP_TO_ENCRYPT), encryptedText).toString();
        } else {
            return fullLine;
        }
    }
}
