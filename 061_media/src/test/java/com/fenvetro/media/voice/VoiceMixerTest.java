package com.fenvetro.media.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VoiceMixerTest {

    private static VoiceDataSource source(int... voice) {
        return (samples, off, len) -> {
            System.arraycopy(voice, 0, samples, off, voice.length);
            return voice.length;
        };
    }

    @Test
    void mixesTwoChatsIntoOneClippedSignal() throws Exception {
        VoiceMixer mixer = new VoiceMixer();
        mixer.addSource(source(100, -200, 30000, -30000));
        mixer.addSource(source(50, 50, 10000, -10000));
        int[] samples = {7, 7, 7, 7, 7};

        int read = mixer.readSamples(samples, 1, 4);

        assertEquals(4, read);
        assertArrayEquals(new int[] {7, 150, -150, Short.MAX_VALUE, Short.MIN_VALUE}, samples);
    }
}
