/*
 * Base for a component that paints a transition between two snapshots; subclasses draw from the
 * time field in paintComponent. startAnimation runs the shared AnimationClock for the length from
 * getAnimationLength, stores each progress value, repaints, and finally calls the completion
 * listener. Image sizes are checked at start, at each step and at completion.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationClock;
import com.fenvetro.tos.ui.seahorselaf.util.animation.AnimationListener;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public abstract class StateChangeAnimation extends JComponent {
    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    protected BufferedImage from;
    protected BufferedImage to;
    /**
     * Latest progress value from the clock, 0 before the first step.
     */
    protected double time;

    /**
     * Must be set before startAnimation to be used; AnimatedStatePanel relies on it to swap in the
     * target child.
     */
    private Runnable animationCompletedListener;

    protected StateChangeAnimation(BufferedImage from, BufferedImage to) {
        this.from = from;
        this.to = to;
    }

    protected long getAnimationLength() {
        return 250L;
    }

    public void startAnimation() {
        checkImageSizes();
        AnimationClock.getInstance().startAnimation(
            getAnimationLength(),
            new AnimationListener() {
                public void progress(double time) {
                    checkImageSizes();
                    StateChangeAnimation.this.time = time;
                    repaint();
                }

                public void completed() {
                    checkImageSizes();
                    if (animationCompletedListener != null) {
                        animationCompletedListener.run();
                    }
                }
            });
    }

    public void setAnimationCompletedListener(Runnable listener) {
        this.animationCompletedListener = listener;
    }

    /**
     * Images smaller than the component are only logged; the animation continues. A null image
     * skips the check.
     */
    private void checkImageSizes() {
        if (from == null || to == null) {
            return;
        }
        if (from.getWidth() >= getWidth()
            && from.getHeight() >= getHeight()
            && to.getWidth() >= getWidth()
            && to.getHeight() >= getHeight())
        {
            return;
        }
        log.error(String.format(
            "Image size is smaller than component size: 'from' image (%d,%d), 'to' image (%d,%d), component (%d,%d)",
            from.getWidth(), from.getHeight(), to.getWidth(), to.getHeight(), getWidth(), getHeight()));
    }
}
