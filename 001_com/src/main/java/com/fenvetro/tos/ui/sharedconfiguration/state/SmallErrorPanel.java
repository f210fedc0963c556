package com.fenvetro.tos.ui.sharedconfiguration.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * This class is a custom panel that displays an error message with a small error icon.
 */
public class SmallErrorPanel extends AbstractStatePanel {
    /**
     * Assigned by createDescriptionComponent during the superclass constructor. It has no
     * initializer, so that value is kept.
     */
    private CustomLabel description; // The label that displays the error message

    /**
     * Constructs a SmallErrorPanel object with the specified error message.
     * @param s The error message to display
     */
    public SmallErrorPanel(String s) {
        // description is already set here, because the superclass constructor built the content
        // before this body runs.
        description.setText(s); // Set the error message in the description label
    }

    @Override
    protected Component createImageComponent() {
        // Create the image component for the panel
        return UIName.set(new JLabel(UIManager.getIcon("smallErrorIcon")), "SmallErrorPanel.1");
    }

    @Override
    protected CustomLabel createDescriptionComponent() {
        // Create the description component for the panel
        return description = UIName.set(new CustomLabel(), "SmallErrorPanel.2");
    }
}
