package com.fenvetro.media.data;

/**
 * Names the video stream of a user, as viewers pick it by.
 */
public class VideoStreamNamePacket extends DataPacket {
    private final int streamId;
    private final String name;

    /**
     * @param streamId id of the stream, the id of the user who shows it
     * @param name the stream's name, the user's nickname
     */
    public VideoStreamNamePacket(int streamId, String name) {
        this.streamId = streamId;
        this.name = name;
    }

    public int getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }
}
