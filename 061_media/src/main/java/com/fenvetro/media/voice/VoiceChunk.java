package com.fenvetro.media.voice;

import java.io.Serializable;

/**
 * A piece of recorded voice of a chat.
 */
public class VoiceChunk implements Serializable {
    private static final long serialVersionUID = 1L;
}
