/*
 * Keeps a set of marked symbols for the rows of a TosNodeTable and notifies listeners and the
 * table model when the set changes. install attaches a key listener that toggles the mark of the
 * lead-selected row when the watchlist-select shortcut is pressed. It also registers a
 * SymbolMarkActionItem bound to the helper. Only FullQuoteEntity and OvernightRateEntity rows
 * resolve to a symbol. Single mark and unmark report byUser as true, while bulk changes report
 * false.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.forex.rollover.OvernightRateEntity;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMapping;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.watchlist.SymbolMarkActionItem;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class SymbolMarkHelper {

	public static final Icon MARK_ICON = new SeahorseColoredCharacterIcon(IconFontCharacter.CHECK_MARK_SMALL,
			new SimpleColorGetter(ColorKey.D_107, ColorKey.B_202));

	private final Set<String> markedSymbols;

	private final ContextDescriptor cd;
	private final TosNodeTable<?> table;

	/**
	 * A copy-on-write list lets a listener add or remove listeners while fireMarkChanged is
	 * iterating.
	 */
	private final List<SymbolMarkListener> listeners;
	private final KeyListener listener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			ShortcutKey key = getShortcutKey();
			// When no shortcut is configured, key is null and a non-null ShortcutKey never equals
			// it, so nothing toggles.
			if (ShortcutKey.valueOf(e).equals(key)) {
				// Rows that are not quote or rate entities give a null symbol: isMarked(null) is
				// false and mark(null) returns early, so they are ignored.
				final String symbol = getSymbol(table.getSelectionModel().getLeadSelectionIndex());
				if (isMarked(symbol)) {
					unmark(symbol);
				} else {
					mark(symbol);
				}
			}
		}
	};

	public static SymbolMarkHelper install(ContextDescriptor cd, TosNodeTable<?> table) {
		SymbolMarkHelper helper = new SymbolMarkHelper(cd, table);
		table.addKeyListener(helper.listener);
		ActionRegistry.registerAction(cd, SymbolMarkActionItem.SYMBOL_MARK,
				new SymbolMarkActionItem(helper));
		return helper;
	}

	private SymbolMarkHelper(ContextDescriptor cd, TosNodeTable<?> table) {
		this.cd = cd;
		this.table = table;
		markedSymbols = new HashSet<>();
		listeners = new CopyOnWriteArrayList<>();
	}

	public void mark(String symbol) {
		if (symbol == null || symbol.isEmpty())
			return; // nothing to mark;
		// A duplicate add returns false, so marking an already marked symbol fires nothing.
		if (markedSymbols.add(symbol)) {
			fireMarkChanged(true);
		}
	}

	public void unmark(String symbol) {
		// Unmarking a symbol that is not marked, including null, fires nothing.
		if (markedSymbols.remove(symbol)) {
			fireMarkChanged(true);
		}
	}

	public boolean isMarked(String symbol) {
		return markedSymbols.contains(symbol);
	}

	public boolean isMarkedRow(int row) {
		return isMarked(getSymbol(row));
	}

	private String getSymbol(int row) {
		Object o = table.getModel().getEntity(row);
		String symbol = null;
		if (o instanceof FullQuoteEntity) {
			symbol = ((FullQuoteEntity) o).getSymbol();
		} else if (o instanceof OvernightRateEntity) {
			symbol = ((OvernightRateEntity) o).getSymbol();
		}
		return symbol;
	}

	public ShortcutKey getShortcutKey() {
		ShortcutMapping mapping = ShortcutMapping.lookup(cd);
		if (mapping == null)
			return null;
		return mapping.getEnabledByShortcutId(ShortcutId.WATCHLIST_SELECT);
	}

	/**
	 * Return modifiable set of current marked symbols.
	 * @return modifiable set of marked symbols.
	 */
	public Set<String> getMarkedSymbols() {
		// Returns a copy, so callers may change it without affecting the helper.
		return new HashSet<>(markedSymbols);
	}

	/**
	 * Returns true if symbols set is empty, false otherwise.
	 * @return true if symbols set is empty, false otherwise.
	 */
	public boolean isEmpty() {
		return markedSymbols.isEmpty();
	}

	/**
	 * Clears marked symbols set
	 */
	public void clearMarkedSymbols() {
		markedSymbols.clear();
		// Fires even when the set was already empty.
		fireMarkChanged(false);
	}

	/**
	 * Adds provided collection to marked symbols set
	 * @param newMarkedSymbols symbols
	 */
	public void addMarkedSymbols(Collection<String> newMarkedSymbols) {
		markedSymbols.addAll(newMarkedSymbols);
		// Fires once with byUser false, even if every symbol was already marked.
		fireMarkChanged(false);
	}

	/**
	 * Sets marked symbols set to provided set
	 * @param newMarkedSymbols new set of marked symbols
	 */
	public void setMarkedSymbols(Collection<String> newMarkedSymbols) {
		markedSymbols.clear();
		// clear itself fires nothing, so replacing the set produces exactly one notification, from
		// addMarkedSymbols.
		addMarkedSymbols(newMarkedSymbols);
	}

	public void addMarkListener(SymbolMarkListener listener) {
		listeners.add(listener);
	}

	public void removeMarkListener(SymbolMarkListener listener) {
		listeners.remove(listener);
	}

	protected void fireMarkChanged(boolean byUser) {
		for (SymbolMarkListener listener : listeners) {
			listener.markInformationChanged(byUser);
		}
		// The table model is refreshed after all listeners, so the table redraws mark state for
		// every row.
		table.getModel().fireTableDataChanged();
	}

	public interface SymbolMarkListener {
		public void markInformationChanged(boolean byUser);
	}
}
