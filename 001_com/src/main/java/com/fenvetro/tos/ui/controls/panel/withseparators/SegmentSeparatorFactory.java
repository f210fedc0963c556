/*
 * Creates SegmentSeparator components of one fixed orientation, which is checked once at
 * construction. Subclasses read orientation to pick layout constraints.
 */
package com.fenvetro.tos.ui.controls.panel.withseparators;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class SegmentSeparatorFactory {

    protected final int orientation;

    public SegmentSeparatorFactory(int orientation) {
        if (orientation != SwingConstants.HORIZONTAL && orientation != SwingConstants.VERTICAL) {
            throw new IllegalArgumentException("Only SwingConstants.HORIZONTAL and SwingConstants.VERTICAL are allowed");
        }
        this.orientation = orientation;
    }

    /**
     * Each call makes a new separator, and every one gets the same UIName.
     */
    public JComponent createSeparator() {
        return (JComponent) UIName.set(new SegmentSeparator(orientation), "SegmentSeparatorFactory.1");
    }
}
