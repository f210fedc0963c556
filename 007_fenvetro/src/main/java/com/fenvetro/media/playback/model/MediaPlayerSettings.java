package com.fenvetro.media.playback.model;

/**
 * The settings a player opens with: muting, volume and whether it follows the video stream that
 * the stream asks to switch to.
 */
public class MediaPlayerSettings {
    private boolean muted;
    private double volume = 1;
    private boolean autoSwitchStream = true;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * The volume, from 0 to 1.
     */
    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public boolean isAutoSwitchStream() {
        return autoSwitchStream;
    }

    public void setAutoSwitchStream(boolean autoSwitchStream) {
        this.autoSwitchStream = autoSwitchStream;
    }

    public MediaPlayerSettings copySettings() {
        MediaPlayerSettings copy = new MediaPlayerSettings();
        copy.muted = muted;
        copy.volume = volume;
        copy.autoSwitchStream = autoSwitchStream;
        return copy;
    }
}
