package com.fenvetro.media.data;

/**
 * Handles the data packets of a stream as playback reaches them.
 */
public interface DataPacketsProcessor {
    /**
     * @param packet the packet
     * @param preload whether the packet lies before the position playback started or jumped to,
     *     and is handled only to know the stream's state there
     */
    void processPacket(DataPacket packet, boolean preload);
}
