package com.fenvetro.media.voice;

/**
 * The encoding of the recorded voice of a {@link VoiceChunk}.
 */
public enum VoiceFormat {
    /**
     * Speex, quality 5, wide band at 16 kHz.
     */
    SPEEX_Q5_WB_16K,
    /**
     * Vorbis, quality 1, at 48 kHz.
     */
    VORBIS_Q1_48K;

    /**
     * The rate of the samples the format encodes, in samples a second.
     */
    public int getSampleRate() {
        switch (this) {
            case SPEEX_Q5_WB_16K:
                return 16000;
            case VORBIS_Q1_48K:
                return 48000;
            default:
                throw new IllegalStateException("No sample rate for " + this);
        }
    }
}
