/*
 * Stacks every visible child over the same area, the pane's size minus its insets, so the layers
 * overlap exactly.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;

public class SimpleLayeredPane extends JLayeredPane {
    public static final Integer LAYER_0 = 0;
    public static final Integer LAYER_1 = 1;

    @Override
    public void doLayout() {
        // Held on the tree lock so the child list cannot change during layout; hidden children
        // keep their old bounds.
        synchronized (getTreeLock()) {
            final Rectangle bounds = Util.getBounds(getSize(), getInsets());
            for (final Component c : getComponents())
                if (c.isVisible())
                    c.setBounds(bounds);
        }
    }
}
