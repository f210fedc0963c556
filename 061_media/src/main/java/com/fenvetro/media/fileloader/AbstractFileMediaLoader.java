package com.fenvetro.media.fileloader;

/**
 * A loader that keeps the whole stream it loads in one temp stream.
 */
public abstract class AbstractFileMediaLoader extends AbstractMediaLoader {
    /**
     * @param initialPosition the stream position the player starts at
     * @param preloadDuration how much of the stream before the initial position is loaded too
     */
    protected AbstractFileMediaLoader(long initialPosition, long preloadDuration) {
        super(initialPosition, preloadDuration);
    }
}
