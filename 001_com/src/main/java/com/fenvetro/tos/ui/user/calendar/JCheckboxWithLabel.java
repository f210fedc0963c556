/*
 * Puts a checkbox, a text label and a hover label side by side in one BorderLayout panel, and
 * makes a click on the text label toggle the checkbox. Callers supply all three components and
 * place the panel from getPanel in their own layout.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JCheckboxWithLabel {
    private final JPanel panel = UIName.set(new JPanel(new BorderLayout()), "JCheckboxWithLabel.1");
    private final JCheckBox checkBox;
    private final JLabel label;
    private final JLabel hoverLabel;
    public JCheckboxWithLabel(JCheckBox checkBox, JLabel label, JLabel hoverLabel) {
        this.checkBox = checkBox;
        this.label = label;
        this.hoverLabel = hoverLabel;
        // West, center and east give the order checkbox, label, hover label, with the label taking
        // any extra width.
        panel.add(checkBox, BorderLayout.WEST);
        panel.add(label, BorderLayout.CENTER);
        panel.add(hoverLabel, BorderLayout.EAST);

        // Only the main label forwards clicks; the hover label gets no listener. doClick runs a
        // full programmatic click, so the checkbox's own listeners fire as if the user had clicked
        // it.
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                checkBox.doClick();
            }
        });
    }

    public JPanel getPanel() {
        return panel;
    }

    public JCheckBox getCheckBox() {
        return checkBox;
    }

    public JLabel getLabel() {
        return label;
    }

    public JLabel getHoverLabel() {
        return hoverLabel;
    }

}
