package com.fenvetro.media.voice;

/**
 * The encoding of the recorded voice of a {@link VoiceChunk}.
 */
public enum VoiceFormat {
}
