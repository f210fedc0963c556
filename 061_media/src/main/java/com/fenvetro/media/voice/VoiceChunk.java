package com.fenvetro.media.voice;

import java.io.Serializable;

/**
 * A piece of recorded voice of a chat.
 */
public class VoiceChunk implements Serializable {
    private static final long serialVersionUID = 1L;

    private long time;
    private int userId;
    private int chatId;
    private VoiceFormat format;
    private byte[] data;
    private int duration;

    /**
     * The time the chunk starts at.
     */
    public long getTime() {
        return time;
    }

    /**
     * The user who spoke.
     */
    public int getUserId() {
        return userId;
    }

    public int getChatId() {
        return chatId;
    }

    /**
     * The encoding of {@link #getData()}.
     */
    public VoiceFormat getFormat() {
        return format;
    }

    /**
     * The encoded voice.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * How long the chunk plays, in milliseconds.
     */
    public int getDuration() {
        return duration;
    }
}
