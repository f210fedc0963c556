package com.fenvetro.tos.ui.seahorselaf.commonui.scroll;

import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SmartScrollPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.ScrollPaneLayout;

/**
 * Scroll pane layout that lets a SmartScrollBar used as the vertical bar run the full height when
 * a horizontal bar is also shown.
 */
public class SmartScrollPaneLayout extends ScrollPaneLayout {
    public void layoutContainer(Container parent) {
        super.layoutContainer(parent);

        // when both scroll bars are shown, extend the smart vertical scroll bar
        // down over the lower corner and hide the corner component

        if(
            vsb instanceof SmartScrollPane.SmartScrollBar && vsb.isVisible() && vsb.getWidth() > 0 &&
            hsb != null && hsb.isVisible() && hsb.getHeight() > 0)
        {
            // get bounds to change them
            Rectangle newVSBBounds = new Rectangle(vsb.getBounds());
            // Example: a horizontal bar 15 px high makes the vertical bar 15 px taller, reaching
            // the bottom edge.
            newVSBBounds.height += hsb.getHeight();
            vsb.setBounds(newVSBBounds);

            // The corner beside the vertical bar is lower right for left-to-right and lower left
            // otherwise.
            Component corner = (parent.getComponentOrientation().isLeftToRight()) ? lowerRight : lowerLeft;

            if (corner != null) {
                Rectangle newCornerBounds = new Rectangle(corner.getBounds());
                // Zero height and hidden, so it does not paint under the extended bar.
                newCornerBounds.height = 0;
                corner.setBounds(newCornerBounds);
                corner.setVisible(false);
            }
        }
    }

    /**
     * The UIResource marker identifies this layout as installed by the look and feel rather than
     * set by the application.
     */
    public static class UIResource extends SmartScrollPaneLayout implements javax.swing.plaf.UIResource
    {}
}
