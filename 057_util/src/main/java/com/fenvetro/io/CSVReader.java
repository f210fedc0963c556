package com.fenvetro.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads records of comma-separated values. A value in double quotes may hold commas, line breaks,
 * which it keeps as they are, and doubled quotes, which stand for one quote. Records end at "\n",
 * "\r\n" or "\r". Another separator and quote may be given in place of the comma and the double
 * quote.
 */
public class CSVReader implements Closeable {
    private static final char SEPARATOR = ',';
    private static final char QUOTE = '"';

    private final Reader reader;
    private final char separator;
    private final char quote;
    private int lineNumber;
    /** A character read ahead and not used yet, or -2 when there is none. */
    private int pending = -2;

    public CSVReader(Reader reader) {
        this(reader, SEPARATOR, QUOTE);
    }

    public CSVReader(Reader reader, char separator, char quote) {
        this.reader = reader;
        this.separator = separator;
        this.quote = quote;
    }

    /**
     * Reads the records left.
     */
    public List<String[]> readAll() throws IOException {
        List<String[]> records = new ArrayList<>();
        String[] record;
        while ((record = readRecord()) != null)
            records.add(record);
        return records;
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
                if (c == quote) {
                    c = read();
                    if (c != quote) {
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
            } else if (c == separator) {
                values.add(value.toString());
                value.setLength(0);
            } else if (c == quote) {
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
