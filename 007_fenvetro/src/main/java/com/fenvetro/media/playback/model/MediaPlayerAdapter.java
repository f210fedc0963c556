package com.fenvetro.media.playback.model;

import com.fenvetro.media.video.ImageDecoder;
import com.fenvetro.tos.s2t.data.ClosedCaptions;

/**
 * Told, on the event thread, what a player model does; every method does nothing here.
 */
public abstract class MediaPlayerAdapter {
    /**
     * The state, position, play rate or captions switch changed.
     */
    public void notifyUpdate() {
    }

    /**
     * The video streams, their names or whether they have pictures changed.
     */
    public void notifyStreamsUpdate() {
    }

    /**
     * The active video stream has a new picture.
     */
    public void notifyImageUpdate(ImageDecoder imageDecoder) {
    }

    /**
     * The pointer of the active video stream moved, in the stream's picture coordinates.
     */
    public void notifyMouseUpdate(int x, int y, int flags) {
    }

    /**
     * Captions were reached while captions are on.
     */
    public void notifyClosedCaptionsUpdate(ClosedCaptions captions) {
    }
}
