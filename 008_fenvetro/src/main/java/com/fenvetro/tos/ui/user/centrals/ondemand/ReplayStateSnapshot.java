/*
 * Immutable report of one worker pass in ReplayModel: whether data was still prebuffering, the
 * replay position, and the id of the last seek or state request applied.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

class ReplayStateSnapshot {
    private final boolean prebuffering;
    private final long position;
    private final long lastProcessedEventId;

    ReplayStateSnapshot(boolean prebuffering, long position, long lastProcessedEventId) {
        this.prebuffering = prebuffering;
        this.position = position;
        this.lastProcessedEventId = lastProcessedEventId;
    }

    public boolean isPrebuffering() {
        return prebuffering;
    }

    public long getPosition() {
        return position;
    }

    public long getLastProcessedEventId() {
        return lastProcessedEventId;
    }
}
