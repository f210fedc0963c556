/*
 * Builds a title bar with a settings button that opens column configuration through the core. By
 * default it also has a menu button with print and export groups. Subclasses change the menu by
 * overriding createMenuButton. The constructor calls createMenuButton after cd and core are
 * assigned, so overrides can use both.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.controlpanels;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.PrintExport;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Panel for edit and print functionality of table
 */
public class CustomizeColumnsPanel extends DefaultTitlePanel {

	private static final String SETTINGS_BTN_TOOLTIP = LocalizerHook.getString_u(
			"usermonitor.pstate.grouping.controlpanels.CustomizeColumnsPanel.SettingsBtnTooltip",
			"Customize columns");

	protected final ContextDescriptor cd;
	protected PositionAcceptorControlPanelCore core;

	public CustomizeColumnsPanel(ContextDescriptor cd, PositionAcceptorControlPanelCore core) {
		// By default the panel includes the menu button.
		this(cd, core, true);
	}

	public CustomizeColumnsPanel(ContextDescriptor cd, PositionAcceptorControlPanelCore core, boolean menuButtonNeeded) {
		this.cd = cd;
		this.core = core;
		addToTheRight(createSettingsButton(core));
		if (menuButtonNeeded) {
			addToTheRight(createMenuButton());
		}
		// Each user property change makes the core recompute its scroll pane rows.
		cd.addListener(UserProperties.KEY, key -> core.updateScrollPaneRows());
	}

	/**
	 * Static, so a settings button can be built for any core without creating this panel.
	 */
	public static JButton createSettingsButton(PositionAcceptorControlPanelCore core) {
		JButton settingsButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.SETTINGS)),
				"CustomizeColumnsPanel.1");
		settingsButton.addActionListener(e -> core.configureLAF());
		settingsButton.setToolTipText(SETTINGS_BTN_TOOLTIP);
		return settingsButton;
	}

	protected JComponent createMenuButton() {
		// The print and export groups are gathered once, when the button is built.
		return UIName.set(new MenuButton(), "CustomizeColumnsPanel.2")
				.addAllGroups(new PrintExport(cd, this, core.getExportable()).getAllMenuItemGroups());
	}
}
