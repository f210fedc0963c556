/*
 * Swing layout manager that stacks registered components top to bottom at the full inner width
 * with a fixed gap, and places one optional component registered under LAST, centred below them.
 * layoutContainer walks the parent's children in container order and positions only the ones
 * registered here. The preferred size sums the visible heights, the gaps and the border insets,
 * while the minimum size is just the border insets.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

public class VerticalFlowLayout implements LayoutManager2 {

    @NonNls
    public static final String LAST = "last";

    private Component last;
    /**
     * LinkedHashSet, so a component added twice is kept once.
     */
    private final Set<Component> components = new LinkedHashSet<>();
    private int gap;

    public VerticalFlowLayout() {
        this(0);
    }

    public VerticalFlowLayout(int gap) {
        this.gap = gap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // This is a reference comparison. Only the LAST constant itself selects the trailing slot,
        // including through the constraints overload, because String.valueOf returns a String
        // argument unchanged. An equal but distinct string lands in the stacked set.
        if (name == LAST) {
            last = comp;
        } else {
            components.add(comp);
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        if (last == comp) {
            last = null;
        } else {
            components.remove(comp);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Dimension result = new Dimension();
        for (Component component : components) {
            if (component.isVisible()) {
                result.height += component.getPreferredSize().height;
                result.width = Math.max(result.width, component.getPreferredSize().width);
            }
        }
        // Gaps are counted for every registered component, hidden or not: three components with
        // gap 5 add 10. With no stacked components this adds -gap, which the +gap of a trailing
        // component below cancels.
        result.height += (components.size() - 1) * gap;
        if (last != null) {
            result.height += gap + last.getPreferredSize().height;
            result.width = Math.max(result.width, last.getPreferredSize().width);
        }
        addBorderInsets(parent, result);
        return result;
    }

    private static void addBorderInsets(Container parent, Dimension result) {
        if (parent instanceof JComponent) {
            Border border = ((JComponent) parent).getBorder();
            if (border != null) {
                Insets borderInsets = border.getBorderInsets(parent);
                result.width += borderInsets.left + borderInsets.right;
                result.height += borderInsets.top + borderInsets.bottom;
            }
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        Dimension result = new Dimension();
        addBorderInsets(parent, result);
        return result;
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets borderInsets = new Insets(0, 0, 0, 0);
        if (parent instanceof JComponent) {
            Border border = ((JComponent) parent).getBorder();
            if (border != null) {
                borderInsets = border.getBorderInsets(parent);
            }
        }

        int y = borderInsets.top;
        // Space reserved at the bottom for the trailing component is twice its preferred height
        // plus one gap (height 20, gap 5 gives 45), or zero when there is none.
        int bottom_inset = last != null ? last.getPreferredSize().height * 2 + gap : 0;
        int width = parent.getWidth() - borderInsets.left - borderInsets.right;
        for (Component component : parent.getComponents()) {
            if (component.isVisible() && components.contains(component)) {
                int height = component.getPreferredSize().height;
                // A row is placed only if its bottom edge stays above the reserved area, with 10
                // pixels of slack. Example with a parent 300 high, no border and a reserve of 45:
                // the limit is 265, so a 20-high row at y=230 fits (250) but at y=250 it does not
                // (270).
                if (y + height < parent.getHeight() - borderInsets.bottom - bottom_inset + 10) {
                    component.setBounds(borderInsets.left, y, width, height);
                    y += height + gap;
                } else {
                    // A row that doesn't fit collapses to an empty rectangle and y does not
                    // advance, so a later, shorter row can still be placed.
                    component.setBounds(0, 0, 0, 0);
                }
            }
        }
        if (last != null) {
            int w = last.getPreferredSize().width;
            int h = last.getPreferredSize().height;
            if (width > w) {
                // y already includes a gap after the last placed row, so the trailing component
                // sits a further gap plus half its height below.
                last.setBounds(borderInsets.left + (width - w) / 2, y + gap + h / 2, w, h);
            } else {
                last.setBounds(borderInsets.left, y + gap + h / 2, width, h);
            }
        }
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        addLayoutComponent(String.valueOf(constraints), comp);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        // Maximum equals preferred, so the container is not meant to grow beyond its stacked
        // content.
        return preferredLayoutSize(target);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
