/*
 * Right top-bar container holding, after a glue, six controls in fixed order with separators
 * between them. The external-page, home screen and setup buttons are added as hideable buttons;
 * messages, support and chat are added as button containers. Enabling or disabling the panel
 * cascades to all descendants.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.shrinkable.ButtonContainerInterface;
import com.fenvetro.tos.ui.controls.layout.shrinkable.ShrinkableLayoutPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.Util;

import javax.swing.AbstractButton;

public class TopBarRightPanel extends ShrinkableLayoutPanel {

    public TopBarRightPanel(ContextDescriptor cd, boolean isMac) {
        addGlue();
        addSeparator();
        // Each control gets a fixed UI name; the numeric suffixes do not follow on-screen order.
        addHideableButton((AbstractButton) UIName.set(new SchwabWebButton(cd), "TopBarRightPanel.6"));
        addSeparator();
        addHideableButton((AbstractButton) UIName.set(new HomeScreenButton(cd), "TopBarRightPanel.3"));
        addSeparator();
        addButtonContainer((ButtonContainerInterface) UIName.set(new MessagesButton(cd), "TopBarRightPanel.2"));
        addSeparator();
        addButtonContainer((ButtonContainerInterface) UIName.set(new SupportButton(cd), "TopBarRightPanel.4"));
        addSeparator();
        addButtonContainer((ButtonContainerInterface) UIName.set(new ChatButton(cd), "TopBarRightPanel.5"));
        addSeparator();
        addHideableButton((AbstractButton) UIName.set(new SetupButton(cd), "TopBarRightPanel.1"));
        // On Mac the panel ends at the setup button; on other platforms a trailing separator
        // follows it.
        if (!isMac) {
            addSeparator();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Util.setChildrenEnabledRecursively(this, enabled);
    }
}
