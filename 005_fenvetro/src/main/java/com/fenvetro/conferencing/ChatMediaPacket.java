package com.fenvetro.conferencing;

import com.fenvetro.media.playback.model.MediaPacketType;

import java.io.Serializable;

/**
 * One recorded packet of a seminar's media: voice, screen or captions.
 */
public class ChatMediaPacket implements Serializable {
    private static final long serialVersionUID = 1L;

    private MediaPacketType type;
    private long time;
    private int duration;
    private int userId;
    private byte[] data;

    public ChatMediaPacket(MediaPacketType type, long time, int duration, int userId, byte[] data) {
        this.type = type;
        this.time = time;
        this.duration = duration;
        this.userId = userId;
        this.data = data;
    }

    public MediaPacketType getType() {
        return type;
    }

    /**
     * When the packet was recorded, in milliseconds.
     */
    public long getTime() {
        return time;
    }

    /**
     * How long the packet plays, in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The user whose screen or voice the packet holds.
     */
    public int getUserId() {
        return userId;
    }

    public byte[] getData() {
        return data;
    }
}
