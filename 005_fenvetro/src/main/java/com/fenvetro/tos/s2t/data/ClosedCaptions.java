package com.fenvetro.tos.s2t.data;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * Text recognized from a chat's speech, shown as closed captions.
 */
public class ClosedCaptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private long time;
    private int duration;
    private int userId;
    private int chatId;
    private String text;

    private ClosedCaptions() {
    }

    public ClosedCaptions(long time, int duration, int userId, int chatId, String text) {
        this.time = time;
        this.duration = duration;
        this.userId = userId;
        this.chatId = chatId;
        this.text = text;
    }

    /**
     * The time the captions start at, in milliseconds.
     */
    public long getTime() {
        return time;
    }

    /**
     * How long the captions are shown, in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The user whose speech the captions hold.
     */
    public int getUserId() {
        return userId;
    }

    public int getChatId() {
        return chatId;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads captions in the form they travel on a captions topic: compact time, duration, user id
     * and chat id, then the text as a UTF string.
     *
     * @throws IllegalArgumentException when the bytes hold no captions
     */
    public static ClosedCaptions fromByteArray(byte[] bytes) {
        try {
            ByteArrayInput in = new ByteArrayInput(bytes);
            ClosedCaptions captions = new ClosedCaptions();
            captions.time = IOUtil.readCompactLong(in);
            captions.duration = IOUtil.readCompactInt(in);
            captions.userId = IOUtil.readCompactInt(in);
            captions.chatId = IOUtil.readCompactInt(in);
            captions.text = IOUtil.readUTFString(in);
            return captions;
        } catch (IOException e) {
            throw new IllegalArgumentException("Not closed captions", e);
        }
    }

    /**
     * The captions in the form {@link #fromByteArray} reads.
     */
    public byte[] toByteArray() {
        ByteArrayOutput out = new ByteArrayOutput();
        try {
            IOUtil.writeCompactLong(out, time);
            IOUtil.writeCompactInt(out, duration);
            IOUtil.writeCompactInt(out, userId);
            IOUtil.writeCompactInt(out, chatId);
            IOUtil.writeUTFString(out, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
