/*
 * Stacks up to three named children in a parent from top to bottom: an up component, an optional
 * separator and a down component. Children register under a constraint string equal to a Mode
 * name, and any other string throws. A single visible arrow fills the whole inner area. When both
 * arrows are visible, the gap is placed between neighbours, the up component gets half of the
 * remaining height rounded down, and the separator keeps its preferred height. The minimum size is
 * the same as the preferred size.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class UpDownLayoutManager implements LayoutManager {
    public enum Mode {
        UP,
        DOWN,
        SEPARATOR
    }

    /**
     * Pixels between each pair of stacked components, including on both sides of the separator.
     */
    private final int gap;

    private Component up;
    private Component down;
    private Component separator;

    public UpDownLayoutManager(int gap) {
        this.gap = gap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        if (Mode.UP.name().equals(name)) {
            up = comp;
        } else if (Mode.DOWN.name().equals(name)) {
            down = comp;
        } else if (Mode.SEPARATOR.name().equals(name)) {
            separator = comp;
        } else {
            throw new IllegalArgumentException("Unknown name");
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // A component clears only the slot it is held in, and an unknown component changes
        // nothing.
        if (up == comp) {
            up = null;
        } else if (down == comp) {
            down = null;
        } else if (separator == comp) {
            separator = null;
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Dimension pref;
            // The width and height are the larger of the two arrows' values, not their sum, and
            // the gap is not counted. For example, up 20x10, down 18x12, a separator 2 high and
            // insets of 1 give (20+2)x(12+2+2) = 22x16.
            if (up != null && up.isVisible()) {
                pref = up.getPreferredSize();
            } else {
                pref = new Dimension();
            }
            if (down != null && down.isVisible()) {
                Dimension downPref = down.getPreferredSize();
                pref.width = Math.max(pref.width, downPref.width);
                pref.height = Math.max(pref.height, downPref.height);
            }
            if (separator != null && separator.isVisible()) {
                pref.height += separator.getPreferredSize().height;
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
            int y = insets.top;

            int w = parent.getWidth() - x - insets.right;
            int h = parent.getHeight() - y - insets.bottom;

            if (up != null && up.isVisible() && (down == null || !down.isVisible())) {
                up.setBounds(x, y, w, h);
            } else if (down != null && down.isVisible() && (up == null || !up.isVisible())) {
                down.setBounds(x, y, w, h);
            } else if (up != null && up.isVisible()) {
                boolean hasSeparatorComponent = separator != null && separator.isVisible();
                int separatorHeight = 0;
                if (hasSeparatorComponent) {
                    separatorHeight = separator.getPreferredSize().height;
                    h -= separatorHeight;
                    h -= gap;
                }
                // For example, with h 21, gap 1 and no separator, up gets 10, y moves down 11, and
                // down gets the last 10. With a 2-pixel separator, h drops to 18, up gets 8, the
                // separator sits 1 pixel below it, and down gets 9 after a further gap.
                int upheight = (h - gap) / 2;
                up.setBounds(x, y, w, upheight);
                y += upheight + gap;
                h -= upheight + gap;
                if (hasSeparatorComponent) {
                    separator.setBounds(x, y, w, separatorHeight);
                    y += separatorHeight + gap;
                }
                down.setBounds(x, y, w, h);
            }
        }
    }
}
