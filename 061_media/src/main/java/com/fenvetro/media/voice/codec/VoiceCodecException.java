package com.fenvetro.media.voice.codec;

/**
 * Thrown when voice cannot be encoded or decoded.
 */
public class VoiceCodecException extends Exception {
    private static final long serialVersionUID = 1L;

    public VoiceCodecException(String message) {
        super(message);
    }
}
