package com.fenvetro.media.voice;

/**
 * Creates the channel that plays the chunks of one speaker.
 */
public interface VoiceChannelFactory {
    /**
     * Channels that play chunks as they arrive.
     */
    VoiceChannelFactory DEFAULT = new VoiceChannelFactory() {
        public VoiceChannel createVoiceChannel(VoiceFormat format, int sampleRate) {
            // 60 ms are gathered before a channel starts to play and at most 2 s are kept.
            return new VoiceChannel(format, sampleRate, 60 * sampleRate / 1000, 2 * sampleRate);
        }
    };

    /**
     * @param format the encoding of the chunks the channel gets
     * @param sampleRate the rate the channel plays at
     */
    VoiceChannel createVoiceChannel(VoiceFormat format, int sampleRate);
}
