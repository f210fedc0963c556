/*
 * Computes a coerced strike: the option's strike scaled by its dv and divided by its spc and the
 * underlying's dv, minus any fixed cash and priced extra deliverables. Prices of the extra symbols
 * come from a dxFeed subscription to quotes and trades. attach must hook a feed in before prices
 * can be read. Symbols join the subscription as strikes are requested. Inputs that are not an
 * Instrument fall back to DEFAULT, and cleanup closes the subscription.
 */
package com.fenvetro.tos.math.markprice;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.nsod.AdditionalUnderlyingRecord;
import com.fenvetro.tos.data.nsod.TosAdditionalUnderlyings;
import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedSubscription;
import com.dxfeed.event.market.MarketEvent;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Trade;

import javax.annotation.PreDestroy;

public class ComplexCoercedStrikeCalculator implements CoercedStrikeCalculator {
	private final DXFeedSubscription<? extends MarketEvent> subscription = new DXFeedSubscription<MarketEvent>(Quote.class, Trade.class);
	private transient volatile DXFeed feed;

	/**
	 * A null feed is stored but nothing is attached; getAdditionalPrice then adds nothing.
	 */
	public void attach(final DXFeed feed) {
		this.feed = feed;
		if (feed != null) {
			feed.attachSubscription(subscription);
		}
	}

	@Override
	public double getCoercedStrike(MarginableInstrument mi) {
		if (Instrument.class.isAssignableFrom(mi.getClass())) {
			return getComplexCoercedStrike((Instrument) mi);
		}
		return DEFAULT.getCoercedStrike(mi);
	}

	@PreDestroy
	protected void cleanup() {
		this.subscription.close();
	}

	public double getComplexCoercedStrike(Instrument i) {
		return getComplexCoercedStrike(
			i.getStrike(),
			i.getSPC(),
			i.getDV(),
			i.getUnderlyingInstrument().getDV(),
			i.getTosAdditionalUnderlyings());
	}
	
	/**
	 * With no extra underlyings, 50*100/100/1 gives 50. With a fixed amount of 200 and extras
	 * priced at 800, (5000-200-800)/100/1 gives 40.
	 */
	public double getComplexCoercedStrike(double strike, double spc, double dv, double underlyingDv,
										  TosAdditionalUnderlyings additionalUnderlyings) {
		if (additionalUnderlyings == null) {
			return (strike * dv) / spc / underlyingDv;
		}
		double additionalCash = additionalUnderlyings.getFixedAmount();
		double additionalPrice = getAdditionalPrice(additionalUnderlyings);

		return ((strike * dv) - additionalCash - additionalPrice) / spc / underlyingDv;
	}

	private double getAdditionalPrice(TosAdditionalUnderlyings additionalUnderlyings) {
		// Symbols are registered before the null-feed check, so the subscription already holds
		// them when a feed is attached later.
		subscription.addSymbols(additionalUnderlyings.getSymbols());
		double result = 0;
		if (feed == null) {
			return result;
		}

		for (AdditionalUnderlyingRecord record : additionalUnderlyings.getAdditionalUnderlyingRecords()) {
			Quote quote = feed.getLastEvent(new Quote(record.getSymbol()));
			Trade trade = feed.getLastEvent(new Trade(record.getSymbol()));
			// The mark comes from the last trade and quote. When it is NaN, the record's
			// underlying current price is tried, then its yesterday price.
			double additionalMark = LastMarkPriceCalculator.calculate(trade.getPrice(), quote.getBidPrice(), quote.getAskPrice(),
				Double.NaN, Double.NaN, record.getSymbol(), false, 1, null);
			if ( record.getUnderlying() != null) {
				if (Double.isNaN(additionalMark)) {
					additionalMark = record.getUnderlying().getPrice();
				}
				if (Double.isNaN(additionalMark)) {
					additionalMark = record.getUnderlying().getYesterdayPrice();
				}
			}
			if (Double.isNaN(additionalMark)) {
				// One unpriceable symbol makes the whole extra price zero rather than a partial
				// sum.
				return 0;
			}
			// Each symbol's mark is scaled by its own spc: a mark of 8 with spc 100 adds 800.
			result += additionalMark * record.getSpc();
		}
		return result;
	}
}
