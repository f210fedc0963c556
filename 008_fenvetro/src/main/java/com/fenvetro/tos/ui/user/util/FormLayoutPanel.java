/*
 * Builds a two-column form inside a grid-bag panel that is padded by rigid areas on all four
 * sides. Each addField call puts a label in the left column and its field in the right, forming
 * one row. Both columns share two constraint objects, and the field's fill is set just before the
 * field is added.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Framework for panels that use layout "field title" on the left and field itself on the right
 */
public class FormLayoutPanel extends JPanel {

    /**
     * Labels sit against the right edge of their one-column cell, next to their field.
     */
    private final GridBagConstraints leftConstraints  = createConstraints(GridBagConstraints.EAST, 1);
    /**
     * REMAINDER ends the row after the field, so the next addField starts a new row.
     */
    private final GridBagConstraints rightConstraints = createConstraints(GridBagConstraints.WEST, GridBagConstraints.REMAINDER);

    JPanel panel = new JPanel(new EnhancedGridBagLayout());

    public FormLayoutPanel() {
        this(5, 5, 10, 5);
    }

    /**
     * Side gaps are rigid areas one pixel tall in a horizontal box, and top and bottom gaps are
     * areas one pixel wide in the vertical box around it.
     */
    public FormLayoutPanel(int top, int left, int bottom, int right) {
        JPanel borderPanel = new JPanel();
        borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.X_AXIS));
        borderPanel.add(Box.createRigidArea(new Dimension(left, 1)));
        borderPanel.add(panel);
        borderPanel.add(Box.createRigidArea(new Dimension(right, 1)));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createRigidArea(new Dimension(1, top)));
        add(borderPanel);
        add(Box.createRigidArea(new Dimension(1, bottom)));
    }

    private static GridBagConstraints createConstraints(int anchor, int gridWidth) {
        GridBagConstraints gbc = new GridBagConstraints();
        // 5 pixels above and on each side of every cell, and none below.
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = anchor;
        gbc.gridwidth = gridWidth;
        return gbc;
    }

    public void addField(String label, Component field) {
        // The created label gets the component name "FormLayoutPanel.1".
        addField(UIName.set(new JLabel(label), "FormLayoutPanel.1"), field);
    }

    public void addField(Component label, Component field) {
        addField(label, field, GridBagConstraints.NONE);
    }

    public void addField(Component label, Component field, int fill) {
        panel.add(label, leftConstraints);
        // fill is written into the shared right-hand constraints on every call, so each field gets
        // the fill passed here rather than the previous call's value.
        rightConstraints.fill = fill;
        panel.add(field, rightConstraints);
    }
}
