/*
 * Shows one given line of text as a left-aligned label in a MigLayout panel, and the label is
 * tagged with a fixed component name.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SharedConfigSingleLineTextPanel extends JPanel {

    public SharedConfigSingleLineTextPanel(String textLine) {
        initLayout(textLine);
    }

    private void initLayout(String textLine) {
        setLayout(new MigLayout());
        add(UIName.set(new JLabel(textLine),"SharedConfigSingleLineTextPanel.2"), "left, wrap, span");
    }
}
