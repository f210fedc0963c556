/*
 * Collapses the divider toward the left edge. It collapses once the location drops below the split
 * pane's minimum divider location, rests at the left inset, and acts on the left component.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * Left collapsing direction
 */
public class LeftCollapseDirection extends AbstractCollapseDirection {

    LeftCollapseDirection() {
        super(IconFontCharacter.NARROW_ARROW_EAST, IconFontCharacter.NARROW_ARROW_WEST);
    }

    @Override
    public void setCollapsed(SeahorseFatSplitPaneDivider divider, boolean collapsed) {
        // Collapsing clicks the left button and expanding clicks the right one. Either click is
        // skipped when that button is null.
        doClick(collapsed ? divider.getLeftButton() : divider.getRightButton());
    }

    @Override
    public boolean isToggleButtonVisible(SeahorseFatSplitPaneDivider divider) {
        JButton button = divider.getLeftButton();
        return button != null && button.isVisible();
    }

    @Override
    public boolean shouldBeCollapsed(int dividerLocation, int expandBoundary) {
        // For example, with a minimum of 120 a location of 80 collapses, while 120 itself does
        // not.
        return dividerLocation < expandBoundary;
    }

    @Override
    public int getExpandBoundary(JSplitPane splitPane) {
        return splitPane.getMinimumDividerLocation();
    }

    @Override
    public int getCollapsedLocation(JSplitPane splitPane, BasicSplitPaneDivider divider) {
        Insets insets = splitPane.getInsets();
        // With a left border inset of 2, the collapsed location is 2, so the divider sits just
        // inside the border.
        return insets.left;
    }

    @Override
    public boolean hasCollapsingComponent(JSplitPane splitPane) {
        Component component = splitPane.getLeftComponent();
        return component != null && component.isVisible();
    }

    @Override
    public int calcDiff(int lastLocation, int x) {
        // Moving from 200 to 150 gives 50, which is positive because the drag heads left.
        return lastLocation - x;
    }
}
