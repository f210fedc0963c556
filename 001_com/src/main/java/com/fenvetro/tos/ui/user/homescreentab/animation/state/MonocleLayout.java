package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Shows one child of the container at a time, stretched over the area inside the insets; all other
 * children are hidden. Unlike CardLayout, the child is chosen by reference. Until a child is chosen,
 * or when the chosen one has been removed, the first child is shown.
 */
public class MonocleLayout implements LayoutManager {
    private Component current;

    /**
     * Makes c the visible child of its container. The container is invalidated, so the next
     * validate lays it out.
     */
    public void show(Component c) {
        current = c;
        Container parent = c.getParent();
        if (parent != null) {
            updateVisibility(parent, c);
            parent.invalidate();
        }
    }

    /**
     * True if c is the child chosen by the last show call.
     */
    public boolean isShowing(Component c) {
        return c != null && c == current;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Component shown = getShown(parent);
        return withInsets(parent, shown == null ? new Dimension() : shown.getPreferredSize());
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        Component shown = getShown(parent);
        return withInsets(parent, shown == null ? new Dimension() : shown.getMinimumSize());
    }

    @Override
    public void layoutContainer(Container parent) {
        Component shown = getShown(parent);
        updateVisibility(parent, shown);
        if (shown != null) {
            Insets insets = parent.getInsets();
            shown.setBounds(insets.left, insets.top,
                    parent.getWidth() - insets.left - insets.right,
                    parent.getHeight() - insets.top - insets.bottom);
        }
    }

    private Component getShown(Container parent) {
        if (current != null && current.getParent() == parent) {
            return current;
        }
        return parent.getComponentCount() > 0 ? parent.getComponent(0) : null;
    }

    private static void updateVisibility(Container parent, Component shown) {
        for (Component child : parent.getComponents()) {
            child.setVisible(child == shown);
        }
    }

    private static Dimension withInsets(Container parent, Dimension size) {
        Insets insets = parent.getInsets();
        return new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
    }
}
