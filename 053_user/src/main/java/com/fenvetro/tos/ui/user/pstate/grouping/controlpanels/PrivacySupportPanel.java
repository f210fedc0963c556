/*
 * A drop-down whose collapsed content is the core's header panel. When expanded, its content is
 * the panel list with the header moved to its top. When the main panel is a PositionAcceptorPanel,
 * the header is taken out of it on expand and put back on collapse. The button text follows the
 * acceptor's GUI title whenever the privacy mode or the user properties change.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.controlpanels;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptorPanel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.PrivacySupportPanelMarker;

/**
 * Single top panel for hiding header and whole table
 */
public class PrivacySupportPanel extends ConfigurableDropDownPanel implements PropertyListener,
		PrivacySupportPanelMarker {

	private final PositionAcceptorControlPanelCore core;

	public PrivacySupportPanel(ContextDescriptor cd,
							   PositionAcceptorControlPanelCore core) {
		super(cd, core.getAcceptor().getGuiTitle(), core.getAcceptor().getConfigurationName());
		this.core = core;
		cd.addListener(PrivacyModeProperty.KEY, this);
		cd.addListener(UserProperties.KEY, this);
		setButtonText(core.getAcceptor().getGuiTitle());
	}

	@Override
	protected void doSetExpanded(boolean expanded) {
		if (expanded) {
			setContent(core.getPanelList());
			// Index 0 puts the header above the list entries; it is then removed from the main
			// panel so it is shown only inside the list.
			core.getPanelList().add(core.getHeaderPanel(), 0);
			if (core.getMainPanel() instanceof PositionAcceptorPanel) {
				PositionAcceptorPanel parent = (PositionAcceptorPanel) core.getMainPanel();
				parent.remove(core.getHeaderPanel());
			}
		} else {
			core.getPanelList().remove(core.getHeaderPanel());
			setContent(core.getHeaderPanel());
			if (core.getMainPanel() instanceof PositionAcceptorPanel) {
				PositionAcceptorPanel parent = (PositionAcceptorPanel) core.getMainPanel();
				int position = 0;
				// Finds this panel's index in the main panel so the header can go directly after
				// it; if this panel is at index 2, the header is added at 3.
				while (parent.getComponent(position) != this) {
					position++;
				}
				parent.add(core.getHeaderPanel(), position + 1);
			}
		}
		// The content swap happens before the superclass applies the expanded state, and the
		// drop-down is then revalidated for the new layout.
		super.doSetExpanded(expanded);
		core.getDropDown().revalidate();
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		// Only the two registered keys refresh the title, since the title may change with privacy
		// mode or user settings.
		if (key == PrivacyModeProperty.KEY || key == UserProperties.KEY) {
			setButtonText(core.getAcceptor().getGuiTitle());
		}
	}
}
