package com.fenvetro.media.voice;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mixes the samples of several sources into one: each read adds up what every source gives for
 * the same span and clips the sum to 16 bits.
 */
public class VoiceMixer implements VoiceDataSource {
    private final List<VoiceDataSource> sources = new CopyOnWriteArrayList<VoiceDataSource>();
    private int[] sourceSamples = new int[0];

    public void addSource(VoiceDataSource source) {
        sources.add(source);
    }

    public void removeSource(VoiceDataSource source) {
        sources.remove(source);
    }

    /**
     * Returns the most samples with sound that any source gave.
     */
    public synchronized int readSamples(int[] samples, int off, int len) throws IOException {
        if (sourceSamples.length < len) {
            sourceSamples = new int[len];
        }
        for (int i = off; i < off + len; i++) {
            samples[i] = 0;
        }
        int read = 0;
        for (VoiceDataSource source : sources) {
            for (int i = 0; i < len; i++) {
                sourceSamples[i] = 0;
            }
            read = Math.max(read, source.readSamples(sourceSamples, 0, len));
            for (int i = 0; i < len; i++) {
                samples[off + i] += sourceSamples[i];
            }
        }
        for (int i = off; i < off + len; i++) {
            samples[i] = VoiceUtil.clip(samples[i]);
        }
        return read;
    }
}
