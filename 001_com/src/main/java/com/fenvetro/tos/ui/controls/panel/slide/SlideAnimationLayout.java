/*
 * Animates showing and hiding of a container's single child by scaling the size the container
 * reports. fadeIn or fadeOut starts a Swing timer. Each tick moves percentage toward 1 or 0 by
 * 1/steps and calls revalidate, so the parent asks again for the preferred and minimum sizes,
 * which shrink the child's size by percentage on the enabled axes. The layout is bound to one
 * container and checks every layout call against it.
 */
package com.fenvetro.tos.ui.controls.panel.slide;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class SlideAnimationLayout implements LayoutManager, ActionListener {
    private static final int DELAY = 25;
    private static final float FULLY_VISIBLE = 1f;
    private static final float FLOATFULLY_INVISIBLE = 0f;
    private final Timer timer;
    private final Container target;
    private final boolean hAnimation, leftToRight;
    private final boolean vAnimation, topToBottom;
    /**
     * Step per timer tick. With 8 steps it is 0.125, so a full slide takes 8 ticks of 25 ms, about
     * 200 ms, and percentage reaches exactly 1.
     */
    private final float percentageAdd;

    private boolean fadein;
    private boolean animation;
    private float percentage;

    public SlideAnimationLayout(Container target, int steps, boolean hAnimation, boolean leftToRight, boolean vAnimation, boolean topToBottom) {
        this.target = target;
        this.hAnimation = hAnimation;
        this.leftToRight = leftToRight;
        this.vAnimation = vAnimation;
        this.topToBottom = topToBottom;
        percentageAdd = 1f / steps;
        timer = new Timer(DELAY, this);
    }

    public void fadeIn() {
        fadein = true;
        startAnimation();
    }

    public void fadeOut() {
        fadein = false;
        startAnimation();
    }

    protected void startAnimation() {
        // Returns early when an animation is already running or the container is already in the
        // requested state. fadeIn and fadeOut set fadein before this check, so calling the
        // opposite one mid-animation does not restart it; the running timer simply reverses from
        // its current percentage.
        if (animation || (fadein && target.isVisible()) || (!fadein && !target.isVisible())) {
            return;
        }
        percentage = fadein ? FLOATFULLY_INVISIBLE : FULLY_VISIBLE;
        animation = true;
        // Made visible before the timer starts so the container takes part in layout. For a
        // fade-in, percentage is 0, so the revalidate below lays it out collapsed.
        target.setVisible(true);
        timer.start();
        target.revalidate();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        percentage += fadein ? percentageAdd : -percentageAdd;
        // A fade-out hides the container only here, at the end, so it stays visible while
        // shrinking.
        if ((fadein && percentage >= FULLY_VISIBLE) || (!fadein && percentage <= FLOATFULLY_INVISIBLE)) {
            animation = false;
            timer.stop();
            if (!fadein) {
                target.setVisible(false);
            }
        } 
        target.revalidate();
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // nothing
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // nothing
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        if (this.target != target) {
            throw new IllegalStateException("Layout installed on different target");
        }
        synchronized (target.getTreeLock()) {
            if (target.getComponentCount() > 0) {
                Dimension preferredSize = target.getComponent(0).getPreferredSize();
                updateDimension(preferredSize);
                return preferredSize;
            }
        }
        return new Dimension();
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        if (this.target != target) {
            throw new IllegalStateException("Layout installed on different target");
        }
        synchronized (target.getTreeLock()) {
            if (target.getComponentCount() > 0) {
                Dimension preferredSize = target.getComponent(0).getMinimumSize();
                updateDimension(preferredSize);
                return preferredSize;
            }
        }
        return new Dimension();
    }

    /**
     * Scales in place, and the compound assignment truncates the float product: width 200 at 0.375
     * becomes 75. Outside an animation the size passes through unchanged.
     */
    protected void updateDimension(Dimension size) {
        if (animation) {
            if (hAnimation) {
                size.width *= percentage;
            }
            if (vAnimation) {
                size.height *= percentage;
            }
        }
    }

    @Override
    public void layoutContainer(Container target) {
        if (this.target != target) {
            throw new IllegalStateException("Layout installed on different target");
        }
        synchronized (target.getTreeLock()) {
            if (target.getComponentCount() == 0) {
                return;
            } else if (target.getComponentCount() != 1) {
                throw new IllegalStateException("There are expected only one component");
            }

            int x = 0;
            int y = 0;
            int w = target.getWidth();
            int h = target.getHeight();
            // Without an animation the child fills the container. During one it keeps its full
            // preferred size. With leftToRight and a child wider than the container, x is the
            // truncated share minus the container width: 0.5 of 200 minus 60 gives 40. Otherwise x
            // stays 0.
            if (animation) {
                Dimension preferredSize = target.getComponent(0).getPreferredSize();
                if (hAnimation) {
                    if (leftToRight && preferredSize.width > w) {
                        x = (int)(percentage * preferredSize.width) - w;
                    }
                    w = preferredSize.width;
                }
                if (vAnimation) {
                    if (topToBottom && preferredSize.height > h) {
                        y = (int)(percentage * preferredSize.height) - h;
                    }
                    h = preferredSize.height;
                }
            }
            target.getComponent(0).setBounds(x, y, w, h);
        }
    }
}
