/*
 * Stacks a divider strip above the given component with BorderLayout. SlideDividerContainer
 * listens to the strip's button to toggle the panel.
 */
package com.fenvetro.tos.ui.user.util.slide.divider;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class DividerContentPanel extends JPanel {

    private final DividerPanel dividerPanel =
        UIName.set(new DividerPanel(), "DividerContentPanel.1");

    public DividerContentPanel(final Component component) {
        super(new BorderLayout());
        add(dividerPanel, BorderLayout.NORTH);
        add(component, BorderLayout.CENTER);
    }

    public DividerPanel getDividerPanel() {
        return dividerPanel;
    }
}
