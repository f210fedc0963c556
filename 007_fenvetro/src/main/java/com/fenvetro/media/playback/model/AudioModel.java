/*
 * Holds a player's muted flag and volume. Every setter schedules a notification of all listeners
 * on the event thread; MediaPlayerModel listens and passes the values on to its speaker.
 */
package com.fenvetro.media.playback.model;

import com.fenvetro.tos.threads.Threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The volume and muting of a player.
 */
public class AudioModel {
    /**
     * Copy-on-write, so the event-thread loop can iterate while listeners are added from other
     * threads.
     */
    private final List<AudioListener> listeners = new CopyOnWriteArrayList<AudioListener>();
    /**
     * Volatile, because setters and getters may run on different threads, such as a caller and the
     * event thread.
     */
    private volatile boolean muted;
    private volatile double volume;

    AudioModel(boolean muted, double volume) {
        this.muted = muted;
        this.volume = volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // Fires on every call, even when the value does not change.
        fireUpdated();
    }

    /**
     * The volume, from 0 to 1.
     */
    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        fireUpdated();
    }

    public void addListener(AudioListener listener) {
        listeners.add(listener);
    }

    private void fireUpdated() {
        // Each set queues its own task, and listeners read the values only when it runs, so two
        // quick sets may both report the later value.
        Threads.invokeLater(() -> {
            for (AudioListener listener : listeners) {
                listener.audioModelUpdated();
            }
        });
    }
}
