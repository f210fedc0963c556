/*
 * Keeps live currency conversion rates for all registered ConversionRateAgents, priced from quote
 * data. On each resubscription it collects the agents' rates and asks the cross-system forex
 * converter which symbols each rate needs. It then subscribes to quote records for those symbols
 * and remembers which rates depend on each symbol. Incoming quotes are read on the event thread
 * into a per-symbol mid-price cache, after which the affected rates are recomputed and the agents
 * are notified. The converter is also published as the context's CurrencyConverterProperty.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.markprice.MiddleAskBidMarkPriceCalculator;
import com.fenvetro.tos.multicurrency.CompositeKeyMap;
import com.fenvetro.tos.multicurrency.CrossSystemForexCurrencyConverter;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.ForexCurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;
import com.fenvetro.tos.multicurrency.SymbolPriceSource;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConversionRateCentral extends BaseCentral<ConversionRateAgent>
	implements TickerDataListener
{
	public static final PropertyKey<ConversionRateCentral> KEY =
		new PropertyKey<>(ConversionRateCentral.class, false);

	private static final QuoteRecord QUOTE_RECORD = QuoteRecord.getInstance();

	private final QDCentralAgent qdAgent;
	private final PriceSource priceSource;
	private final ForexCurrencyConverter converter;
	private final MarkupCurrencyConverter markupCurrencyConverter;
	/**
	 * Holds one ConversionRate per source/target pair, shared by every agent and updated in place,
	 * so agents see new rates without receiving new objects.
	 */
	private final CompositeKeyMap<Currency, Currency, ConversionRate> rateCache =
		new CompositeKeyMap<>();

	/**
	 * Maps each quote symbol to the cached rates that depend on it, and is rebuilt on every
	 * resubscribeNow.
	 */
	private final Map<String, Set<ConversionRate>> subscription = new HashMap<>();
	/**
	 * The data task queued last; older tasks still in the queue see they are stale and do nothing.
	 */
	private Runnable lastDataRetriever;

	public ConversionRateCentral(ContextDescriptor cd) {
		super(cd, KEY);
		cd.bind(CurrencyConverterProperty.KEY);

		qdAgent = new QDCentralAgent(cd);
		qdAgent.setTickerListener(this);
		priceSource = new PriceSource();

		// The converter reads prices from priceSource, which holds NaN for any symbol that has not
		// received a quote yet.
		converter = new CrossSystemForexCurrencyConverter(priceSource);
		CurrencyConverterProperty.KEY.setValue(cd, converter);

		markupCurrencyConverter = new MarkupCurrencyConverter(converter);
	}

	public static ConversionRateCentral lookup(ContextDescriptor cd) {
		return KEY.getValue(cd);
	}

	public CurrencyConverter getCurrencyConverter() {
		return converter;
	}

	public MarkupCurrencyConverter getMarkupCurrencyConverter() {
		return markupCurrencyConverter;
	}

	private void updateRate(ConversionRate cr) {
		cr.setRate(converter.getConversionRate(cr.getSource(), cr.getTarget()));
	}

	/**
	 * Creates and caches the pair on first use, and recomputes its rate on every call, so a lookup
	 * also refreshes the shared object.
	 */
	public ConversionRate getConversionRate(Currency source, Currency target) {
		ConversionRate cr = rateCache.get(source, target);
		if (cr == null)
			rateCache.put(source, target, cr = new ConversionRate(source, target));

		updateRate(cr);
		return cr;
	}

	private Map<String, Set<ConversionRate>> getNewSubscription() {
		Map<String, Set<ConversionRate>> newSub = new HashMap<>();
		// Example: two agents that want the same pair, which needs symbols A and B, map both A and
		// B to one rate object, because getConversionRate returns the cached instance.
		for (ConversionRateAgent agent : agents) {
			Set<ConversionRate> sub = agent.getSubscripton();
			for (ConversionRate cr : sub) {
				Set<String> symbols = converter.getRequiredSubscription(cr.getSource(), cr.getTarget());
				for (String symbol : symbols) {
					Set<ConversionRate> rates = newSub.get(symbol);
					if (rates == null)
						newSub.put(symbol, rates = new HashSet<>());
					rates.add(getConversionRate(cr.getSource(), cr.getTarget()));
				}
			}
		}
		return newSub;
	}

	@Override
	protected void resubscribeNow() {
		if (qdAgent == null)
			return;

		Map<String, Set<ConversionRate>> newSub = getNewSubscription();
		qdAgent.setTickerSubscription(QUOTE_RECORD, newSub.keySet());

		// The map is replaced wholesale, so symbols that are no longer needed stop mapping to any
		// rate.
		subscription.clear();
		subscription.putAll(newSub);
	}

	@Override
	public void tickerDataAvailable(final DataProvider provider) {
		// Bursts of notifications collapse into one retrieval on the event thread, because only
		// the task queued last reads from the provider.
		Threads.invokeLater(lastDataRetriever = new Runnable() {
			@Override
			public void run() {
				if (this == lastDataRetriever)
					retrieveDataNow(provider);
			}

			private void retrieveDataNow(DataProvider dataProvider) {
				RecordVisitorImpl recordVisitor = new RecordVisitorImpl();
				RecordBuffer buffer = RecordBuffer.getInstance();
				dataProvider.retrieveData(buffer);
				recordVisitor.process(buffer);
				buffer.release();

				if (!recordVisitor.updated.isEmpty())
					notifyAgents(recordVisitor.updated);
			}
		});
	}

	private void notifyAgents(Set<String> updated) {
		// A rate that depends on several updated symbols is collected once, so it is recomputed
		// and reported once.
		Set<ConversionRate> updateRates = new HashSet<>();
		for (String symbol : updated) {
			Set<ConversionRate> rates = subscription.get(symbol);
			if (rates != null)
				updateRates.addAll(rates);
		}

		for (ConversionRate cr : updateRates)
			updateRate(cr);

		// Every agent receives the full set and filters it down to its own subscription.
		for (ConversionRateAgent agent : agents)
			agent.notifyListener(updateRates);
	}

	private class RecordVisitorImpl extends RecordVisitor {
		final Set<String> updated = new HashSet<>();

		/**
		 * Stores the mid price of bid and ask under the regional symbol, and marks the symbol as
		 * updated even when the price did not change.
		 */
		public void visitQuoteRecord(QuoteRecord rec, RecordCursor cur) {
			String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
			double bid = rec.getBidPrice(cur);
			double ask = rec.getAskPrice(cur);
			double price = MiddleAskBidMarkPriceCalculator.calculate(bid, ask);
			priceSource.getPriceItem(symbol).setPrice(price);
			updated.add(symbol);
		}
	}

	private static class PriceSource implements SymbolPriceSource {
		/**
		 * Prices are keyed by symbol through PriceItem.INDEXER; entries are created on demand with
		 * NaN and are never removed.
		 */
		private final IndexedSet<String, PriceItem> priceCache = new IndexedSet<>(PriceItem.INDEXER);

		PriceItem getPriceItem(String symbol) {
			PriceItem pi = priceCache.getByKey(symbol);
			if (pi == null)
				priceCache.put(pi = new PriceItem(symbol, Double.NaN));
			return pi;
		}

		/**
		 * An unknown symbol yields NaN rather than an exception, because getPriceItem creates its
		 * entry.
		 */
		public double getPrice(String symbol) throws InstrumentNotFoundException {
			return getPriceItem(symbol).getPrice();
		}
	}

	private static class PriceItem {
		static final Indexer<String, PriceItem> INDEXER = new Indexer<String, PriceItem>() {
			@Override
			public String getObjectKey(PriceItem value) {
				return value.symbol;
			}
		};

		private final String symbol;
		private double price;

		PriceItem(String symbol, double price) {
			this.symbol = symbol;
			this.price = price;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}
	}
}
