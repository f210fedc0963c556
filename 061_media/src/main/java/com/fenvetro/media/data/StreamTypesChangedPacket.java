package com.fenvetro.media.data;

import com.fenvetro.media.playback.model.MediaPacketType;

import java.util.Collection;

/**
 * Tells which kinds of packets a stream carries from now on.
 */
public class StreamTypesChangedPacket extends DataPacket {
    private final int streamTypes;

    /**
     * @param streamTypes the stream's packet types as {@link #encodeStreamTypes} gives them
     */
    public StreamTypesChangedPacket(int streamTypes) {
        this.streamTypes = streamTypes;
    }

    /**
     * The stream's packet types as {@link #encodeStreamTypes} gives them.
     */
    public int getStreamTypes() {
        return streamTypes;
    }

    /**
     * Encodes packet types as one bit each, at the position of the type's ordinal.
     */
    public static int encodeStreamTypes(Collection<MediaPacketType> types) {
        int encoded = 0;
        for (MediaPacketType type : types) {
            encoded |= 1 << type.ordinal();
        }
        return encoded;
    }
}
