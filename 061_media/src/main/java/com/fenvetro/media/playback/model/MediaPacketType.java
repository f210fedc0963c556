package com.fenvetro.media.playback.model;

/**
 * The kinds of packets a media stream carries.
 */
public enum MediaPacketType {
    VIDEO,
    AUDIO,
    CLOSED_CAPTIONS,
    /**
     * Notices about the stream, as {@link com.fenvetro.media.data.DataPacket}s.
     */
    DATA
}
