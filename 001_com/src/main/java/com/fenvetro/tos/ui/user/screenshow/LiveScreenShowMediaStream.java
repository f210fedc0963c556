/*
 * Supplies a live screen-show stream for one chat. Each createLoader builds a new loader with
 * audio capture on, hands it the listener and starts it, and the requested position is not used.
 * getLength returns -1, close does nothing, and all streams share one set of timed-sync playback
 * parameters.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.media.MediaLoader;
import com.fenvetro.media.MediaStream;
import com.fenvetro.media.ScreenShowLoadingListener;
import com.fenvetro.media.StreamPlaybackParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class LiveScreenShowMediaStream implements MediaStream {

    private static final StreamPlaybackParameters PLAYBACK_PARAMETERS =
        StreamPlaybackParameters.createTimedSyncParameters(true, TimeUnit.SECONDS.toMillis(31),
            TimeUnit.SECONDS.toMillis(31));

    private final ContextDescriptor cd;
    private final int chatId;
    private ScreenShowLoadingListener listener;

    LiveScreenShowMediaStream(ContextDescriptor cd, int chatId) {
        this.cd = cd;
        this.chatId = chatId;
    }

    @Override
    public MediaLoader createLoader(long position) throws IOException {
        // The true argument makes the loader also create a voice agent and take in its audio.
        LiveScreenShowMediaLoader loader = new LiveScreenShowMediaLoader(cd, chatId, true);
        loader.setLoaderListener(listener);
        // Started right away, so the beginning of the stream is queued before the loader is
        // returned.
        loader.start();
        return loader;
    }

    @Override
    public long getLength() {
        return -1;
    }

    @Override
    public void close() {
        // nothing to do
    }

    @Override
    public StreamPlaybackParameters getParameters() {
        return PLAYBACK_PARAMETERS;
    }

    public void setListener(ScreenShowLoadingListener listener) {
        this.listener = listener;
    }
}
