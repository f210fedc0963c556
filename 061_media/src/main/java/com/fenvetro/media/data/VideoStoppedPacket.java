package com.fenvetro.media.data;

/**
 * Tells that the video stream of a user stopped.
 */
public class VideoStoppedPacket extends DataPacket {
    private final int streamId;

    /**
     * @param streamId id of the stopped stream, the id of the user who showed it
     */
    public VideoStoppedPacket(int streamId) {
        this.streamId = streamId;
    }

    public int getStreamId() {
        return streamId;
    }
}
