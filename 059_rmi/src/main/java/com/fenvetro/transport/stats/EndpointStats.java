package com.fenvetro.transport.stats;

/**
 * The traffic of an endpoint since it was created: the bytes its connections have read and
 * written, frames included.
 */
public class EndpointStats {
    private final long readBytes;
    private final long writtenBytes;

    public EndpointStats(long readBytes, long writtenBytes) {
        this.readBytes = readBytes;
        this.writtenBytes = writtenBytes;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public long getWrittenBytes() {
        return writtenBytes;
    }

    @Override
    public String toString() {
        return "EndpointStats[read=" + readBytes + ", written=" + writtenBytes + "]";
    }
}
