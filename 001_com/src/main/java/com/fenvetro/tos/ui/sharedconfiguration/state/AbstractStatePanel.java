package com.fenvetro.tos.ui.sharedconfiguration.state;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Optional;

/**
 * This is an abstract base class for displaying a component with information about current state.
 * It consists of an image component and a description component.
 */
abstract class AbstractStatePanel extends CustomPanel {

    private CustomLabel descriptionLabel;

    /**
     * Runs createContent, and with it the subclasses' create methods, before any subclass field
     * initializer runs. A subclass field set there must have no initializer, or it would be reset
     * right after.
     */
    protected AbstractStatePanel() {
        // Set the layout manager and content
        setLayout(new BorderLayout(ShareConfigDialog.getGap(this) / 2, 0));
        createContent();
    }

    protected void createContent() {
        // Add the image and description components to the panel
        add(createImageComponent(), BorderLayout.WEST);
        descriptionLabel = createDescriptionComponent();
        add(descriptionLabel, BorderLayout.CENTER);
    }

    @Override
    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter) {
        super.setColorSchemeGetter(colorSchemeGetter);
        // Set the color scheme getter for the description label if it is not null
        Optional.ofNullable(descriptionLabel).ifPresent(label -> label.setColorSchemeGetter(colorSchemeGetter));
    }

    // Abstract methods to be implemented by subclasses to create the image and description components
    protected abstract Component createImageComponent();
    protected abstract CustomLabel createDescriptionComponent();
}
