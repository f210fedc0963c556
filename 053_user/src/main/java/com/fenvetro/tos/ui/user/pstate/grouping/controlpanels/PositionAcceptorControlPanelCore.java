/*
 * Gives the control panels access to the group they belong to: its acceptor, its panels, its
 * beta-weighting model and control, and its refresh and configuration actions.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.controlpanels;

import com.fenvetro.tos.ui.user.pstate.grouping.BetaWeightingControl;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.Exportable;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * isCustom decides whether ControlPanel offers the rename, delete and move controls.
 */
public interface PositionAcceptorControlPanelCore {
	PositionAcceptor getAcceptor();

	ConfigurableDropDownPanel getDropDown();

	JPanel getPanelList();

	JPanel getHeaderPanel();

	BetaWeightingModel getBetaModel();

	BetaWeightingControl getBetaControl();

	void configureLAF();

	void updateScrollPaneRows();

	boolean isCustom();

	Component getMainPanel();

	Exportable getExportable();
}
