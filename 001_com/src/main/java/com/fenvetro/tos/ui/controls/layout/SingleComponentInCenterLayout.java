/*
 * Places one visible child inside the container's insets, centered or stretched on each axis, and
 * sets every later visible child to zero bounds. Preferred and minimum sizes come from the child
 * at index 0 plus the insets. With hideOverflow set, a child that does not fit at its preferred
 * size gets zero size instead of being clipped.
 */
package com.fenvetro.tos.ui.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class SingleComponentInCenterLayout implements LayoutManager {
    /**
     * When false for an axis, the child keeps at most its preferred size on that axis and is
     * centered on it.
     */
    private final boolean strechHorisontally;
    private final boolean strechVertically;
    private final boolean hideOverflow;

    public SingleComponentInCenterLayout() {
        this(false, false);
    }
    public SingleComponentInCenterLayout(boolean strechHorisontally, boolean strechVertically) {
        this(strechHorisontally, strechVertically, false);
    }

    public SingleComponentInCenterLayout(boolean strechHorisontally, boolean strechVertically, boolean hideOverflow) {
        this.strechHorisontally = strechHorisontally;
        this.strechVertically = strechVertically;
        this.hideOverflow = hideOverflow;
    }
    
    @Override
    public Dimension preferredLayoutSize(final Container parent) {
        synchronized (parent.getTreeLock()) {
            return getSize(
                    parent.getInsets(),
                    parent.getComponentCount() > 0 ? parent.getComponent(0).getPreferredSize() : null
            );
        }
    }

    @Override
    public Dimension minimumLayoutSize(final Container parent) {
        synchronized (parent.getTreeLock()) {
            return getSize(
                    parent.getInsets(),
                    parent.getComponentCount() > 0 ? parent.getComponent(0).getMinimumSize() : null
            );
        }
    }

    /**
     * A null size, passed when there are no children, yields just the insets.
     */
    protected Dimension getSize(Insets insets, Dimension size) {
        if (size == null)
            size = new Dimension();
        else
            size = new Dimension(size);
        return new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
    }

    @Override
    public void layoutContainer(final Container container) {
        synchronized (container.getTreeLock()) {
            boolean layedOut = false;
            // Only the first visible child is laid out; hidden children keep their bounds.
            for (Component component : container.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                if (layedOut){
                    component.setBounds(0, 0, 0, 0);
                }
                else {
                    layedOut = true;
                    Insets insets = container.getInsets();
                    Dimension parentSize = container.getSize();
                    Dimension preferredSize = component.getPreferredSize();
                    int x = insets.left;
                    if (!strechHorisontally) {  //horisontally center
                        // For a parent 200 wide with insets of 10 and a child preferring 100, x =
                        // 10 + (180 - 100) / 2 = 50; a child wider than the space is never moved
                        // left of the inset.
                        x += Math.max((parentSize.width - insets.left - insets.right - preferredSize.width) / 2, 0);
                    }
                    int y = insets.top;
                    if (!strechVertically) { //vertically center
                       y += Math.max((parentSize.height - insets.top - insets.bottom - preferredSize.height) / 2, 0);
                    }
                    int w = parentSize.width - insets.left - insets.right;
                    // With hideOverflow, a child wider than the space gets width 0; otherwise an
                    // unstretched width is clamped, so a child 250 wide in 180 pixels gets 180.
                    if (hideOverflow && preferredSize.width > w) {
                        w = 0;
                    } else if (!strechHorisontally) {
                        w = Math.min(preferredSize.width, w);
                    }
                    int h = parentSize.height - insets.top - insets.bottom;
                    // A zero width, whether from hiding or from an empty space, also zeroes the
                    // height so the child takes no area.
                    if (w == 0 || (hideOverflow && preferredSize.height > h)) {
                        w = 0;
                        h = 0;
                    } else if (!strechVertically) {
                        h = Math.min(preferredSize.height, h);
                    }
                    component.setBounds(x, y, w, h);
                }
            }
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }
    @Override
    public void removeLayoutComponent(Component comp) {
    }
}
