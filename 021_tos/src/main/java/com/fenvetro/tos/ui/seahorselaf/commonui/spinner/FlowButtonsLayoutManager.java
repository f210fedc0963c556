package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible children out in one row, in container order, each at its preferred width and
 * the full inner height, with gap pixels between neighbours.
 */
public class FlowButtonsLayoutManager implements LayoutManager {
    private final int gap;

    public FlowButtonsLayoutManager(int gap) {
        this.gap = gap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Width is the sum of the visible children's widths plus a gap between each two; height is the
     * tallest child.
     */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Dimension pref = new Dimension();
            boolean first = true;
            for (Component component : parent.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                Dimension size = component.getPreferredSize();
                pref.width += size.width + (first ? 0 : gap);
                pref.height = Math.max(pref.height, size.height);
                first = false;
            }
            Insets insets = parent.getInsets();
            pref.width += insets.left + insets.right;
            pref.height += insets.top + insets.bottom;
            return pref;
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int x = insets.left;
            int h = parent.getHeight() - insets.top - insets.bottom;
            for (Component component : parent.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                int w = component.getPreferredSize().width;
                component.setBounds(x, insets.top, w, h);
                x += w + gap;
            }
        }
    }
}
