package com.fenvetro.media.playback.model;

/**
 * Told, on the event thread, when the volume or muting of a player changes.
 */
public interface AudioListener {
    void audioModelUpdated();
}
