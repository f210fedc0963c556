/*
 * Mirrors the left direction for the right edge. It collapses once the location passes the maximum
 * divider location, rests against the right inset, and acts on the right component. Its icon pair
 * is swapped relative to the left direction.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

/**
 * Right collapsing direction
 */
public class RightCollapseDirection extends AbstractCollapseDirection {

    RightCollapseDirection() {
        super(IconFontCharacter.NARROW_ARROW_WEST, IconFontCharacter.NARROW_ARROW_EAST);
    }

    @Override
    public void setCollapsed(SeahorseFatSplitPaneDivider divider, boolean collapsed) {
        // Collapsing clicks the right button and expanding clicks the left one.
        doClick(collapsed ? divider.getRightButton() : divider.getLeftButton());
    }

    @Override
    public boolean isToggleButtonVisible(SeahorseFatSplitPaneDivider divider) {
        JButton button = divider.getRightButton();
        return button != null && button.isVisible();
    }

    @Override
    public boolean shouldBeCollapsed(int dividerLocation, int expandBoundary) {
        // With a maximum of 680, a location of 700 collapses and 680 does not.
        return dividerLocation > expandBoundary;
    }

    @Override
    public int getExpandBoundary(JSplitPane splitPane) {
        return splitPane.getMaximumDividerLocation();
    }

    @Override
    public int getCollapsedLocation(JSplitPane splitPane, BasicSplitPaneDivider divider) {
        Insets insets = splitPane.getInsets();
        // The divider's own width is subtracted so it stays inside the pane: a width of 800, right
        // inset 2 and divider width 10 give 788.
        return splitPane.getWidth() - insets.right - divider.getWidth();
    }

    @Override
    public boolean hasCollapsingComponent(JSplitPane splitPane) {
        Component component = splitPane.getRightComponent();
        return component != null && component.isVisible();
    }

    @Override
    public int calcDiff(int lastLocation, int x) {
        // Moving from 200 to 260 gives 60, which is positive for a rightward drag toward the
        // collapsing side.
        return x - lastLocation;
    }
}
