/*
 * Replaces the inherited menu with one built on demand. It holds a position-grouping arrangement
 * item followed by the print and export groups. Choosing a grouping in the local grouping model
 * stores its id as the POSITION_GROUPING user property and refreshes the rows.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.controlpanels;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.pstate.PositionGrouping;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionsGroupingListener;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionsLocalGrouping;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.useritems.ArrangePositionsGroupingMenu;
import com.fenvetro.tos.ui.user.util.PrintExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Control panel for individual positions. Its menu contains position grouping arrangement
 * and print/export items.
 */
public class IndividualPositionControlPanel extends CustomizeColumnsPanel {

	public IndividualPositionControlPanel(ContextDescriptor cd,
			PositionAcceptorControlPanelCore core) {
		super(cd, core);
	}

	@Override
	protected JComponent createMenuButton() {
		// Each menu button gets its own grouping model, which feeds both the listener and the
		// arrangement menu.
		PositionsLocalGrouping localGrouping = new PositionsLocalGrouping(cd);

		localGrouping.addListener(new PositionsGroupingListener() {
			@Override
			public void dataChanged() {
			}

			@Override
			public void selectedItemChanged(Object source) {
				// Selection events fired while the model is updating itself are ignored, so they
				// are not written back as a user choice.
				if (!localGrouping.isBusyOnUpdate()) {
					try {
						// If the property is not bound, the exception is swallowed and the row
						// refresh is skipped.
						UserProperties.set(cd, UserProperty.POSITION_GROUPING,
								localGrouping.getSelectedItem().getId());
						core.updateScrollPaneRows();
					} catch (PropertyContext.PropertyNotBoundException ignored) {
					}
				}
			}
		});
		ArrangePositionsGroupingMenu arrangePositionsGroupingMenu = UIName.set(
				new ArrangePositionsGroupingMenu(cd, localGrouping),
				"IndividualPositionControlPanel.2");
		PrintExport printExport = new PrintExport(cd, this, core.getExportable());
		return UIName.set(
				new LazyMenuButton(() -> {
					List<List<JMenuItem>> menuItems = new ArrayList<>(2);
					JMenuItem arrangePositionsMenuItem = arrangePositionsGroupingMenu.createMenuItem();
					if (arrangePositionsMenuItem != null) {
						menuItems.add(Collections.singletonList(arrangePositionsMenuItem));
					}
					menuItems.addAll(printExport.getAllMenuItemGroups());
					return menuItems;
				}),
				"IndividualPositionControlPanel.1");
	}
}
