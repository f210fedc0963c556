package com.fenvetro.media;

import java.io.IOException;

/**
 * A stream that a player plays: it creates the loaders that fetch its packets.
 */
public interface MediaStream {
    /**
     * Creates a loader that starts fetching the stream's packets at the position.
     */
    MediaLoader createLoader(long position) throws IOException;

    /**
     * The stream's length in milliseconds, or -1 when the stream is live and its length unknown.
     */
    long getLength();

    void close();

    /**
     * How the stream is to be played.
     */
    StreamPlaybackParameters getParameters();
}
