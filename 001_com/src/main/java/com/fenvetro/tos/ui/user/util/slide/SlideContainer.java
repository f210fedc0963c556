/*
 * Hosts a main component and a slider on a layered pane and animates the slider between hidden
 * (position 0) and shown (position 1). The shared animation clock steps the position; each step
 * stores it and revalidates, and the subclass's doLayout places both components from it.
 * setExpanded animates after a delay, while setExpandedNow jumps to the end state. expectedState
 * keeps the last request, so a request made during an animation is replayed when it completes.
 */
package com.fenvetro.tos.ui.user.util.slide;

import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationClock;
import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationListener;

import java.awt.Component;

import javax.swing.JLayeredPane;

/**
 * Generic layered container with animation.
 * Bottom layer is 'main' component.
 * User can hide/show top layer component ('slider') over the main component with animation.
 */
public abstract class SlideContainer<M extends Component, S extends Component> extends JLayeredPane {

    protected final M mainComponent;
    protected final S slideComponent;

    /**
     * When true, setExpanded uses the install delay instead of the open or close delay. It is read
     * only while the animation is being scheduled.
     */
    protected boolean install;

    // animation related
    private final SlideContainerTimings timings;
    private State state = State.HIDDEN;
    private State expectedState = State.HIDDEN;
    private double position;
    private long animationId;

    protected SlideContainer(final M mainComponent, final S slideComponent, final SlideContainerTimings timings) {
        this.mainComponent = mainComponent;
        this.slideComponent = slideComponent;
        this.timings = timings;

        // init structure
        add(mainComponent, DEFAULT_LAYER);
        // POPUP_LAYER lies above DEFAULT_LAYER, so the slider paints over the main component.
        add(slideComponent, POPUP_LAYER);

    }

    /**
     * Revalidation stops at this container.
     */
    @Override
    public final boolean isValidateRoot() {
        // Makes revalidate calls from setPosition and from the children stop at this container.
        return true;
    }

    @Override
    public abstract void doLayout();

    public M getMainComponent() {
        return mainComponent;
    }

    public S getSlideComponent() {
        return slideComponent;
    }

    public void setExpanded(final boolean show) {
        expectedState = show ? State.SHOWN : State.HIDDEN;

        // A request that matches the current or target visibility only updates expectedState; for
        // example, a second show during SHOWING starts nothing.
        if (state.isVisible() != show) {

            if (state.isInProgress() && expectedState == State.HIDDEN) {
                // a hide request during animation is applied once the animation completes
                return;
            } else if (state.isInProgress()) {
                // cancel the running animation
                AnimationClock.getInstance().removeAnimation(animationId);
            }

            double to = getExpandedPosition(show);
            // Starting from the current position lets a show issued mid-hide reverse from where
            // the slider is.
            double from = position;

            // Duration scales with distance: going from 0.25 to 1 with an animation time of 400
            // gives round(0.75 * 400) = 300.
            long time = Math.round(Math.abs(from - to) * timings.getAnimationTime());
            state = show ? State.SHOWING : State.HIDING;

            long delay = show ? timings.getOpenDelay() : timings.getCloseDelay();
            delay = install ? timings.getInstallDelay() : delay;

            animationId = AnimationClock.getInstance().startAnimation(delay, time,
                new AnimationListener() {
                    public void progress(final double percent) {
                        setPosition(calculatePosition(from, to, percent));
                    }

                    public void completed() {
                        terminate(show, to);
                        // Replays the last request. If a hide arrived while showing, this starts
                        // the hide; otherwise visibility already matches and nothing happens.
                        setExpanded(expectedState == State.SHOWN);
                    }
                });
        }
    }

    public void setExpandedNow(final boolean expanded) {
        // A running animation is cancelled before the jump; when idle and already at the requested
        // visibility, nothing is done.
        if (state.isInProgress()) {
            AnimationClock.getInstance().removeAnimation(animationId);
        } else if (state.isVisible() == expanded) {
            return;
        }

        terminate(expanded, getExpandedPosition(expanded));
    }

    protected void terminate(final boolean show, final double position) {
        state = show ? State.SHOWN : State.HIDDEN;
        setPosition(position);
    }

    protected void setPosition(final double position) {
        this.position = position;
        revalidate(); // instead of generic repaint
    }

    protected double getPosition() {
        return position;
    }

    protected double calculatePosition(final double from, final double to, final double time) {
        // Linear interpolation: from 0.2 to 1 at time 0.5 gives 0.6.
        return to * time + from * (1d - time);
    }

    protected State getState() {
        return state;
    }

    private static int getExpandedPosition(final boolean show) {
        return show ? 1 : 0;
    }

    /**
     * Visibility here is the target being reached, so SHOWING counts as visible and HIDING does
     * not.
     */
    public enum State {
        SHOWING(true, true),
        HIDING(false, true),
        SHOWN(true, false),
        HIDDEN(false, false);

        private final boolean visible;
        private final boolean inProgress;

        public boolean isVisible() {
            return visible;
        }

        public boolean isInProgress() {
            return inProgress;
        }

        State(final boolean visible, final boolean inProgress) {
            this.visible = visible;
            this.inProgress = inProgress;
        }
    }

    /**
     * @deprecated use {@link #setExpanded(boolean)}
     */
    @Deprecated
    public void autoShowSlider() {
        setExpanded(true);
    }
}
