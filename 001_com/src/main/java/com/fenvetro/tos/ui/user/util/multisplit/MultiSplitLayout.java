package com.fenvetro.tos.ui.user.util.multisplit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Implementation of custom layout manager for multi-split pane.
 * Stacks visible children vertically at full width, keeping their current heights, with dividers between them.
 */
class MultiSplitLayout extends FlowLayout {

    /**
     * Owning multi-split pane.
     */
    private final MultiSplitPane pane;

    /**
     * Constructs new layout with reference to owning multi-split pane.
     *
     * @param pane owning multi-split pane.
     */
    MultiSplitLayout(MultiSplitPane pane) {
        this.pane = pane;
    }

    /**
     * Positions visible children and dividers, then resizes the container to fit them.
     */
    @Override
    public void layoutContainer(Container target) {
        // The tree lock keeps the child list and child bounds from changing while they are being
        // laid out.
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int width = target.getWidth() - (insets.left + insets.right);
            // Stacking starts at y = 0; only the left and right insets are applied.
            int y = 0;
            int dividerSize = pane.getDividerSize();
            for (Component child : target.getComponents()) {
                if (child.isVisible()) {
                    // Each child keeps its current height and only its width is forced. Children
                    // of 40 and 60 with dividers of 5 after each end at y = 110.
                    Dimension size = child.getSize();
                    child.setBounds(insets.left, y, width, size.height);
                    y += size.height;
                    // Divider space is reserved only when the model reports that it placed a
                    // divider after this child.
                    if (pane.getModel().moveDividerAfter(child, new Rectangle(insets.left, y, width, dividerSize))) {
                        y += dividerSize;
                    }
                }
            }
            // The container height follows the stacked content. The minimum size is raised as
            // well, so an enclosing layout cannot squeeze it below that height.
            if (target.getHeight() != y) {
                target.setMinimumSize(new Dimension(0, y));
                target.setSize(new Dimension(target.getWidth(), y));
            }
        }
    }
}
