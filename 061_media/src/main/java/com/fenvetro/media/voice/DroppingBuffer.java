package com.fenvetro.media.voice;

/**
 * A ring buffer of samples that never makes its writer wait: when it is full, the oldest samples
 * are dropped to make room for new ones.
 */
public class DroppingBuffer {
    private final int[] buffer;
    private final boolean blocking;
    private int start;
    private int size;
    private boolean drained;

    /**
     * @param capacity how many samples the buffer keeps
     * @param blocking whether {@link #read} waits for samples to arrive
     */
    public DroppingBuffer(int capacity, boolean blocking) {
        buffer = new int[capacity];
        this.blocking = blocking;
    }

    /**
     * Appends {@code samples[off, off + len)}, dropping the oldest samples the buffer has no room
     * for, and returns {@code len}.
     */
    public synchronized int write(int[] samples, int off, int len) {
        if (len >= buffer.length) {
            // Only the newest samples fit.
            off += len - buffer.length;
            System.arraycopy(samples, off, buffer, 0, buffer.length);
            start = 0;
            size = buffer.length;
        } else {
            int overflow = size + len - buffer.length;
            if (overflow > 0) {
                start = (start + overflow) % buffer.length;
                size -= overflow;
            }
            int end = (start + size) % buffer.length;
            int first = Math.min(len, buffer.length - end);
            System.arraycopy(samples, off, buffer, end, first);
            System.arraycopy(samples, off + first, buffer, 0, len - first);
            size += len;
        }
        notifyAll();
        return len;
    }

    /**
     * Moves up to {@code len} of the oldest samples into {@code samples} from {@code off} and
     * returns how many were moved. A blocking buffer waits until some sample is there and returns
     * -1 once it is drained and empty; a non-blocking one fills the part it has no samples for with
     * silence.
     */
    public synchronized int read(int[] samples, int off, int len) {
        if (blocking) {
            while (size == 0 && !drained) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            if (size == 0) {
                return -1;
            }
        }
        int read = Math.min(len, size);
        int first = Math.min(read, buffer.length - start);
        System.arraycopy(buffer, start, samples, off, first);
        System.arraycopy(buffer, 0, samples, off + first, read - first);
        start = (start + read) % buffer.length;
        size -= read;
        if (!blocking) {
            for (int i = off + read; i < off + len; i++) {
                samples[i] = 0;
            }
        }
        return read;
    }

    /**
     * How many samples the buffer holds.
     */
    public synchronized int available() {
        return size;
    }

    /**
     * Drops all samples.
     */
    public synchronized void clear() {
        start = 0;
        size = 0;
    }

    /**
     * Marks the end of the samples: a blocking reader gets what is left and then the end.
     */
    public synchronized void drain() {
        drained = true;
        notifyAll();
    }
}
