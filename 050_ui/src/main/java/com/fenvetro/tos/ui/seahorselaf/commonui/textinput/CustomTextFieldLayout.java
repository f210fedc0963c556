/*
 * Wraps a text field's original layout manager and forwards calls to it, then after each layout
 * pass places the UI's right icon button at the rectangle the UI computes. LayoutManager2 calls go
 * through only when the wrapped layout supports them. Otherwise they do nothing, return null, or
 * return zero alignment.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;

import javax.swing.plaf.UIResource;

class CustomTextFieldLayout implements LayoutManager2, UIResource
{
    private final AbstractSeahorseTextFieldUI ui;
    private final LayoutManager l;
    /**
     * Same object as l when it implements LayoutManager2, otherwise null; each LayoutManager2
     * method checks it first.
     */
    private final LayoutManager2 l2;

    public CustomTextFieldLayout(AbstractSeahorseTextFieldUI ui, LayoutManager superLayout) {
        this.ui = ui;
        this.l = superLayout;

        if (this.l instanceof LayoutManager2) {
            l2 = (LayoutManager2) l;
        } else {
            l2 = null;
        }
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (l2 != null) {
            l2.addLayoutComponent(comp, constraints);
        }
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        if (l2 != null) {
            return l2.maximumLayoutSize(target);
        }
        return null;
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        if (l2 != null) {
            return l2.getLayoutAlignmentX(target);
        }
        return 0.0f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        if (l2 != null) {
            return l2.getLayoutAlignmentY(target);
        }
        return 0.0f;
    }

    @Override
    public void invalidateLayout(Container target) {
        if (l2 != null) {
            l2.invalidateLayout(target);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        l.addLayoutComponent(name, comp);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        l.removeLayoutComponent(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return l.preferredLayoutSize(parent);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return l.minimumLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        // The wrapped layout runs first, then the button is set to the right icon rect beside the
        // narrowed text; a removed button is null and skipped.
        l.layoutContainer(parent);

        if (ui.rightIconButton != null) {
            ui.rightIconButton.setBounds(ui.getRightIconRect());
        }
    }
}
