package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import org.jetbrains.annotations.NonNls;

/**
 * OutputStream that sends lines written to it via Logging object.
 */
public class LogOutputStream extends OutputStream {

    // ==================== private instance fields ====================

    private final Logging log;
    /**
     * Capacity is 100000 bytes; a longer line is logged in several pieces.
     */
    private final byte[] buffer = new byte[100000]; // current bytes in buffer
    private final Level logLevel;
    private int count = 0;

    // ==================== public instance methods ====================

    public LogOutputStream(Level logLevel, @NonNls String category) {
        this.logLevel = logLevel;
        this.log = Logging.getLogging(category);
    }

    /**
     * Sends current contents of buffer to log and clears the buffer.
     * Does nothing if nothing was written since the last flush.
     */
    @Override
    public void flush() {
        // Leading and trailing CR/LF are trimmed, so "\r\n" endings leave no stray '\r'. Content
        // that is only line breaks is not logged.
        int i = 0; // index of string start
        while (i < count && (buffer[i] == '\n' || buffer[i] == '\r'))
            i++;
        int j = count; // index after the last char of string
        while (j > 0 && (buffer[j - 1] == '\n' || buffer[j - 1] == '\r'))
            j--;
        // log not empty
        if (i < j) {
            try {
                String message = new String(buffer, i, j - i, "UTF-8");
                // SEVERE maps to error, FINE to debug and WARNING to warn; every other level, such
                // as CONFIG or FINER, logs as info.
                if (logLevel == Level.SEVERE) {
                    log.error(message, null);
                }
                else if (logLevel == Level.FINE) {
                    log.debug(message);
                }
                else if (logLevel == Level.WARNING) {
                    log.warn(message);
                } else {
                    log.info(message);
                }
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage(), e);
            }
        }
        // The buffer is reset even when nothing was logged.
        count = 0;
    }

    @Override
    public void close() {
        flush();
    }

    @Override
    public void write(int b) {
        // A full buffer is logged before the new byte is stored, so it never overflows.
        if (count >= buffer.length) {
            flush(); // first, flush if buffer is full
        }
        // The '\n' itself is not stored; it only ends the message.
        if ('\n' == b) {
            flush(); // then, flush logical line
        } else {
            buffer[count++] = (byte)b;
        }
    }
}
