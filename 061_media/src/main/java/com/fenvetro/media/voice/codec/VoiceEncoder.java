package com.fenvetro.media.voice.codec;

/**
 * Turns samples into encoded voice, a whole number of frames at a time.
 */
public interface VoiceEncoder {
    /**
     * How many samples one encoded frame takes.
     */
    int getFrameSize();

    /**
     * Encodes {@code samples[off, off + len)}, where len is a multiple of the frame size, and
     * returns the encoded voice.
     */
    byte[] encode(int[] samples, int off, int len) throws VoiceCodecException;
}
