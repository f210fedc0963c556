/*
 * Extends the descriptive symbol selector with an "Include options trades" checkbox in its custom
 * menu items, shown only when the context holds a general symbol. Toggling the checkbox stores the
 * flag and runs the supplied callback, but only when the value actually changes. The flag is saved
 * to and restored from preferences.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.GeneralSymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class ThinkStuffSymbolSelector extends DescriptiveSymbolSelector implements Configurable {

	/**
	 * Localized label for the checkbox, with an English default.
	 */
	public static final String INCLUDE_OPTIONS_TRADES = LocalizerHook.getString_u(
		"userbase.thinkstuff.ThinkStuffSymbolSelector.IncludeOptionsTrades",
		"Include options trades");
	private static final Node<Boolean> INCLUDE_OPTIONS_TRADES_NODE = Node.ofBoolean("INCLUDE_OPTIONS_TRADES", false);

	private final ContextDescriptor cd;
	/**
	 * Runs after each real change to the flag made through the menu item.
	 */
	private final Runnable includeOptionsChangeListener;

	private boolean includeOptionsTrades;

	public ThinkStuffSymbolSelector(ContextDescriptor cd, Runnable includeOptionsChangeListener) {
		super(cd, WatchListMenuMode.SIMPLE);
		this.cd = cd;
		this.includeOptionsChangeListener = includeOptionsChangeListener;
	}

	public boolean isIncludeOptionsTrades() {
		return includeOptionsTrades;
	}

	private void setIncludeOptionsTrades(boolean newIncludeOptionsTrades) {
		// Calling this with the current value does nothing, so the callback never fires without a
		// change.
		if (includeOptionsTrades == newIncludeOptionsTrades)
			return;
		includeOptionsTrades = newIncludeOptionsTrades;
		includeOptionsChangeListener.run();
	}

	@Override
	protected List<JMenuItem> createCustomMenuButtonItems() {
		// The checkbox is offered only when the context has a general symbol value; otherwise the
		// menu gets no custom items.
		return GeneralSymbolProperty.KEY.getValue(cd) != null ? Collections.singletonList(
			createIncludeOptionsMenuItem()) : Collections.<JMenuItem>emptyList();
	}

	private JMenuItem createIncludeOptionsMenuItem() {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(INCLUDE_OPTIONS_TRADES);
		// The checkbox reflects the flag as it stands when the menu item is created.
		item.setSelected(includeOptionsTrades);
		item.addActionListener(e -> setIncludeOptionsTrades(item.isSelected()));
		return item;
	}

	@Override
	public void loadConfiguration(Preferences node) {
		// Loading sets the field directly and does not run the change callback.
		includeOptionsTrades = node.get(INCLUDE_OPTIONS_TRADES_NODE);
	}

	@Override
	public void storeConfiguration(Preferences node) {
		node.put(INCLUDE_OPTIONS_TRADES_NODE, includeOptionsTrades);
	}
}
