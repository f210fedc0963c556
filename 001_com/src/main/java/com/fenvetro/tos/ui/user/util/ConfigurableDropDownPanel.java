/*
 * A drop-down panel whose expanded state is saved under a configuration name by an
 * ExpandableConfigurator registered when the panel is built. It also keeps the context descriptor
 * it was built with.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class ConfigurableDropDownPanel extends DropDownPanel {
    private final ExpandableConfigurator expandableConfigurator;
    private final ContextDescriptor cd;

    public ConfigurableDropDownPanel(ContextDescriptor cd, String buttonText, @NonNls String configName) {
        // Starts with no title or content component.
        this(cd, buttonText, null, null, configName);
    }

    public ConfigurableDropDownPanel(ContextDescriptor cd, String buttonText, JComponent title, JComponent content, @NonNls String configurationName) {
        super(buttonText, title, content);
        this.cd = cd;
        expandableConfigurator = new ExpandableConfigurator(this);
        // Registration ties the expanded state to configurationName in context cd.
        expandableConfigurator.registerConfiguration(cd, configurationName);
    }

    /**
     * The method is final so subclasses cannot bypass the configurator's default expansion.
     */
    public final void setExpandedByDefault(boolean expandedByDefault) {
        expandableConfigurator.setExpandedByDefault(expandedByDefault);
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }
}
