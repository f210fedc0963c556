package com.fenvetro.media.voice;

import java.io.IOException;

/**
 * Something that captured voice samples are written to.
 */
public interface VoiceDataTarget {
    /**
     * Takes {@code samples[off, off + len)} and returns how many of them were taken.
     */
    int writeSamples(int[] samples, int off, int len) throws IOException;
}
