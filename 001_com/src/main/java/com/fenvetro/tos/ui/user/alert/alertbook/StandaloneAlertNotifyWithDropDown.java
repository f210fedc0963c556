/*
 * A notify-with drop-down for a standalone dialog. It starts expanded and in static mode, and
 * after each enabled-state update it repacks its window so the dialog resizes to its content.
 */
package com.fenvetro.tos.ui.user.alert.alertbook;

import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithDropDown;

import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class StandaloneAlertNotifyWithDropDown extends AlertNotifyWithDropDown {

	public StandaloneAlertNotifyWithDropDown(final StandaloneAlertNotifyWithModel model, List<JComponent> contentPanels) {
		super(model, contentPanels);
		setExpanded(true);
		setStaticMode(true);
	}

	@Override
	protected void updateEnabledState() {
		super.updateEnabledState();
		Window window = SwingUtilities.getWindowAncestor(this);
		// Before the component is placed in a window there is no ancestor, so updates made during
		// construction skip the repack.
		if (window != null) {
			window.pack();
		}
	}
}
