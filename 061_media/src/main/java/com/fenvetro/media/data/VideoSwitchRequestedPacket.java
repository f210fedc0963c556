package com.fenvetro.media.data;

/**
 * Asks viewers to switch to the video stream of a user.
 */
public class VideoSwitchRequestedPacket extends DataPacket {
    private final int streamId;

    /**
     * @param streamId id of the stream to switch to, the id of the user who shows it
     */
    public VideoSwitchRequestedPacket(int streamId) {
        this.streamId = streamId;
    }

    public int getStreamId() {
        return streamId;
    }
}
