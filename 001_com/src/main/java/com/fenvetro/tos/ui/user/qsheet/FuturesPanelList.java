/*
 * Sizes a vertical panel list so its scroll viewport and minimum height cover only the first
 * componentLimit panels, measured from their current heights and the layout gap, while the width
 * still comes from the superclass.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Dimension;

/**
 * Component for scrollable list of futures panels.
 */
public class FuturesPanelList extends PanelList {
    protected final int componentLimit;

    public FuturesPanelList(float vgap, int componentLimit) {
        super(vgap);
        this.componentLimit = componentLimit;
    }

    /**
     * Requires the panel's layout to be a VerticalLineLayout, otherwise the cast throws; e.g.
     * limit 2 with panels 30 and 40 high and gap 5 gives 35 + 45 - 5 = 75.
     */
    protected int visibleHeight() {
        int height = 0;
        int gap = ((VerticalLineLayout) getLayout()).getGap();
        for (int i = 0; i < componentLimit && i < getComponentCount(); i++)
            height += getComponent(i).getHeight() + gap;
        return height - gap;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        int width = super.getPreferredScrollableViewportSize().width;
        return new Dimension(width, visibleHeight());
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension dm = super.getMinimumSize();
        return new Dimension(dm.width, visibleHeight());
    }

}
