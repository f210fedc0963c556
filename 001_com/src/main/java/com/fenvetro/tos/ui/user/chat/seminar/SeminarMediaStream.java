/*
 * Describes one seminar as a playable stream. Its length is the seminar's end time minus its start
 * time. Each createLoader call starts a new SeminarMediaLoader at the requested position with the
 * loading listener attached.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.media.MediaLoader;
import com.fenvetro.media.MediaStream;
import com.fenvetro.media.SeminarLoadingListener;
import com.fenvetro.media.StreamPlaybackParameters;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.IOException;

/**
 * <p>Stream for playback of seminars.</p>
 *
 */
public class SeminarMediaStream implements MediaStream {
    /**
     * One parameter object shared by all streams of this class.
     */
    private static final StreamPlaybackParameters PLAYBACK_PARAMETERS = StreamPlaybackParameters.createTimedSyncParameters(false, 20000);

    private final ContextDescriptor cd;
    private final Seminar seminar;
    private final SeminarLoadingListener listener;

    public SeminarMediaStream(ContextDescriptor cd, Seminar seminar, SeminarLoadingListener listener) {
        this.cd = cd;
        this.seminar = seminar;
        this.listener = listener;
    }

    public MediaLoader createLoader(long position) throws IOException {
        SeminarMediaLoader loader = new SeminarMediaLoader(cd, seminar, position);
        // The listener is set before start so it is in place when loading begins.
        loader.setLoaderListener(listener);
        loader.start();
        return loader;
    }

    public long getLength() {
        return seminar.getEndTime() - seminar.getStartTime();
    }

    @Override
    public void close() {}

    @Override
    public StreamPlaybackParameters getParameters() {
        return PLAYBACK_PARAMETERS;
    }
}
