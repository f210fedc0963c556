/*
 * Hands the player a fresh SeminarMediaStream on each createStream call, passing along the
 * context, seminar and loading listener this source was built with.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.media.MediaSource;
import com.fenvetro.media.MediaStream;
import com.fenvetro.media.SeminarLoadingListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.IOException;

/** 
 * <p>Source for playback of seminars.</p>
 *
 */
public class SeminarMediaSource implements MediaSource {
    private final ContextDescriptor cd;
    private final Seminar seminar;
    private final SeminarLoadingListener listener;

    public SeminarMediaSource(ContextDescriptor cd, Seminar seminar, SeminarLoadingListener listener) {
        this.cd = cd;
        this.seminar = seminar;
        this.listener = listener;
    }

    /**
     * Streams created here share nothing beyond these three references.
     */
    public MediaStream createStream() throws IOException {
        return new SeminarMediaStream(cd, seminar, listener);
    }
}
