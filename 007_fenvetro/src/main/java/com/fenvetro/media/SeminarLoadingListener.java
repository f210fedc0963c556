/*
 * Tells the player when a seminar recording has no video. dataLoaded counts only packets at or
 * after the loader's initial position, and detaches this listener on the first video packet.
 * loadingCompleted shows the message only for a load starting at 0 with no such packet seen.
 */
package com.fenvetro.media;

import com.fenvetro.media.fileloader.AbstractMediaLoader;
import com.fenvetro.media.fileloader.MediaLoaderListener;
import com.fenvetro.media.playback.MediaPlayer;
import com.fenvetro.media.playback.model.MediaPacketType;

public class SeminarLoadingListener implements MediaLoaderListener {
    private final MediaPlayer player;

    private AbstractMediaLoader loader;

    private boolean videoPacketLoaded = false;

    public SeminarLoadingListener(MediaPlayer player) {
        this.player = player;
    }

    public void loadingStarted(AbstractMediaLoader loader) {
        this.loader = loader;
        // Clears any earlier status text for the new load.
        player.setStillText(null);
    }

    public void loadingCompleted(AbstractMediaLoader loader) {
        // A load starting past 0 never shows the message.
        if (loader.getInitialPosition() == 0) {
            if (!videoPacketLoaded) {
                player.setStillText("The seminar doesn't have any video");
            }
        }
    }

    public void dataLoaded(MediaPacketType mediaPacketType, long position) {
        // Packets before the initial position are ignored. This needs loadingStarted to have run
        // first, because loader is dereferenced here.
        if (position >= loader.getInitialPosition()) {
            if (mediaPacketType == MediaPacketType.VIDEO) {
                videoPacketLoaded = true;
                loader.setLoaderListener(null);
            }
        }
    }
}
