/*
 * A privacy panel that switches headless mode on right after construction.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.controlpanels;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public class PrivacySupportHeaderlessPanel extends PrivacySupportPanel {
	public PrivacySupportHeaderlessPanel(ContextDescriptor cd,
										 PositionAcceptorControlPanelCore core) {
		super(cd, core);
		setHeadless(true);
	}
}
