package com.fenvetro.media;

/**
 * A packet of one of several video streams carried in one media stream.
 */
public class MuxedMediaPacket extends MediaPacket {
    private final int streamId;

    /**
     * @param streamId the video stream the packet belongs to, the id of the user who shows it
     */
    public MuxedMediaPacket(long position, long duration, byte[] data, int streamId) {
        super(position, duration, data);
        this.streamId = streamId;
    }

    public int getStreamId() {
        return streamId;
    }
}
