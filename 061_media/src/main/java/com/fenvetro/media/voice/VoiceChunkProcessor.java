package com.fenvetro.media.voice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the chunks of a chat: each speaker gets a channel of their own, and reading mixes the
 * channels.
 */
public class VoiceChunkProcessor implements VoiceDataSource {
    private final int sampleRate;
    private final Map<Integer, VoiceChannel> channels = new LinkedHashMap<Integer, VoiceChannel>();
    private final VoiceMixer mixer = new VoiceMixer();
    private VoiceChannelFactory channelFactory = VoiceChannelFactory.DEFAULT;
    private boolean open;

    /**
     * @param sampleRate the rate the processor plays at
     */
    public VoiceChunkProcessor(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Starts taking chunks.
     */
    public synchronized void open() {
        open = true;
    }

    /**
     * Stops taking chunks and drops the channels.
     */
    public synchronized void close() {
        open = false;
        reset();
    }

    /**
     * Sets what creates the channels of speakers from now on.
     */
    public synchronized void setVoiceChannelFactory(VoiceChannelFactory channelFactory) {
        this.channelFactory = channelFactory;
    }

    /**
     * Hands the chunk to its speaker's channel; a chunk that comes while the processor is closed
     * is dropped.
     */
    public synchronized void process(VoiceChunk chunk) {
        if (!open) {
            return;
        }
        VoiceChannel channel = channels.get(chunk.getUserId());
        if (channel == null || channel.getFormat() != chunk.getFormat()) {
            if (channel != null) {
                mixer.removeSource(channel);
            }
            channel = channelFactory.createVoiceChannel(chunk.getFormat(), sampleRate);
            channels.put(chunk.getUserId(), channel);
            mixer.addSource(channel);
        }
        channel.process(chunk);
    }

    public int readSamples(int[] samples, int off, int len) throws IOException {
        return mixer.readSamples(samples, off, len);
    }

    /**
     * Drops the sound the channels hold.
     */
    public synchronized void flush() {
        for (VoiceChannel channel : channels.values()) {
            channel.flush();
        }
    }

    /**
     * Drops the channels, so that the next chunks get new ones.
     */
    public synchronized void reset() {
        for (VoiceChannel channel : channels.values()) {
            mixer.removeSource(channel);
        }
        channels.clear();
    }

    /**
     * The users whose voice is being played.
     */
    public synchronized List<Integer> getSpeakingUserIds() {
        List<Integer> userIds = new ArrayList<Integer>();
        for (Map.Entry<Integer, VoiceChannel> entry : channels.entrySet()) {
            if (entry.getValue().isSpeaking()) {
                userIds.add(entry.getKey());
            }
        }
        return userIds;
    }

    @Override
    public synchronized String toString() {
        return "VoiceChunkProcessor[" + sampleRate + " Hz, " + (open ? "open" : "closed") + ", speaking " + getSpeakingUserIds() + "]";
    }
}
