package com.fenvetro.media.util;

import com.fenvetro.logging.Logging;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A shared temp stream kept in a temporary file, which is deleted when the stream is closed or the
 * program ends.
 */
public class SharedTempFile extends SharedTempStream {
    private static final Logging log = Logging.getLogging(SharedTempFile.class);

    private final File file;
    private final RandomAccessFile data;
    private long size;

    /**
     * Creates the file in the default temporary folder, named with the prefix and suffix.
     */
    public SharedTempFile(String prefix, String suffix) throws IOException {
        file = File.createTempFile(prefix, suffix);
        file.deleteOnExit();
        data = new RandomAccessFile(file, "rw");
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException {
        data.seek(size);
        data.write(b, off, len);
        size += len;
    }

    public synchronized void read(long position, byte[] b, int off, int len) throws IOException {
        data.seek(position);
        data.readFully(b, off, len);
    }

    public synchronized long size() {
        return size;
    }

    public synchronized void close() {
        try {
            data.close();
        } catch (IOException e) {
            log.warn("Can't close " + file, e);
        }
        if (!file.delete()) {
            log.warn("Can't delete " + file);
        }
    }
}
