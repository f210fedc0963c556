package com.fenvetro.media;

import com.fenvetro.media.playback.model.MediaPacketType;

import java.io.IOException;

/**
 * Fetches the packets of a stream and keeps them for the player. The packets are numbered in the
 * order they were loaded; a loader that keeps only the newest part of a stream forgets the first
 * numbers.
 */
public interface MediaLoader {
    /**
     * The number of the oldest packet kept.
     */
    int getFirstPacketIndex();

    /**
     * The number the next packet loaded will get.
     */
    int getEndPacketIndex();

    /**
     * The kind of the packet with the number, which must be kept.
     */
    MediaPacketType getPacketType(int index);

    /**
     * The position of the packet with the number, which must be kept.
     */
    long getPacketPosition(int index);

    /**
     * Reads the packet with the number, which must be kept.
     */
    MediaPacket readPacket(int index) throws IOException;

    /**
     * The stream position from which the packets kept cover the stream.
     */
    long getLoadedStart();

    /**
     * The stream position up to which the packets kept cover the stream.
     */
    long getLoadedEnd();

    /**
     * Whether the loader has fetched the stream to its end.
     */
    boolean isCompleted();

    /**
     * Stops loading and drops the packets.
     */
    void close();
}
