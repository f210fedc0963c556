package com.fenvetro.media.voice;

import java.io.IOException;

/**
 * Something that voice samples are read from, such as a chat, a clip or a mixer.
 */
public interface VoiceDataSource {
    /**
     * Fills {@code samples[off, off + len)} with the next 16-bit samples and returns how many of
     * them carry sound; the rest of the range is silence.
     */
    int readSamples(int[] samples, int off, int len) throws IOException;
}
