package com.fenvetro.tos.ui.user.util.multisplit;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * The divider below a component of a {@link MultiSplitPane}: dragging it resizes that component,
 * its owner. Its bounds are set by the pane's layout.
 */
public class MultiSplitPaneDivider {

    private final Component owner;
    private final Rectangle bounds = new Rectangle();

    public MultiSplitPaneDivider(Component owner) {
        this.owner = owner;
    }

    public Component getOwner() {
        return owner;
    }

    /**
     * @return the divider's bounds in the pane (the rectangle itself, not a copy)
     */
    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds.setBounds(bounds);
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
    }
}
