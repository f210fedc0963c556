/*
 * Drop-down button that lists the preset grid configurations and applies the chosen one to the
 * gadget. Each click copies the preset's preferences into a new LayoutPreferences, then configures
 * the gadget from the copy's child node named by CELL_NODE_NAME.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.plaf.GroupPopupMenu;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

public class ActiveTraderPresetsButton extends FlatDropDownButton {
	private static final String TOOLTIP = LocalizerHook.getString_u("userbase.acttrader.ActiveTraderPresetsButton.Tooltip", "Grid presets");
	private static final String CELL_NODE_NAME = "ACT_TRD_CELL0"; // Preferences node passed to the gadget when a preset is chosen
	private final ActiveTraderCompositeGadget gadget;

	public ActiveTraderPresetsButton(ActiveTraderCompositeGadget gadget) {
		super(TosIconFactory.getPresetsIcon());
		this.gadget = gadget;
		setToolTipText(TOOLTIP);
		GroupPopupMenu menu = UIName.set(new GroupPopupMenu(), "ActiveTraderPresetsButton.2"); // NON-NLS
		// One menu item per entry of CONFIGS, in array order, all placed in a single menu group.
		int length = ActiveTraderMain.ATConfig.CONFIGS.length;
		List<JMenuItem> menuItems = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			ActiveTraderTabConfiguration config = ActiveTraderMain.ATConfig.CONFIGS[i];
			JMenuItem menuItem = UIName.set(new JMenuItem(config.getName()), "ActiveTraderPresetsButton.1"); // NON-NLS
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new preferences object is filled on every click, so the gadget is
					// configured from a copy and not from the preset's own preferences object.
					Preferences prefs = new LayoutPreferences();
					Preferences.Util.copyNodeContent(config.getPreferences(), prefs);
					ActiveTraderPresetsButton.this.gadget.configure(prefs.node(CELL_NODE_NAME));
				}
			});
			menuItems.add(menuItem);
		}
		menu.addGroup(menuItems);
		setPopupMenu(menu);
	}
}
