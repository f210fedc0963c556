/*
 * Runs a carousel of AdSlide components on top of AnimationPanel. With two or more slides it keeps
 * the inherited timer going; with one or none it halts the timer and hides the buttons. Once
 * stop() has been called, the stopped flag keeps checkTimer from starting the timer again.
 */
package com.fenvetro.tos.ui.user.login.controls;

import com.fenvetro.tos.ui.user.homescreentab.animation.state.AnimationPanel;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A carousel that rotates ads with a fixed time delay.
 */
@NonNls
public class AdRotator extends AnimationPanel<AdSlide> {

    private static final int ANIMATION_DELAY = 5000;

    /**
     * Set only by stop() and never cleared, so after stop() this rotator stays halted for the rest
     * of its life.
     */
    private boolean stopped;

    public AdRotator(@NotNull List<AdSlide> adSlides) {
        super(adSlides, ANIMATION_DELAY);
    }

    @Override
    protected void start() {
        // A single slide, or none, has nothing to rotate to, so rotation is switched off instead
        // of started.
        if (count() > 1) {
            checkTimer();
        } else {
            stop();
            hideButtons();
        }
    }

    @Override
    protected void checkTimer() {
        // The timer is restarted only when it is idle, so repeated calls don't reset a countdown
        // that is already running.
        if (!stopped && !timer.isRunning()) {
            timer.restart();
        }
    }

    @Override
    protected void onIndexChanged() {
    }

    public void stop() {
        stopped = true;
        timer.stop();
    }

}
