package com.fenvetro.media.voice.codec;

import com.fenvetro.media.voice.VoiceFormat;

/**
 * Gives the codec of each voice format.
 */
public class VoiceCodecFactory {
    private VoiceCodecFactory() {
    }

    /**
     * Returns a decoder for the format.
     *
     * @throws VoiceCodecException when no decoder for the format is in the program: the Speex and
     *     Vorbis codecs the formats name are not part of this build
     */
    public static VoiceDecoder createDecoder(VoiceFormat format) throws VoiceCodecException {
        throw new VoiceCodecException("No decoder for " + format + " is available");
    }

    /**
     * Returns an encoder for the format.
     *
     * @throws VoiceCodecException when no encoder for the format is in the program, which is the
     *     case for the same reason as for the decoders
     */
    public static VoiceEncoder createEncoder(VoiceFormat format) throws VoiceCodecException {
        throw new VoiceCodecException("No encoder for " + format + " is available");
    }
}
