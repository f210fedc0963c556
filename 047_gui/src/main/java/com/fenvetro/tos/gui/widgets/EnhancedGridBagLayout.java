package com.fenvetro.tos.gui.widgets;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.GridBagLayoutInfo;

/**
 * A {@link GridBagLayout} that keeps laying components out at their preferred sizes when the
 * container is smaller than its preferred size, where GridBagLayout shrinks all of them to their
 * minimum sizes at once (text fields, for example, then collapse to a few pixels). The sizes it
 * reports are those of GridBagLayout.
 */
public class EnhancedGridBagLayout extends GridBagLayout {
    private static final long serialVersionUID = 1L;

    /**
     * Set while the grid is arranged; layout runs on the event dispatch thread only.
     */
    private transient boolean arranging;

    @Override
    protected void arrangeGrid(Container parent) {
        arranging = true;
        try {
            super.arrangeGrid(parent);
        } finally {
            arranging = false;
        }
    }

    @Override
    protected GridBagLayoutInfo getLayoutInfo(Container parent, int sizeflag) {
        return super.getLayoutInfo(parent, arranging ? PREFERREDSIZE : sizeflag);
    }
}
