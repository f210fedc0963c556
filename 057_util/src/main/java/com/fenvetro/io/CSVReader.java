package com.fenvetro.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads records of comma-separated values. A value in double quotes may hold commas, line breaks,
 * which it keeps as they are, and doubled quotes, which stand for one quote. Records end at "\n",
 * "\r\n" or "\r".
 */
public class CSVReader implements Closeable {
    private static final char SEPARATOR = ',';
    private static final char QUOTE = '"';

    private final Reader reader;
    private int lineNumber;
    /** A character read ahead and not used yet, or -2 when there is none. */
    private int pending = -2;

    public CSVReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads the next record.
     *
     * @return the values of the record, at least one; null at the end of the input
     */
    public String[] readRecord() throws IOException {
        int c = read();
        if (c < 0)
            return null;
        lineNumber++;
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        while (true) {
            if (quoted) {
                if (c < 0)
                    throw new IOException("Unterminated quoted value in record ending at line " + lineNumber);
                if (c == QUOTE) {
                    c = read();
                    if (c != QUOTE) {
                        quoted = false;
                        continue;
                    }
                } else if (c == '\n') {
                    lineNumber++;
                }
                value.append((char) c);
            } else if (c < 0 || c == '\n' || c == '\r') {
                if (c == '\r')
                    skipNewLine();
                values.add(value.toString());
                return values.toArray(new String[0]);
            } else if (c == SEPARATOR) {
                values.add(value.toString());
                value.setLength(0);
            } else if (c == QUOTE) {
                quoted = true;
            } else {
                value.append((char) c);
            }
            c = read();
        }
    }

    /**
     * Returns the number of the line the last record read ends on, counting from 1.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    private int read() throws IOException {
        if (pending != -2) {
            int c = pending;
            pending = -2;
            return c;
        }
        return reader.read();
    }

    /**
     * After a "\r", skips the "\n" of a "\r\n" line break.
     */
    private void skipNewLine() throws IOException {
        int c = read();
        if (c != '\n')
            pending = c;
    }
}
