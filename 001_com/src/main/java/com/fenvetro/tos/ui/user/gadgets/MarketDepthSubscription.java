/*
 * Keeps a most-recently-selected list of up to 15 symbols taken from symbol strings and orders, a
 * map from composite symbol to a copy of each multi-leg order, and the set chosen by the latest
 * call. After every subscribe or unsubscribe the object stores itself again under KEY in its
 * context.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * QuickView subscription for market depth central.
 */
public class MarketDepthSubscription {
	public static final AlwaysFirePropertyKey<MarketDepthSubscription> KEY = new AlwaysFirePropertyKey<>(false);

	private static final int MAX_COUNT = 15;

	private final ContextDescriptor cd;

	// Stores symbol -> order with the most recent selected orders
	private final HashMap<String, OrderData> orders = new HashMap<>();

	// Stores up to 'MAX_COUNT' symbols and complex orders in the same order as they were selected
	private final ArrayList<String> ordered_symbols = new ArrayList<>();

	// Stores only the items selected by the latest call
	private final HashSet<String> selected_symbols = new HashSet<>();

	public MarketDepthSubscription(ContextDescriptor cd) {
		this.cd = cd;
		cd.bind(MarketDepthSubscription.KEY);
		KEY.setValue(cd, this);
	}

	/**
	 * Each symbol is removed and re-appended, so the list never holds duplicates and its end is
	 * the newest; items that are neither String nor OrderData are skipped.
	 */
	public void subscribe(Collection items) {
		selected_symbols.clear();
		for (Object item : items) {
			if (item instanceof String) {
				String symbol = Util.dropExchange((String)item);
				ordered_symbols.remove(symbol);
				ordered_symbols.add(symbol);
				selected_symbols.add(symbol);
			}
			if (item instanceof OrderData) {
				OrderData order = new OrderData((OrderData)item);
				// Only orders with more than one leg get a composite entry; every leg's symbol is
				// added as well.
				if (order.getLegsCount() > 1) {
					order.scaleQuantity(1.);
					String composite_symbol = FullQuoteAgent.getSymbolForItem(cd, order);
					orders.put(composite_symbol, order);
					ordered_symbols.remove(composite_symbol);
					ordered_symbols.add(composite_symbol);
					selected_symbols.add(composite_symbol);
				}
				for (int i = 0; i < order.getLegsCount(); i++) {
					String symbol = order.getLeg(i).getInstrument().getSymbol();
					ordered_symbols.remove(symbol);
					ordered_symbols.add(symbol);
					selected_symbols.add(symbol);
				}
			}
		}
		// Trims from the oldest end; 14 symbols plus a new two-leg order (composite and two legs)
		// gives 17, so the two oldest go, along with any map or selection entry for them.
		while (ordered_symbols.size() > MAX_COUNT) {
			// Removing the most "old" item in the list (i.e. the first one) 
			String symbol = ordered_symbols.remove(0);
			orders.remove(symbol);
			selected_symbols.remove(symbol);
		}
		KEY.setValue(cd, this);
	}


	/**
	 * The selection is emptied rather than edited.
	 */
	public void unsubscribe(Collection<String> symbols) {
		selected_symbols.clear();
		for (String symbol : symbols) {
			orders.remove(symbol);
			ordered_symbols.remove(symbol);
		}
		KEY.setValue(cd, this);
	}

	/**
	 * Returns the internal list itself, oldest first.
	 */
	public List<String> getSymbols() {
		return ordered_symbols;
	}

	public Set<String> getSelectedSymbols() {
		return selected_symbols;
	}

	/**
	 * A composite symbol resolves to its stored order, anything else to the symbol itself.
	 */
	public Object getRegionalItem(String symbol) {
		OrderData order = orders.get(symbol);
		return order == null ? symbol : order;
	}
}
