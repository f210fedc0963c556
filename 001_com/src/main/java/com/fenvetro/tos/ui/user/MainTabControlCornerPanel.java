/*
 * Right-hand corner of the main tab strip. Glue pushes a separator and the on-demand panel to the
 * far end, and the on-demand panel is added as hideable within the shrinkable layout.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.shrinkable.ShrinkableLayoutPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tod.OnDemandPanel;

class MainTabControlCornerPanel extends ShrinkableLayoutPanel {

	public MainTabControlCornerPanel(ContextDescriptor cd) {
		createContent(cd);
	}

	private void createContent(ContextDescriptor cd) {
		final OnDemandPanel onDemandPanel = UIName.set(new OnDemandPanel(cd), "MainTabControlCornerPanel.2");
		addGlue();
		addSeparator();
		addHideablePanel(onDemandPanel);
	}
}
