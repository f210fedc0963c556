package com.fenvetro.tos.ui.controls.panel.withseparators;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;

/**
 * Separator factory that also gives the BorderLayout constraints
 * for leading and trailing separators.
 */
class PanelWithSeparatorsHelper extends SegmentSeparatorFactory {
    PanelWithSeparatorsHelper(int orientation) {
        super(orientation);
    }

    /**
     * VERTICAL separators sit beside components (WEST/EAST). HORIZONTAL separators sit above or
     * below them (NORTH/SOUTH).
     */
    String getLeadingConstraint() {
        return orientation == SwingConstants.VERTICAL ? BorderLayout.WEST : BorderLayout.NORTH;
    }

    String getTrailingConstraint() {
        return orientation == SwingConstants.VERTICAL ? BorderLayout.EAST : BorderLayout.SOUTH;
    }
}
