package com.fenvetro.media.voice;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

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
     * Whether the speech of the chunk is to be turned into closed captions.
     */
    private boolean captioned;

    private VoiceChunk() {
    }

    /**
     * @param time the time the chunk starts at
     * @param data the voice encoded in the format
     * @param duration how long the chunk plays, in milliseconds
     */
    public VoiceChunk(long time, int userId, int chatId, VoiceFormat format, byte[] data, int duration) {
        this.time = time;
        this.userId = userId;
        this.chatId = chatId;
        this.format = format;
        this.data = data;
        this.duration = duration;
    }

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

    /**
     * Reads a chunk in the form it travels on a voice topic: compact time, user id, chat id, the
     * format's name as a UTF string, compact duration, and the voice as a byte array.
     *
     * @throws IllegalArgumentException when the bytes hold no such chunk
     */
    public static VoiceChunk fromByteArray(byte[] bytes) {
        try {
            ByteArrayInput in = new ByteArrayInput(bytes);
            VoiceChunk chunk = new VoiceChunk();
            chunk.time = IOUtil.readCompactLong(in);
            chunk.userId = IOUtil.readCompactInt(in);
            chunk.chatId = IOUtil.readCompactInt(in);
            chunk.format = VoiceFormat.valueOf(IOUtil.readUTFString(in));
            chunk.duration = IOUtil.readCompactInt(in);
            chunk.data = IOUtil.readByteArray(in);
            return chunk;
        } catch (IOException | NullPointerException e) {
            throw new IllegalArgumentException("Not a voice chunk", e);
        }
    }

    /**
     * The time the chunk ends at.
     */
    public long getEndTime() {
        return time + duration;
    }

    /**
     * A copy of the chunk whose speech is to be turned into closed captions.
     */
    public static VoiceChunk toCaptioned(VoiceChunk chunk) {
        VoiceChunk copy = copyOf(chunk, chunk.data, chunk.duration);
        copy.captioned = true;
        return copy;
    }

    private static VoiceChunk copyOf(VoiceChunk chunk, byte[] data, int duration) {
        VoiceChunk copy = new VoiceChunk();
        copy.time = chunk.time;
        copy.userId = chunk.userId;
        copy.chatId = chunk.chatId;
        copy.format = chunk.format;
        copy.captioned = chunk.captioned;
        copy.data = data;
        copy.duration = duration;
        return copy;
    }

    /**
     * The chunk in the form {@link #fromByteArray} reads.
     */
    public byte[] toByteArray() {
        ByteArrayOutput out = new ByteArrayOutput();
        try {
            IOUtil.writeCompactLong(out, time);
            IOUtil.writeCompactInt(out, userId);
            IOUtil.writeCompactInt(out, chatId);
            IOUtil.writeUTFString(out, format.name());
            IOUtil.writeCompactInt(out, duration);
            IOUtil.writeByteArray(out, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "VoiceChunk[" + time + " u#" + userId + " c#" + chatId + " " + format + " " + duration + " ms]";
    }

    /**
     * Joins chunks that follow each other into fewer, longer ones before they are sent.
     */
    public static class Aggregator {
        /**
         * Returns the chunks in their order, where each run of chunks of one user, chat, format
         * and captioning, every one starting where the one before ends, is joined into one chunk.
         */
        public List<VoiceChunk> aggregateVoice(List<VoiceChunk> chunks) {
            List<VoiceChunk> result = new ArrayList<VoiceChunk>();
            VoiceChunk last = null;
            for (VoiceChunk chunk : chunks) {
                if (last != null && last.userId == chunk.userId && last.chatId == chunk.chatId &&
                    last.format == chunk.format && last.captioned == chunk.captioned && last.getEndTime() == chunk.time)
                {
                    byte[] data = new byte[last.data.length + chunk.data.length];
                    System.arraycopy(last.data, 0, data, 0, last.data.length);
                    System.arraycopy(chunk.data, 0, data, last.data.length, chunk.data.length);
                    last = copyOf(last, data, last.duration + chunk.duration);
                    result.set(result.size() - 1, last);
                } else {
                    result.add(chunk);
                    last = chunk;
                }
            }
            return result;
        }
    }
}
