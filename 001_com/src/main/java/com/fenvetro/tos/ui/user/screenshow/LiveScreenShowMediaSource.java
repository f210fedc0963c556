/*
 * Hands out live screen-show streams for one chat context. Each createStream builds a new stream
 * and passes it the listener held at that moment, so setListener must be called first for the
 * stream and its loaders to receive it.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.media.MediaSource;
import com.fenvetro.media.MediaStream;
import com.fenvetro.media.ScreenShowLoadingListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.IOException;

public class LiveScreenShowMediaSource implements MediaSource {
    private final ContextDescriptor cd;
    private final int chatId;
    private ScreenShowLoadingListener listener;

    public LiveScreenShowMediaSource(ContextDescriptor cd, int chatId) {
        this.cd = cd;
        this.chatId = chatId;
    }

    @Override
    public void setListener(ScreenShowLoadingListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaStream createStream() throws IOException {
        LiveScreenShowMediaStream stream = new LiveScreenShowMediaStream(cd, chatId);
        stream.setListener(listener);
        return stream;
    }
}
