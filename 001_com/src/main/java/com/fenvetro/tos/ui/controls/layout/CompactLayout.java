/*
 * Wraps another LayoutManager and passes every call to it, but before each layout it switches
 * CompactComponent children into compact mode one at a time until the container is as wide as the
 * base layout's preferred width.
 */
package com.fenvetro.tos.ui.controls.layout;

import com.fenvetro.tos.ui.controls.common.CompactComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompactLayout implements LayoutManager {

    private final LayoutManager base;

    public CompactLayout(LayoutManager base) {
        this.base = base;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        base.addLayoutComponent(name, comp);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        base.removeLayoutComponent(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return base.preferredLayoutSize(parent);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return base.minimumLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        // Everything is reset to full size first so each pass starts fresh; then, with compact
        // children A, B and C, C is compacted and the width rechecked, then B, then A, stopping as
        // soon as it fits.
        if (parent.getComponentCount() > 0) {
            Iterable<? extends CompactComponent> compactComponents = getComponentsToCompact(parent);
            for (CompactComponent c : compactComponents) {
                c.setCompact(false);
            }
            for (CompactComponent c : compactComponents) {
                if (parent.getWidth() >= preferredLayoutSize(parent).width) {
                    break;
                }
                c.setCompact(true);
            }
        }
        base.layoutContainer(parent);
    }

    /**
     * Returns the CompactComponent children in reverse order, so the last one is compacted first;
     * subclasses can override this to change the order.
     */
    protected Iterable<? extends CompactComponent> getComponentsToCompact(Container container) {
        List<CompactComponent> compactComponents = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (c instanceof CompactComponent) {
                compactComponents.add((CompactComponent) c);
            }
        }
        Collections.reverse(compactComponents);
        return compactComponents;
    }
}
