/*
 * Builds a BorderLayout panel with one LineSeparator, each under its own UIName, for every side
 * flag that is true. With all flags false the panel stays empty.
 */
package com.fenvetro.tos.ui.controls.panel.withseparators;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Component without preferred size that shows line separators on the chosen sides (North, West, South, East).
 */
public class HideableSeparator extends JPanel {

    public HideableSeparator(boolean top, boolean left, boolean bottom, boolean right) {
        super(new BorderLayout());
        if (top) {
            add(UIName.set(new LineSeparator(), "HideableSeparator.1"), BorderLayout.NORTH);
        }
        if (left) {
            add(UIName.set(new LineSeparator(), "HideableSeparator.2"), BorderLayout.WEST);
        }
        if (bottom) {
            add(UIName.set(new LineSeparator(), "HideableSeparator.3"), BorderLayout.SOUTH);
        }
        if (right) {
            add(UIName.set(new LineSeparator(), "HideableSeparator.4"), BorderLayout.EAST);
        }
    }

    /**
     * Zero preferred size means layouts that follow preferred sizes give this panel no room. The
     * separators show only where the parent stretches it.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension();
    }
}
