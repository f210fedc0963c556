package com.fenvetro.media.voice.codec;

/**
 * Turns encoded voice back into samples, one piece at a time: each {@link #decode} call is
 * followed by reading the samples it gave.
 */
public interface VoiceDecoder {
    /**
     * Decodes {@code data[off, off + len)}.
     */
    void decode(byte[] data, int off, int len) throws VoiceCodecException;

    /**
     * How many samples the last {@link #decode} gave.
     */
    int getDecodedSamplesNumber();

    /**
     * Copies the samples the last {@link #decode} gave into {@code samples} from {@code off}.
     */
    void getDecodedSamples(int[] samples, int off);
}
