package com.fenvetro.media;

import java.io.IOException;

/**
 * What a player opens: it creates the stream to play.
 */
public interface MediaSource {
    MediaStream createStream() throws IOException;

    /**
     * Sets who is told how the loading of the source's screen show streams gets on; a source
     * without such streams ignores it.
     */
    default void setListener(ScreenShowLoadingListener listener) {
    }
}
