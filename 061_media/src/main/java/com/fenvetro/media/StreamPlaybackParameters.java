package com.fenvetro.media;

/**
 * How a player plays a stream.
 */
public class StreamPlaybackParameters {
    private final boolean syncAsDataArrives;
    private final boolean live;
    private final long preloadDuration;
    private final long maxDelay;

    private StreamPlaybackParameters(boolean syncAsDataArrives, boolean live, long preloadDuration, long maxDelay) {
        this.syncAsDataArrives = syncAsDataArrives;
        this.live = live;
        this.preloadDuration = preloadDuration;
        this.maxDelay = maxDelay;
    }

    /**
     * Packets are played by their positions, with the player's clock.
     *
     * @param live whether the stream grows while it plays; playback then starts at its newest
     *     packets
     * @param preloadDuration how far before the position playback starts or jumps to the packets
     *     are read, to know the stream's state there
     */
    public static StreamPlaybackParameters createTimedSyncParameters(boolean live, long preloadDuration) {
        return new StreamPlaybackParameters(false, live, preloadDuration, Long.MAX_VALUE);
    }

    /**
     * Like {@link #createTimedSyncParameters(boolean, long)}; in addition, playback that falls
     * more than {@code maxDelay} milliseconds behind the newest packet jumps to it.
     */
    public static StreamPlaybackParameters createTimedSyncParameters(boolean live, long preloadDuration, long maxDelay) {
        return new StreamPlaybackParameters(false, live, preloadDuration, maxDelay);
    }

    /**
     * Every packet is played as soon as it is loaded.
     */
    public static StreamPlaybackParameters createSyncAsDataArrivesParameters() {
        return new StreamPlaybackParameters(true, true, 0, 0);
    }

    public boolean isSyncAsDataArrives() {
        return syncAsDataArrives;
    }

    public boolean isLive() {
        return live;
    }

    public long getPreloadDuration() {
        return preloadDuration;
    }

    public long getMaxDelay() {
        return maxDelay;
    }
}
