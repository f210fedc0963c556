/*
 * Builds the main area as a tabbed pane with a corner panel on its right, both created for the
 * same context and given fixed UI names.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.panel.TabbedPaneWithRightComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class MainAreaControl extends TabbedPaneWithRightComponent<MainTabControl, MainTabControlCornerPanel> {

    public MainAreaControl(ContextDescriptor cd) {
        super(UIName.set(new MainTabControl(cd), "MainAreaControl.2"),
		        UIName.set(new MainTabControlCornerPanel(cd), "MainAreaControl.1"));
    }
}
