package com.fenvetro.tos.ui.controls.panel.withseparators;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

/**
 * Listener attached to the owner component that keeps the separator visibility
 * in sync with the owner's visibility and size.
 *
 * When zero bounds are tracked, the separator is hidden while the owner is too narrow or has no height.
 * If the separator has a parent that differs from the owner's parent,
 * the listener is removed from the owner and the separator is removed from its parent.
 */
public class SeparatorOwnerListener extends ComponentAdapter implements HierarchyListener {
    protected final Component owner;
    private final Component separator;
    private final boolean trackZeroBounds;

    public SeparatorOwnerListener(Component owner, Component separator) {
        this(owner, separator, true);
    }

    public SeparatorOwnerListener(Component owner, Component separator, boolean trackZeroBounds) {
        this.owner = owner;
        this.separator = separator;
        this.trackZeroBounds = trackZeroBounds;
        // Registers itself on the owner, so callers only construct it.
        owner.addComponentListener(this);
        owner.addHierarchyListener(this);
        // Syncs once right away, without waiting for the first event.
        updateSeparatorVisibility();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        updateSeparatorVisibility();
    }

    @Override
    public void componentShown(ComponentEvent e) {
        updateSeparatorVisibility();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        updateSeparatorVisibility();
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        updateSeparatorVisibility();
    }

    protected void updateSeparatorVisibility() {
        // Once the separator sits in a different parent than the owner, the listener detaches
        // itself and removes the separator, and tracking stops for good. A separator without a
        // parent is still updated.
        if (separator.getParent() != null && owner.getParent() != separator.getParent()) {
            owner.removeComponentListener(this);
            owner.removeHierarchyListener(this);
            separator.getParent().remove(separator);
        } else {
            // The owner must be visible. With zero-bounds tracking it also needs height above 0
            // and width above getMinVisibleWidth().
            separator.setVisible((!trackZeroBounds || (owner.getWidth() > getMinVisibleWidth() && owner.getHeight() > 0))
                && owner.isVisible());
        }
    }

    /**
     * While the separator is hidden, the owner must be wider than the separator to show it again;
     * once shown, any width above 0 keeps it. For example, a 1 px separator reappears only at
     * owner width 2.
     */
    private int getMinVisibleWidth() {
        return separator.isVisible() ? 0 : separator.getWidth();
    }
}
