/*
 * Steps an integer phase between a minimum and a maximum, one step per Swing Timer tick, and
 * reports each new phase to the callback. Calling go reverses or starts the run from the current
 * phase instead of restarting at one end. The timer stops itself once the phase reaches the end
 * for the current direction.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import javax.swing.Timer;

public class BidirectionalAnimation {

    public enum Direction { FORWARD, BACKWARD }

    public interface Callback {

        void phaseChanged(int phase);
    }

    private final Callback callback;
    private final int minPhase;
    private final int maxPhase;
    private final long forwardDuration;
    private final long backwardDuration;

    private Direction direction;
    private Timer timer;
    private int phase;

    public BidirectionalAnimation(int minPhase, int maxPhase, long forwardDuration, long backwardDuration, Callback callback) {
        this.callback = callback;
        this.minPhase = minPhase;
        this.maxPhase = maxPhase;
        this.forwardDuration = forwardDuration;
        this.backwardDuration = backwardDuration;

        phase = minPhase;
    }

    public void goForward() {
        go(Direction.FORWARD);
    }

    public void goBackward() {
        go(Direction.BACKWARD);
    }

    /**
     * A repeated request for the direction already running is ignored. Otherwise the old timer is
     * stopped first, so two timers never step the phase at once, and no timer starts if the phase
     * is already at the target end.
     */
    public void go(Direction direction) {
        if (this.direction == direction)
            return; //already going to that direction
        this.direction = direction;

        stop();
        if (!reachedDestination()) {
            timer = new Timer(calcTimerDelay(), e -> timerActionPerformed());
            timer.start();
        }
    }

    private void stop() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    private boolean reachedDestination() {
        switch (direction) {
            case FORWARD:
                return phase == maxPhase;
            case BACKWARD:
                return phase == minPhase;
            default:
                throw new IllegalStateException();
        }
    }

    private int calcTimerDelay() {
        long duration = (direction == Direction.FORWARD) ? forwardDuration : backwardDuration;
        // Spreads the chosen duration over the number of phases. For phases 0 to 9 and 300 ms, the
        // delay is round(300 / 10) = 30 ms between ticks.
        return (int) Math.round(1.0 * duration / (maxPhase - minPhase + 1));
    }

    private void timerActionPerformed() {
        if (direction == Direction.FORWARD && phase < maxPhase) {
            phase++;
            callback.phaseChanged(phase);
        } else if (direction == Direction.BACKWARD && phase > minPhase) {
            phase--;
            callback.phaseChanged(phase);
        }
        if (reachedDestination())
            stop();
    }
}
