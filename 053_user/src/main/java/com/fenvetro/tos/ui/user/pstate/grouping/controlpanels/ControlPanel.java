/*
 * Builds the title bar of one position group. The group title sits in the core's drop-down, and a
 * settings button switches edit mode on and off. In edit mode a custom group also gets a rename
 * field, a delete button, move up and down buttons, and column customization. updateState rebuilds
 * the whole bar each time from editMode, the acceptor and the beta-weighting flag. It runs at
 * construction, on user property changes, on each edit-mode switch and when the weighting flag
 * flips. Renames are checked and applied when edit mode is left, and reorder and removal go
 * through the context's PositionGroupManager.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.controlpanels;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.JTextFieldWithLimit;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.CompoundBetaWeightingModel;
import com.fenvetro.tos.ui.user.pstate.grouping.CustomAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionGroupManager;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Panel that provides functionality of editing fields, settings button and so on for {@link PositionAcceptor}.
 */
public class ControlPanel extends DefaultTitlePanel implements BetaWeightingModel.WeakBetaWeightingListener {

	private static final String GROUP_NAME_CANNOT_BE_EMPTY_MESSAGE = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.ControlPanel.GroupNameCannotBeEmptyMessage",
			"Group name cannot be empty");

	private static final String GROUP_WITH_SAME_NAME_EXISTS_MESSAGE = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.ControlPanel.GroupWithSameNameExistsMessage",
			"Group with same name already exists");

	/**
	 * Formatted with 50, the same limit that is passed to the name field and checked in
	 * changeEditMode.
	 */
	private static final String GROUP_NAME_SYMBOLS_LIMIT_MESSAGE = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.ControlPanel.GroupNameSymbolsLimitMessage",
			"Group name cannot have more than %d symbols");

	/**
	 * The %s is filled with the acceptor's toString(), not its getName().
	 */
	private static final String ARE_YOU_SURE_YOU_WANT_TO_REMOVE_GROUP = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.ControlPanel.AreYouSureYouWantToRemoveGroup",
			"Are you sure you want to remove group '%s'?");

	private static final String CONFIRM_TEXT = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.ControlPanel.ConfirmText",
			"Confirm");

	public static final String CUSTOMIZE_COLUMNS_TEXT = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.ControlPanel.CustomizeColumnsText",
			"Customize Columns");

	public static final String DELETE_GROUP_TEXT = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.ControlPanel.DeleteGroupText",
			"Delete Group");

	private final PositionAcceptorControlPanelCore core;

	private final JButton settingsButton;
	private final JButton deleteButton;

	private final JButton shiftUpButton;
	private final JButton shiftDownButton;

	private final JTextField nameField;
	private final JButton customizeButton;

	private final PositionGroupManager manager;

	/**
	 * Starts false and is flipped only by changeEditMode.
	 */
	private boolean editMode;

	/**
	 * The isWeighted() result at the last updateState, so betaWeightingChanged can tell whether
	 * the flag really changed.
	 */
	private boolean weighted;

	public ControlPanel(ContextDescriptor cd, PositionAcceptorControlPanelCore core,
						BetaWeightingModel betaModel) {
		this.core = core;
		manager = PositionGroupManager.lookup(cd);
		// The 50 passed here matches the length limit that changeEditMode enforces.
		nameField = UIName.set(new JTextFieldWithLimit(50), "ControlPanel.11");
		// The field is the name length plus 6 columns wide, but never narrower than 26: a
		// 30-character name gives 36 and a 10-character name gives 26.
		nameField.setColumns(getNameFieldColumns());
		customizeButton = UIName.set(new FlatButton(CUSTOMIZE_COLUMNS_TEXT), "ControlPanel.13");
		customizeButton.addActionListener(ae -> core.configureLAF());
		deleteButton = UIName.set(new FlatButton(DELETE_GROUP_TEXT), "ControlPanel.9");
		deleteButton.addActionListener(ae -> removeAcceptor());
		settingsButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS)),
				"ControlPanel.10");
		settingsButton.addActionListener(ae -> changeEditMode());
		shiftUpButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.SHIFT_UP)),
				"ControlPanel.12");
		// The cast relies on updateState showing this button only for CustomAcceptor instances;
		// the down button below relies on the same check.
		shiftUpButton.addActionListener(ae -> manager.moveCustomAcceptorUp((CustomAcceptor) core.getAcceptor()));
		shiftDownButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.SHIFT_DOWN)),
				"ControlPanel.14");
		shiftDownButton.addActionListener(ae -> manager.moveCustomAcceptorDown((CustomAcceptor) core.getAcceptor()));
		// Lays out the initial bar before any listener can trigger a rebuild.
		updateState();
		// Any change to the user properties rebuilds the bar.
		cd.addListener(UserProperties.KEY, key -> updateState());
		// The panel registers on the model passed in, but isWeighted reads core.getBetaModel(), so
		// both should refer to the same weighting state.
		betaModel.addWeakBetaWeightingListener(this);
	}

	private int getNameFieldColumns() {
		return Math.max(core.getAcceptor().getName().length() + 6, 26);
	}

	@Override
	public void betaWeightingChanged() {
		// Rebuilds only when the effective flag differs from the cached one, so other weighting
		// notifications cause no relayout.
		if (weighted != isWeighted()) {
			updateState();
		}
	}

	protected void updateState() {
		// Clearing first lets every call build the bar from nothing. The fixed order of the add
		// calls below sets the component sequence, with settings always added last.
		clear();
		PositionAcceptor acceptor = getAcceptor();
		// While a custom group is being renamed, its name is in nameField, so the button shows
		// only the prefix; otherwise it shows the full GUI title.
		core.getDropDown().setButtonText(editMode && isCustom() ? acceptor.getPrefix() : acceptor.getGuiTitle());
		if (editMode && isCustom()) {
			addToTheLeft(nameField);
			addToTheRight(deleteButton);
		}
		weighted = isWeighted();
		if (editMode) {
			addToTheRight(customizeButton);
		}
		// The beta control never appears for forex acceptors. Otherwise it shows when weighting is
		// on, or during editing so that the user can turn weighting on.
		addToTheRightIf(core.getBetaControl(),
				!acceptor.isForex() && (weighted || editMode));
		// The top custom group gets no up button and the bottom one no down button, so each move
		// always has a neighbour to swap with.
		addToTheRightIf(shiftUpButton,
				isCustom() && editMode && acceptor instanceof CustomAcceptor && !manager.isTopCustomAcceptor((CustomAcceptor) acceptor));
		addToTheRightIf(shiftDownButton,
				isCustom() && editMode && acceptor instanceof CustomAcceptor && !manager.isBottomCustomAcceptor((CustomAcceptor) acceptor));
		addToTheRight(settingsButton);
	}

	private boolean isWeighted() {
		BetaWeightingModel betaModel = core.getBetaModel();
		// A compound model is judged by its local flag, while other models use their general flag.
		return betaModel instanceof CompoundBetaWeightingModel
				? ((CompoundBetaWeightingModel) betaModel).isUseBetaWeightingLocally()
				: betaModel.isUseBetaWeighting();
	}

	private void addToTheRightIf(Component c, boolean condition) {
		if (condition) {
			addToTheRight(c);
		}
	}

	private void removeAcceptor() {
		PositionAcceptor acceptor = core.getAcceptor();
		// Only a CustomAcceptor can be removed, and only after the user confirms; 0 is
		// JOptionPane.YES_OPTION.
		if (acceptor instanceof CustomAcceptor && Dialogs.showConfirm(
				core.getMainPanel(), String.format(ARE_YOU_SURE_YOU_WANT_TO_REMOVE_GROUP, acceptor.toString()),
				CONFIRM_TEXT, JOptionPane.YES_NO_OPTION) == 0) {
			manager.removeCustomAcceptor((CustomAcceptor) acceptor);
		}
	}

	private void changeEditMode() {
		// Validation runs only when leaving edit mode on a custom group whose field text differs
		// from the current name; an unchanged name skips all checks.
		if (editMode && isCustom()
				&& !core.getAcceptor().getName().equals(nameField.getText())) {
			String problem = null;
			String text = nameField.getText();
			// An empty name is rejected unless the acceptor allows one.
			if (text.length() < 1 && !((CustomAcceptor) core.getAcceptor()).canHasEmptyName()) {
				problem = GROUP_NAME_CANNOT_BE_EMPTY_MESSAGE;
			} else if (text.length() > 50) {
				problem = String.format(GROUP_NAME_SYMBOLS_LIMIT_MESSAGE, 50);
			} else if (!manager.renameCustomAcceptor((CustomAcceptor) core.getAcceptor(), text)) {
				problem = GROUP_WITH_SAME_NAME_EXISTS_MESSAGE;
			}
			// On an error the dialog is shown, but edit mode still switches off below.
			if (problem != null) {
				Dialogs.showError(nameField, problem);
			}
		}
		editMode = !editMode;
		// Resetting the field to the acceptor's current name drops any rejected text and prepares
		// the field for the next edit.
		nameField.setText(core.getAcceptor().getName());
		updateState();
	}

	private boolean isCustom() {
		return core.isCustom();
	}

	private PositionAcceptor getAcceptor() {
		return core.getAcceptor();
	}

}
