package com.fenvetro.media.data;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A packet of a media stream that carries a notice about the stream rather than its sound or
 * pictures.
 */
public abstract class DataPacket {
    private static final int VIDEO_STREAM_NAME = 1;
    private static final int STREAM_TYPES_CHANGED = 2;
    private static final int VIDEO_STOPPED = 3;
    private static final int VIDEO_SWITCH_REQUESTED = 4;

    /**
     * The packet as the bytes of a data packet of a media stream, which {@link #fromByteArray}
     * reads: a byte that tells the kind of packet, then its fields.
     */
    public byte[] toByteArray() {
        ByteArrayOutput out = new ByteArrayOutput();
        try {
            if (this instanceof VideoStreamNamePacket) {
                out.writeByte(VIDEO_STREAM_NAME);
                IOUtil.writeCompactInt(out, ((VideoStreamNamePacket) this).getStreamId());
                IOUtil.writeUTFString(out, ((VideoStreamNamePacket) this).getName());
            } else if (this instanceof StreamTypesChangedPacket) {
                out.writeByte(STREAM_TYPES_CHANGED);
                IOUtil.writeCompactInt(out, ((StreamTypesChangedPacket) this).getStreamTypes());
            } else if (this instanceof VideoStoppedPacket) {
                out.writeByte(VIDEO_STOPPED);
                IOUtil.writeCompactInt(out, ((VideoStoppedPacket) this).getStreamId());
            } else if (this instanceof VideoSwitchRequestedPacket) {
                out.writeByte(VIDEO_SWITCH_REQUESTED);
                IOUtil.writeCompactInt(out, ((VideoSwitchRequestedPacket) this).getStreamId());
            } else {
                throw new IllegalStateException("Unknown data packet " + getClass().getName());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Reads a packet written by {@link #toByteArray}.
     *
     * @throws IllegalArgumentException when the bytes hold no data packet
     */
    public static DataPacket fromByteArray(byte[] bytes) {
        try {
            ByteArrayInput in = new ByteArrayInput(bytes);
            int kind = in.readByte();
            switch (kind) {
                case VIDEO_STREAM_NAME:
                    return new VideoStreamNamePacket(IOUtil.readCompactInt(in), IOUtil.readUTFString(in));
                case STREAM_TYPES_CHANGED:
                    return new StreamTypesChangedPacket(IOUtil.readCompactInt(in));
                case VIDEO_STOPPED:
                    return new VideoStoppedPacket(IOUtil.readCompactInt(in));
                case VIDEO_SWITCH_REQUESTED:
                    return new VideoSwitchRequestedPacket(IOUtil.readCompactInt(in));
                default:
                    throw new IllegalArgumentException("Unknown data packet kind " + kind);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a data packet", e);
        }
    }
}
