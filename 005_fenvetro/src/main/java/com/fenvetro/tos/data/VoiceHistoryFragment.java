package com.fenvetro.tos.data;

import com.fenvetro.media.voice.VoiceChunk;

import java.io.Serializable;
import java.util.List;

/**
 * A piece of a chat's recorded voice, as asked by time and starting id.
 */
public class VoiceHistoryFragment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long startTime;
    private long endTime;
    private List<VoiceChunk> chunks;

    /**
     * Start of the time span the fragment covers, in milliseconds.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * End of the time span the fragment covers, in milliseconds.
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * The recorded chunks of the span, in time order.
     */
    public List<VoiceChunk> getChunks() {
        return chunks;
    }
}
