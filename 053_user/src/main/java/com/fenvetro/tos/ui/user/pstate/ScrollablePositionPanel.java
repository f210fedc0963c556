/*
 * Puts a PanelList above a forex position list in one panel meant for a scroll pane. Every
 * Scrollable query is passed to the PanelList, so viewport size, scroll steps and tracking follow
 * the panel list alone, while the forex list only adds height below it.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ui.user.pstate.grouping.GroupingForexPositionList;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

public class ScrollablePositionPanel extends JPanel implements Scrollable {

    private final PanelList panelList;

    public ScrollablePositionPanel(PanelList panelList, GroupingForexPositionList forexPositionList) {
        super(new BorderLayout());
        this.panelList = panelList;
        add(panelList, BorderLayout.NORTH);
        add(forexPositionList, BorderLayout.SOUTH);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The forex list's height is not included in the preferred viewport size.
        return panelList.getPreferredScrollableViewportSize();
    }

    @Override
    public int getScrollableUnitIncrement(
            Rectangle visibleRect,
            int orientation,
            int direction)
    {
        return panelList.getScrollableUnitIncrement(visibleRect, orientation, direction);
    }

    @Override
    public int getScrollableBlockIncrement(
            Rectangle visibleRect,
            int orientation,
            int direction)
    {
        return panelList.getScrollableBlockIncrement(visibleRect, orientation, direction);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return panelList.getScrollableTracksViewportWidth();
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return panelList.getScrollableTracksViewportHeight();
    }
}
