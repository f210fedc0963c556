/*
 * Lays children out left to right in container order, but chooses which ones to show in priority
 * order. Components are walked sorted by their string constraint and kept until their running
 * preferred width reaches the available width. Kept components keep their preferred width, except
 * the last one kept, which takes all the remaining width. Every other child is hidden. The order
 * list is filled only through the add/remove callbacks, so it mirrors the container's registered
 * children.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PriorityHorizontalLayout implements LayoutManager {

    /**
     * Sorted by constraint string in natural String order, so "10" comes before "9" and uppercase
     * before lowercase. AWT calls addLayoutComponent only for String constraints, so a child added
     * without one is never listed and stays hidden.
     */
    private final List<PrioritizedComponent> order = new ArrayList<>();

    @Override
    public void addLayoutComponent(String constraint, Component comp) {
        order.add(new PrioritizedComponent(constraint, comp));
        Collections.sort(order, PRIORITY);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // Drops the first entry for the component. Returning right after the remove keeps the
        // for-each loop from continuing over the changed list.
        for(PrioritizedComponent component : order) {
            if (component.getComponent().equals(comp)) {
                order.remove(component);
                return;
            }
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // The minimum size is the same as the preferred size.
        return preferredLayoutSize(parent);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Sums the preferred widths of every child, including ones layoutContainer hid, and takes
        // the tallest height. Insets are added on both axes.
        Insets insets = parent.getInsets();
        int width = insets.left + insets.right;
        int height = 0;
        Component child;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            child = parent.getComponent(i);
            width += child.getPreferredSize().width;
            height = Math.max(child.getPreferredSize().height, height);
        }
        height += insets.top + insets.bottom;
        return new Dimension(width, height);
    }

    @Override
    public void layoutContainer(Container parent) {
        Rectangle bounds = parent.getBounds();
        Insets insets = parent.getInsets();
        int parentWidth = bounds.width - insets.left - insets.right;
        int parentHeight = bounds.height - insets.top - insets.bottom;
        int fullComponentsWidth = 0;
        List<Component> fitting = new ArrayList<>();
        int index = 0;
        // A component is added to fitting before the width check, so the one that crosses the
        // limit is still kept. Both breaks skip adding the last kept width, so fullComponentsWidth
        // always covers only the components before the last. Example: width 100 and widths 40, 50,
        // 30 keep all three with full=90, and the third gets 10.
        for(PrioritizedComponent component : order) {
            fitting.add(component.getComponent());
            int cw = component.getComponent().getPreferredSize().width;
            if (fullComponentsWidth + cw >= parentWidth) {
                break;
            }
            if (++index >= order.size()) {
                break;
            }
            fullComponentsWidth += cw;
        }
        // This happens only when no child has been registered.
        if (fitting.isEmpty()) {
            return;
        }
        Component child;
        int x = insets.left;
        int y = insets.top;

        // The lowest-priority component that was kept; it absorbs the leftover width.
        Component theLast = fitting.get(fitting.size()-1);

        // Positions follow container order, not priority order, so a stretched last component can
        // sit between others.
        for (int i = 0; i < parent.getComponentCount(); i++) {
            child = parent.getComponent(i);
            if(fitting.contains(child)) {
                child.setVisible(true);

                int width;
                if(child.equals(theLast)) { //stretch the last fitting component to fill empty space
                    width = parentWidth - fullComponentsWidth;
                } else {
                    width = child.getPreferredSize().width;
                }

                // Each shown child gets the full inner height.
                child.setBounds(x, y, width, parentHeight);
                x += width;
            } else {
                child.setVisible(false);
            }
        }
    }

    private static class PrioritizedComponent {
        private final String priority;
        private final Component component;

        public PrioritizedComponent(String priority, Component component) {
            this.priority = priority;
            this.component = component;
        }

        public Component getComponent() {
            return component;
        }
    }

    /**
     * Only the priority strings are compared; equal keys keep their insertion order because
     * Collections.sort is stable.
     */
    private static final Comparator<PrioritizedComponent> PRIORITY = Comparator
            .comparing(c -> c.priority);
}
