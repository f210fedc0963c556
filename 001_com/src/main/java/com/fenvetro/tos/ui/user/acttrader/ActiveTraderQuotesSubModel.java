/*
 * Maps Level II quote entries onto the trader model's price rows, storing each row's bid and ask
 * size and ranking the rows that have a size. setQuotes stores the list and recomputes;
 * updateBidAskSizes clears every row and both maps, refills sizes, fires a list change, then
 * assigns ranks. Bids are ranked from the highest price down and asks from the lowest up; the
 * getters cap the rank at GRADIENT_COLORS_COUNT - 1 and give -1 for a row with no size.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntityAgent;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 *  Contains indexes for Bid and Ask sizes in {@link PriceStat} except empty bid and empty ask sizes
 */
public class ActiveTraderQuotesSubModel {
	private static final int GRADIENT_COLORS_COUNT = 5;

	/**
	 * Makes the bid map iterate from the highest price down, so rank 0 goes to the highest bid.
	 */
	private static final Comparator<Double> INVERTED_COMPARATOR = new Comparator<Double>() {
		@Override
		public int compare(Double o1, Double o2) {
			return o2.compareTo(o1);
		}
	};

	/**
	 * Null until setQuotes is called; updateBidAskSizes reads its size, so it must be set first.
	 */
	private EntityList<FullQuoteEntity> quotes;

	/**
	 * Keyed by row price; each value is 0 when added and replaced by a rank in fillIndexes.
	 */
	private final Map<Double, Integer> bidPrices = new TreeMap<Double, Integer>(INVERTED_COMPARATOR);
	private final Map<Double, Integer> askPrices = new TreeMap<Double, Integer>();

	private final ActiveTraderModel activeTraderModel;

    public ActiveTraderQuotesSubModel(ActiveTraderModel activeTraderModel) {
        this.activeTraderModel = activeTraderModel;
    }

	/**
	 * Returns gradient color index of bid size for given {@link PriceStat} or <code>-1</code>.
	 */
	public int getBidIndex(PriceStat e) {
		return getIndex(e, bidPrices);
	}

	/**
	 * Returns gradient color index of ask size for given {@link PriceStat} or <code>-1</code>.
	 */
	public int getAskIndex(PriceStat e) {
		return getIndex(e, askPrices);
	}

	/**
	 * Example with seven ranked prices: rank 6 returns 4, rank 2 returns 2, and a price absent
	 * from the map returns -1.
	 */
	private static int getIndex(PriceStat e, Map<Double, Integer> prices) {
		if (!prices.containsKey(e.price()))
			return -1;
		Integer index = prices.get(e.price());
		return index >= GRADIENT_COLORS_COUNT ? GRADIENT_COLORS_COUNT - 1 : index;
	}

	protected void updateBidAskSizes() {
		for (PriceStat value : activeTraderModel.getEntityList())
			value.clearBidAskSize();
		bidPrices.clear();
		askPrices.clear();
		for (int i = 0; i < quotes.size(); i++) {
			FullQuoteEntity fullQuoteEntity = quotes.get(i);
			FullQuote fullQuote = fullQuoteEntity.getFullQuote();
			if (fullQuoteEntity.isLevelIIBid()) {
				PriceStat bidPriceStat = findBidPriceStat(fullQuote.getBid());
				if (bidPriceStat != null) {
					double bidSize = fullQuote.getBidSize();
					OrderData order = fullQuoteEntity.getLevelIIOrder();
					if (order != null)
						bidSize -= FullQuoteEntityAgent.getScaledWorkingOrderQty(order);
					if (!Utils.isQuoteSizeEmpty(bidSize)) {
						bidPriceStat.updateBidSize(bidSize);
						bidPrices.put(bidPriceStat.price(), 0);
					}
				}
			}
			if (fullQuoteEntity.isLevelIIAsk()) {
				PriceStat askPriceStat = findAskPriceStat(fullQuote.getAsk());
				// Skips only the rest of this entry; any bid from the same entry has already been
				// handled.
				if (askPriceStat == null)
					continue;
				double askSize = fullQuote.getAskSize();
				OrderData order = fullQuoteEntity.getLevelIIOrder();
				if (order != null)
					askSize += FullQuoteEntityAgent.getScaledWorkingOrderQty(order);
				if (!Utils.isQuoteSizeEmpty(askSize)) {
					askPriceStat.updateAskSize(askSize);
					askPrices.put(askPriceStat.price(), 0);
				}
			}
		}
		activeTraderModel.entityList.fireEntityListChanged(null);

		fillIndexes(bidPrices);
		fillIndexes(askPrices);
	}

	private PriceStat findAskPriceStat(double ask) {
		for (PriceStat state : activeTraderModel.getEntityList()) {
			// The first row where price - 5e-9 < ask < nextPrice wins. Example: a row at 10.00
			// with next price 10.01 takes an ask of 10.005, while 10.01 itself falls to the next
			// row.
			if (state.price() - 5e-9 < ask && ask < state.nextPrice())
				return state;
		}
		return null;
	}

	private PriceStat findBidPriceStat(double bid) {
		for (PriceStat state : activeTraderModel.getEntityList()) {
			// Returns the first row for which isCorresponding holds between its previous price and
			// its own price; null when none matches, and the bid is then dropped.
			if (PriceStat.isCorresponding(state.prevPrice(), bid, state.price()))
				return state;
		}
		return null;
	}

	/**
	 * Ranks follow map order: bids at 10.02, 10.01 and 10.00 get 0, 1 and 2, while asks at 10.03
	 * and 10.04 get 0 and 1.
	 */
	private static void fillIndexes(Map<Double, Integer> prices) {
		int index = 0;
		for (Map.Entry<Double, Integer> e: prices.entrySet())
			e.setValue(index++);
	}

	public void setQuotes(EntityList<FullQuoteEntity> quotes) {
		this.quotes = quotes;
		updateBidAskSizes();
	}
}
