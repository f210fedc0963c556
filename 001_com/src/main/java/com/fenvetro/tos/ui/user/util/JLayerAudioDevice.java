package com.fenvetro.tos.ui.user.util;

import javazoom.jl.player.JavaSoundAudioDevice;

/**
 * JLayer's Java Sound device with a volume: the decoded samples are scaled before they are
 * written to the line.
 */
public class JLayerAudioDevice extends JavaSoundAudioDevice {

    /**
     * 0..100, where 100 plays the samples unchanged and 0 is silence.
     */
    private volatile int volume = 100;

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public int getVolume() {
        return volume;
    }

    @Override
    protected byte[] toByteArray(short[] samples, int offs, int len) {
        int v = volume;
        if (v == 100)
            return super.toByteArray(samples, offs, len);
        short[] scaled = new short[len];
        for (int i = 0; i < len; i++)
            scaled[i] = (short) (samples[offs + i] * v / 100);
        return super.toByteArray(scaled, 0, len);
    }
}
