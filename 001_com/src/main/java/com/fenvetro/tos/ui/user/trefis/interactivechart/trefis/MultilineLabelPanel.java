/*
 * Hosts one label component stretched across the panel's full width, and mirrors mouse listener
 * registration onto that label.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

class MultilineLabelPanel extends CustomPanel {
    private final JComponent label;

    MultilineLabelPanel(JComponent label) {
        super(new GridBagLayout());
        this.label = label;
        GridBagConstraints gbc = new GridBagConstraints();
        // Horizontal fill with a weightx of 1 makes the label take all spare width instead of
        // sitting centred at its preferred size.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1d;
        add(label, gbc);
    }

    @Override
    public synchronized void addMouseListener(MouseListener mouseListener) {
        super.addMouseListener(mouseListener);
        // Adding the listener to both means it hears presses whether they land on the label or on
        // the panel around it; removal mirrors this.
        label.addMouseListener(mouseListener);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener mouseListener) {
        super.removeMouseListener(mouseListener);
        label.removeMouseListener(mouseListener);
    }
}
