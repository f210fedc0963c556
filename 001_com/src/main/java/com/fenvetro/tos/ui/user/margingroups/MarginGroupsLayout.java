/*
 * Vertical stacking layout that places components top to bottom, each at the container's width.
 * Components other than AbstractMarginPanel keep their preferred height. The height left after
 * insets and those components is shared among the margin panels. Each panel is capped at its share
 * or its getLayoutSize height, and a panel that takes less than its share passes the leftover on
 * to later panels. Every entry point first refreshes the look-and-feel-dependent scrollbar width,
 * which preferredLayoutSize adds to the width.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout manager for explain margin panels.
 */
public class MarginGroupsLayout implements LAFAware, LayoutManager {

    /**
     * Cached until the container's look and feel changes; computed in lookAndFeelUpdated.
     */
    private int scrollBarWidth;
    private SeahorseLookAndFeel laf;

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Preferred size is the widest child plus the scrollbar width, by the sum of child
        // heights. Insets are not added.
        updateLafIfNeeded(parent);
        int height = 0;
        int width = 0;
        for (Component c: parent.getComponents()) {
            int prefHeight = c.getPreferredSize().height;
            int prefWidth = c.getPreferredSize().width;
            if (width < prefWidth) {
                width = prefWidth;
            }
            height += prefHeight;
        }

        return new Dimension(width + scrollBarWidth, height);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        // Same sums as the preferred size, but using minimum sizes and without the scrollbar
        // width.
        updateLafIfNeeded(parent);
        int height = 0;
        int width = 0;
        for (Component c: parent.getComponents()) {
            int minHeight = c.getMinimumSize().height;
            int minWidth = c.getMinimumSize().width;
            if (width < minWidth) {
                width = minWidth;
            }
            height += minHeight;
        }
        return new Dimension(width, height);
    }

    private static LayoutOptions calculateLayoutOptions(Container parent) {
        Component[] components = parent.getComponents();
        int height = parent.getHeight();
        Insets insets = parent.getInsets();

        // step 1. Calculate free space.
        height -= insets.top;
        height -= insets.bottom;

        // step 2. Calculate amount of large components.
        int panelsCount = 0;
        for (Component component: components) {
            if (component instanceof AbstractMarginPanel) {
                panelsCount++;
            } else {
                // The Math.min clamp keeps the remaining height from dropping below zero. For
                // example, height 500 with insets 10 and 10 and one 30-pixel toolbar leaves 450
                // for the panels.
                height -= Math.min(component.getPreferredSize().height, height);
            }
        }
        return new LayoutOptions(height, panelsCount);
    }

    @Override
    public void layoutContainer(Container parent) {
        updateLafIfNeeded(parent);
        if (parent.getComponentCount() == 0) {
            return;
        }

        LayoutOptions layoutOptions = calculateLayoutOptions(parent);
        int availableHeight = layoutOptions.getAvailableHeight();
        int count = layoutOptions.getMarginPanelsCount();

        // step 3. lay out all components
        Component[] components = parent.getComponents();
        Insets insets = parent.getInsets();
        // Starting share per panel; it is 0 when there are no margin panels.
        int heigthOnComponent = count > 0 ? availableHeight / count : 0;
        int width = parent.getWidth();
        int x = insets.left;
        int y = insets.top;
        for (Component component : components) {
            int preferredHeigth = component.getPreferredSize().height;
            if (component instanceof AbstractMarginPanel) {
                Dimension dimension = ((AbstractMarginPanel) component).getLayoutSize();
                preferredHeigth = dimension.height;
                // Trace: 3 panels with 450 available start with a share of 150. A first panel
                // wanting 90 gets 90, and the spare 60 is split over the count decremented to 2,
                // raising the share to 180. A later panel wanting 200 is then cut to 180. The
                // count drops only when a panel fits under its share.
                if (preferredHeigth > heigthOnComponent) {
                    preferredHeigth = heigthOnComponent;
                } else if (count > 1) {
                    int plusHeigth = heigthOnComponent - preferredHeigth;
                    heigthOnComponent += plusHeigth / --count;
                }
            }
            // Non-panel components get their uncapped preferred height. y advances by each
            // assigned height, so components abut with no gap.
            component.setBounds(x, y, width - insets.right, preferredHeigth);
            y += preferredHeigth;
        }
    }

    protected void updateLafIfNeeded(Container parent) {
        // Compared by identity, so the scrollbar width is recomputed only when the container
        // reports a different look-and-feel instance.
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(parent);
        if (this.laf == laf) {
            return;
        }
        this.laf = laf;
        lookAndFeelUpdated(laf);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // 1.5 times the pixel size of a 1.2 font size, truncated. For example, 16 pixels gives 24.
        scrollBarWidth = (int) (laf.getFontSizeResolver().convertFontSizeToPixels(1.2f) * 1.5);
    }

    /**
     * Result of the first layout pass: the free height for margin panels and how many margin
     * panels there are.
     */
    private static class LayoutOptions {
        /**
         * Free space for panels with explain margins
         */
        private final int availableHeight;

        /**
         * Amount of panels with explain margins (without any other components)
         */
        private final int marginPanelsCount;

        public LayoutOptions(int availableHeight, int marginPanelsCount) {
            this.availableHeight = availableHeight;
            this.marginPanelsCount = marginPanelsCount;
        }

        public int getAvailableHeight() {
            return availableHeight;
        }

        public int getMarginPanelsCount() {
            return marginPanelsCount;
        }
    }
}
