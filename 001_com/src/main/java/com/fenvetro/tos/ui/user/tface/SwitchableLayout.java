/*
 * Stacks several components in one container and switches from the active one to another, either
 * at once or animated by a ProgressModel that calls back into progressStateChanged. switchTo
 * starts a switch. Each progress step stores switchRatio and re-runs layoutContainer, which places
 * the outgoing and incoming components side by side, offset by the eased progress. The final step
 * promotes nextIndex to activeIndex and notifies the SwitchingFinishedListener. Components are
 * kept in their own list in insertion order, and the preferred, minimum and maximum sizes all come
 * from the first one.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.widgets.ProgressAnimationStrategy;
import com.fenvetro.tos.widgets.ProgressModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This layout allows to put several components in one place and switch them with animation
 */
public class SwitchableLayout implements ProgressModel.ProgressModelListener, LayoutManager2 {
    private final JComponent container;
    private final ProgressModel progressModel;
    /**
     * Managed components in insertion order; activeIndex and nextIndex index this list.
     */
    private final List<Component> components = new ArrayList<>();
    /**
     * Index of component currently shown (index in {@code components} list)
     */
    private int activeIndex = -1;
    /**
     * Index of the component to be shown (index in {@code components} list)
     */
    private int nextIndex = -1;
    /**
     * Direction of the current switch: forward slides the active component left and brings the
     * next one in from the right, backward does the opposite.
     */
    private boolean isForward = true;
    /**
     * 0.0 - 1.0 shows the transition progress
     */
    private double switchRatio;
    private final SwitchingFinishedListener switchingFinishedListener;

    /**
     * Builds the layout and installs it on the container in one step, so the layout is always
     * bound to the container it manages.
     */
    public static SwitchableLayout setLayout(JComponent container, SwitchingFinishedListener switchingFinishedListener) {
        SwitchableLayout switchableLayout = new SwitchableLayout(container, switchingFinishedListener);
        container.setLayout(switchableLayout);
        return switchableLayout;
    }

    private SwitchableLayout(JComponent container, SwitchingFinishedListener switchingFinishedListener) {
        this.switchingFinishedListener = switchingFinishedListener;
        if (container == null) {
            throw new IllegalArgumentException("Container cannot be null");
        }
        this.container = container;
        // The model calls progressStateChanged with the linear progress for each animation step.
        progressModel = new ProgressModel(400, 10, this);
    }

    @Override
    public void progressStateChanged(double linearProgress) {
        switchRatio = linearProgress;
        // At the end of the animation the outgoing component is parked one container width
        // outside, on the right when moving forward and on the left otherwise, before the indexes
        // are swapped.
        if (linearProgress == 1.0) {
            Rectangle bounds = container.getBounds();
            bounds.setLocation(isForward ? bounds.width : -bounds.width, 0);
            container.getComponent(activeIndex).setBounds(bounds);
            activeIndex = nextIndex;
            nextIndex = -1;
            // Resetting to 0 makes the following layoutContainer call give the new active
            // component the full bounds.
            switchRatio = 0.0;
            switchingFinishedListener.onSwitchingFinished();
        }
        // Runs on every step, including the final one, so the components move as the ratio
        // changes.
        layoutContainer(container);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        add(comp);
    }

    private void add(Component comp) {
        // The first component added becomes active, and each later one becomes nextIndex as
        // activeIndex + 1; adding a third component while index 0 is active sets nextIndex to 1.
        if (activeIndex == -1) {
            activeIndex = 0;
        } else {
            nextIndex = activeIndex + 1;
        }
        components.add(comp);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        if (activeIndex == components.indexOf(comp)) {
            activeIndex = -1;
        }
        components.remove(comp);
        // Whenever components remain, the first one becomes active, whichever one was removed.
        if (!components.isEmpty()) {
            activeIndex = 0;
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        if (components.isEmpty()) {
            return new Dimension();
        }
        // Sized by the first component only, even when another one is active.
        return components.get(0).getPreferredSize();
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        if (components.isEmpty()) {
            return new Dimension();
        }
        return components.get(0).getMinimumSize();
    }

    @Override
    public void layoutContainer(Container parent) {
        if (!isValidIndex(activeIndex)) {
            return;
        }
        Component activeComponent = components.get(activeIndex);
        Rectangle bounds = parent.getBounds();
        // Children are placed in the parent's own coordinates, so the origin is reset to 0,0.
        bounds.setLocation(0, 0);
        // With no transition in progress the active component fills the container and the others
        // are moved out of view.
        if (switchRatio == 0.0) {
            activeComponent.setBounds(bounds);
            moveNonActiveComponents(activeComponent);
        } else if (isValidIndex(nextIndex) && nextIndex != activeIndex) {
            Rectangle r = new Rectangle(bounds);
            // x is the eased slide distance in pixels. A width of 200 and an adjusted ratio of
            // 0.25 give x = 50, so moving forward the active component sits at -50 and the next at
            // 150, and moving backward at 50 and -150.
            int x = (int)(ProgressAnimationStrategy.NATURAL.getAdjustedValue(switchRatio) * r.width);
            r.translate(isForward ? -x : x, 0);
            activeComponent.setBounds(r);
            Rectangle r2 = new Rectangle(bounds);
            r2.translate(isForward ? r2.width - x : x - r2.width, 0);
            components.get(nextIndex).setBounds(r2);
        }
    }

    private void moveNonActiveComponents(Component activeComponent) {
        for (Component nonActiveComponent : components) {
            if (nonActiveComponent == activeComponent) {
                continue;
            }
            // overlap measures how far the component starts left of the active one's right edge.
            // With the active at 0 and width 300, a component parked at -300 gives 600 and moves
            // to 300, while one parked at 300 gives 0 and is collapsed to an empty rectangle.
            int overlap = activeComponent.getX() + activeComponent.getWidth() - nonActiveComponent.getX();
            if (overlap > 0) {
                Rectangle newBounds = nonActiveComponent.getBounds();
                newBounds.translate(overlap, 0);
                nonActiveComponent.setBounds(newBounds);
            } else {
                nonActiveComponent.setBounds(0, 0, 0, 0);
            }
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < components.size();
    }

    public boolean switchTo(Component c, boolean isForward, boolean smoothly) {
        // The target's UI is refreshed and it is sized to the container before the checks below,
        // so this happens even when the switch is refused.
        SwingUtilities.updateComponentTreeUI(c);
        c.setSize(container.getSize());
        int index = components.indexOf(c);
        // Returns false while an animation runs, when the target is not managed or is already
        // active, when nothing is active, or when fewer than two components exist.
        if (isSwitching()) {
            return false;
        }
        if (!isValidIndex(index)) {
            return false;
        }
        if (activeIndex == -1) {
            return false;
        }
        if (index == activeIndex) {
            return false;
        }
        if (components.size() < 2) {
            return false;
        }
        switchRatio = 0.;
        // A smooth switch only records the target, and activeIndex changes when the animation
        // reaches 1.0. An immediate switch changes activeIndex now and lays out once, without
        // notifying the listener.
        if (smoothly) {
            nextIndex = index;
        } else {
            activeIndex = index;
        }
        this.isForward = isForward;

        if (smoothly) {
            progressModel.start();
        } else {
            layoutContainer(container);
        }
        return true;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        add(comp);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        // The maximum equals the preferred size, so the container is offered no extra space.
        return preferredLayoutSize(target);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to invalidate.
     */
    @Override
    public void invalidateLayout(Container target) {}

    public boolean isSwitching() {
        // True while the progress model's animation runs, which is what makes switchTo refuse.
        return progressModel.isRunning();
    }

    public interface SwitchingFinishedListener {
        void onSwitchingFinished();
    }
}
