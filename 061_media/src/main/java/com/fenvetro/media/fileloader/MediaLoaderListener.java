package com.fenvetro.media.fileloader;

import com.fenvetro.media.playback.model.MediaPacketType;

/**
 * Told, on the event thread, how a loader gets on.
 */
public interface MediaLoaderListener {
    void loadingStarted(AbstractMediaLoader loader);

    void loadingCompleted(AbstractMediaLoader loader);

    /**
     * A packet of the kind was loaded at the stream position.
     */
    void dataLoaded(MediaPacketType mediaPacketType, long position);
}
