/*
 * Shows one child at a time through MonocleLayout and switches children either instantly or
 * through a StateChangeAnimation built from snapshots of the panel before and after the switch.
 * While a transition runs, the animation component itself is the shown child. When it completes,
 * that component is removed, the target is shown and the progress listener is told the animation
 * has ended.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;

public class AnimatedStatePanel extends CustomPanel {
    protected final MonocleLayout layout = new MonocleLayout();
    private AnimationProgressListener progressListener;

    public AnimatedStatePanel() {
        super((LayoutManager) null);
        setLayout(layout);
        setBorder(BorderFactory.createEmptyBorder());
    }

    public boolean isShowing(Component c) {
        return layout.isShowing(c);
    }

    /**
     * Does nothing, not even a repaint, when c is already the shown child.
     */
    public void show(Component c) {
        if (isShowing(c)) {
            return;
        }
        layout.show(c);
        Util.trueRepaint(this);
    }

    /**
     * The new child is shown and validated before the second snapshot so it is laid out at its
     * final bounds. A panel with no area yields no snapshots, and then no animation is made.
     */
    public void show(Component c, AnimationFactory animation) {
        if (isShowing(c)) {
            return;
        }

        BufferedImage fromImage = snapshot();
        layout.show(c);
        validate();
        BufferedImage toImage = snapshot();

        if (fromImage != null && toImage != null) {
            StateChangeAnimation animationStage = animation.create(fromImage, toImage);
            runAnimation(c, animationStage);
        } else {
            show(c);
        }
    }

    /**
     * The completion listener is set before starting. The animation component is added and shown,
     * and the listener is told true, before the clock starts; on completion the order is reversed.
     */
    protected void runAnimation(Component component, StateChangeAnimation animationStage) {
        animationStage.setAnimationCompletedListener(() -> {
            remove(animationStage);
            show(component);
            fireProgress(false);
        });
        add(animationStage);
        layout.show(animationStage);
        Util.trueRepaint(this);
        fireProgress(true);
        animationStage.startAnimation();
    }

    private void fireProgress(boolean inProgress) {
        if (progressListener != null) {
            progressListener.animationProgress(inProgress);
        }
    }

    public void setProgressListener(AnimationProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Paints the whole panel into an ARGB image of its current size, or returns null when width or
     * height is 0.
     */
    protected BufferedImage snapshot() {
        if (getWidth() > 0 && getHeight() > 0) {
            BufferedImage fromImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            paint(fromImage.getGraphics());
            return fromImage;
        }
        return null;
    }
}
