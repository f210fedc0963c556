package com.fenvetro.media;

/**
 * A piece of a media stream: sound, a picture, captions or a notice, placed at a position of the
 * stream.
 */
public class MediaPacket {
    private final long position;
    private final long duration;
    private final byte[] data;

    /**
     * @param position where the packet lies in the stream, in milliseconds from its start
     * @param duration how long the packet lasts, in milliseconds
     * @param data the packet's content
     */
    public MediaPacket(long position, long duration, byte[] data) {
        this.position = position;
        this.duration = duration;
        this.data = data;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public byte[] getData() {
        return data;
    }
}
