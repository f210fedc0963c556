/*
 * Produces live priced curve points for futures roots. A subscription key names a root, the root's
 * contract list is fetched from the contracts provider, contracts whose listed month has already
 * passed are dropped, and full quotes are subscribed for the rest. Each contract's mark or last
 * price, chosen by the key's price type, becomes a point with its listed month and a trend state.
 * Shared maps link roots to keys and listeners, and contracts to roots and listed months. They are
 * filled when a key subscribes or a contract list arrives, read when a quote update arrives, and
 * cleared once the last key of a root is removed.
 */
package com.fenvetro.tos.ui.user.productcurve;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.facade.integration.pubsub.DataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.productcurve.CurvePointState;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;
import com.fenvetro.toschart.productcurve.subscription.ProductCurveSubscriptionKey;
import com.dxfeed.event.candle.CandlePrice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TodayCurvePointsProvider
	extends SimpleDataProvider<PdcValueType, ProductCurveSubscriptionKey, ProductCurvePoint[]>
	implements FullQuoteListener
{
	private final DataProvider<PdcValueType, String, ProductCurvePoint[]> contractsProvider;
	private final FullQuoteAgent fullQuoteAgent;
	/**
	 * Keys grouped by root symbol. A root stays here only while at least one key for it remains,
	 * and its set is what pricing iterates to send points.
	 */
	private final Map<String, HashSet<ProductCurveSubscriptionKey>> rootToKeys
		= new HashMap<String, HashSet<ProductCurveSubscriptionKey>>();
	/**
	 * Maps each contract symbol taken from a root's contract list back to that root. Its key set
	 * is also the whole full-quote subscription.
	 */
	private final Map<String, String> subscribedContractsToRoot = new HashMap<String, String>();
	/**
	 * One contracts-provider listener per root, kept so the same instance can be handed to
	 * removeListeners when the root is dropped.
	 */
	private final Map<String, SubscriptionListener<PdcValueType, String, ProductCurvePoint[]>> contractsListeners =
		new HashMap<String, SubscriptionListener<PdcValueType, String, ProductCurvePoint[]>>();
	/**
	 * Listed month per contract symbol. A quote update carries only the symbol, so the month is
	 * looked up here.
	 */
	private final Map<String, Long> contractsListedMonths = new HashMap<String, Long>();
	private final ContextDescriptor cd;


	TodayCurvePointsProvider(DataProvider<PdcValueType, String, ProductCurvePoint[]> contractsProvider,
		ContextDescriptor cd)
	{
		super(PdcValueType.PRODUCT_CURVE_POINTS);

		this.cd = cd;
		this.contractsProvider = contractsProvider;
		fullQuoteAgent = new FullQuoteAgent(cd);
		fullQuoteAgent.setListener(this);
	}

	@Override
	public void removeListeners(ProductCurveSubscriptionKey key,
		SubscriptionListener<PdcValueType, ProductCurveSubscriptionKey, ProductCurvePoint[]>... listeners)
	{
		super.removeListeners(key, listeners);
		unsubscribe(key);
	}

	/**
	 * Removes the key from its root's set. Only when that set becomes empty are the root's
	 * contracts listener, its contracts-provider subscription and every contract mapped to that
	 * root released. Keys with a null symbol or an unknown root are ignored.
	 */
	private void unsubscribe(ProductCurveSubscriptionKey unsubscribedKey) {
		String unsubscribedRoot = unsubscribedKey.getSymbol();
		if (unsubscribedRoot == null)
			return;

		HashSet<ProductCurveSubscriptionKey> keys = rootToKeys.get(unsubscribedRoot);
		if (keys == null)
			return;

		keys.remove(unsubscribedKey);
		boolean noSubscribersForThisRoot = keys.isEmpty();
		if (noSubscribersForThisRoot)
			rootToKeys.remove(unsubscribedRoot);

		if (!noSubscribersForThisRoot)
			return;

		SubscriptionListener<PdcValueType, String, ProductCurvePoint[]> removed =
			contractsListeners.remove(unsubscribedRoot);

		contractsProvider.removeListeners(unsubscribedKey.getSymbol(), removed);

		// Entries are deleted while walking the map, so removal goes through the iterator. The
		// listed-month map is pruned for the same contracts.
		Iterator<Map.Entry<String, String>> iter = subscribedContractsToRoot.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			if (unsubscribedRoot.equals(entry.getValue())) {
				iter.remove();
				contractsListedMonths.remove(entry.getKey());
			}
		}
	}

	@Override
	public ProductCurvePoint[] getAndSubscribe(ProductCurveSubscriptionKey key,
		SubscriptionListener<PdcValueType, ProductCurveSubscriptionKey, ProductCurvePoint[]> listener)
	{
		String symbol = key.getSymbol();
		if (symbol == null)
			return null;

		// If the superclass returns points for this key, they are returned without touching the
		// contract subscription. Otherwise null is returned, and points arrive later through
		// dataAvailable once contracts and quotes are known; non-futures symbols get no
		// subscription.
		ProductCurvePoint[] points = super.getAndSubscribe(key, listener);
		if (points != null)
			return points;

		if (!SymbolUtil.isFuturesSymbol(symbol))
			return null;

		subscribeForAllContracts(key);

		return null;
	}

	private void subscribeForAllContracts(final ProductCurveSubscriptionKey key) {
		String symbol = key.getSymbol();
		HashSet<ProductCurveSubscriptionKey> keys = rootToKeys.get(symbol);
		if (keys == null) {
			keys = new HashSet<ProductCurveSubscriptionKey>();
			rootToKeys.put(symbol, keys);
		}
		keys.add(key);

		// One listener per root; a later key of the same root reuses the stored one.
		SubscriptionListener<PdcValueType, String, ProductCurvePoint[]> contractsListener = contractsListeners.get(symbol);
		if (contractsListener == null) {
			contractsListener = createContractsListener();
			contractsListeners.put(symbol, contractsListener);
		}

		// The contracts provider may return the contract list at once, in which case it is
		// processed here. If it returns null, the listener passed in receives the list later
		// through onDataAvailable.
		ProductCurvePoint[] pointsWithContracts = contractsProvider.getAndSubscribe(symbol, contractsListener);
		if (pointsWithContracts == null)
			return;

		// Copies into a mutable list; the point objects are shared with contractsProvider, so
		// priced copies are built from them.
		List<ProductCurvePoint> copy = new ArrayList<ProductCurvePoint>(Arrays.asList(pointsWithContracts));
		processReceivedInstruments(symbol, copy);
	}

	/**
	 * Runs both for an immediate contract list and for later listener callbacks. It returns early
	 * when no keys remain for the root, so a late callback does not map contracts for a dropped
	 * root.
	 */
	private void processReceivedInstruments(String rootFutures, List<ProductCurvePoint> pointsWithContracts) {
		HashSet<ProductCurveSubscriptionKey> keys = rootToKeys.get(rootFutures);
		if (keys == null)
			return;

		//filter old contracts
		List<ProductCurvePoint> filtered = filterOldContracts(pointsWithContracts);
		// Contracts must be mapped before resubscribing, because the quote subscription is built
		// from subscribedContractsToRoot. Pricing then reads whatever quotes the agent already
		// holds.
		addSubscribedContracts(rootFutures, filtered);
		resubscribeForFullQuota();

		setPricesAndProvidePoints(rootFutures, filtered);
	}

	private void resubscribeForFullQuota() {
		Set<String> toSubscribe = new HashSet<String>();
		for (String contractSymbol : subscribedContractsToRoot.keySet())
			toSubscribe.add(contractSymbol);
		// The subscription is replaced by the contract set of all roots rather than merged, so
		// after this call it matches subscribedContractsToRoot.
		fullQuoteAgent.setSubscription(toSubscribe);
	}



	/**
	 * Builds one array per key. Contracts are narrowed to the key's allowed listed months, and
	 * contracts without a quote or with an invalid price are skipped. A key left with no points
	 * gets no dataAvailable call.
	 */
	private void setPricesAndProvidePoints(String rootFutures, List<ProductCurvePoint> pointsWithContracts) {
		HashSet<ProductCurveSubscriptionKey> keys = rootToKeys.get(rootFutures);
		if (keys == null)
			return;

		for (ProductCurveSubscriptionKey key : keys) {
			List<ProductCurvePoint> result = new ArrayList<ProductCurvePoint>();
			for (ProductCurvePoint point : filterListedMonths(key, pointsWithContracts)) {
				FullQuote fullQuote = fullQuoteAgent.getFullQuote(point.getSymbol());
				if (fullQuote == null)
					continue;
				double price = getPrice(fullQuote, key);
				if (!checkPrice(price))
					continue;
				result.add(new ProductCurvePoint(point.getListedMonth(), price, point.getSymbol(),
					getPriceState(fullQuote, key)));
			}

			if (!result.isEmpty())
				dataAvailable(key, result.toArray(new ProductCurvePoint[result.size()]));
		}
	}

	/**
	 * Mark-priced keys use the mark coloring and all other price types use the last-trade
	 * coloring, matching the price that getPrice picks.
	 */
	private static CurvePointState getPriceState(FullQuote fullQuote, ProductCurveSubscriptionKey key) {
		boolean useMark = key.getPriceType() == CandlePrice.MARK;
		TrendDirection state =
			fullQuote.getColoring
				(useMark ? FullQuoteColoring.COLORING_MARK :
					FullQuoteColoring.COLORING_LAST);
		return getCurvePointStateByInt(state);
	}

	private static CurvePointState getCurvePointStateByInt(TrendDirection value) {
		if (value == TrendDirection.DOWN)
			return CurvePointState.DOWN;
		// Any trend other than DOWN or UP, including null, maps to SAME.
		return (value == TrendDirection.UP) ? CurvePointState.UP : CurvePointState.SAME;
	}

	private static boolean checkPrice(double price) {
		// Rejects NaN, infinity and zero as judged by TosMath.equals, so a contract priced at 0
		// counts as having no price.
		return !Double.isNaN(price) && !Double.isInfinite(price) && !TosMath.equals(price, 0d);
	}

	private void addSubscribedContracts(String rootFutures, List<ProductCurvePoint> pointsWithContracts) {
		for (ProductCurvePoint point : pointsWithContracts) {
			String contractSymbol = point.getSymbol();
			subscribedContractsToRoot.put(contractSymbol, rootFutures);
			contractsListedMonths.put(contractSymbol, point.getListedMonth());
		}
	}

	/**
	 * Creates listener for contracts {@code contractsProvider}
	 * @return new contract listeners
	 */
	private SubscriptionListener<PdcValueType, String, ProductCurvePoint[]> createContractsListener() {
		return new SubscriptionListener<PdcValueType, String, ProductCurvePoint[]>() {
			@Override
			public void onDataAvailable(PdcValueType valueType, String rootFutures, ProductCurvePoint[] points) {
				// Each callback's array is copied into a new list before processing, as in
				// subscribeForAllContracts.
				List<ProductCurvePoint> copy = new ArrayList<ProductCurvePoint>(Arrays.asList(points));
				processReceivedInstruments(rootFutures, copy);
			}

			public boolean hasOwner(Object thatOwner) {
				return false;
			}
		};
	}

	@Override
	public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
		// Only market and subscription updates are priced. Quotes for symbols not mapped to a root
		// are dropped below.
		if (updateType != FullQuoteUpdateType.MARKET && updateType != FullQuoteUpdateType.SUBSCRIPTION)
			return;

		List<FullQuote> toSend = new ArrayList<FullQuote>();

		for (FullQuote fullQuote : updates.values()) {
			if (fullQuote == null || !subscribedContractsToRoot.containsKey(fullQuote.getSymbol()))
				continue;
			toSend.add(fullQuote);
		}
		if (!toSend.isEmpty())
			setPriceAndProvidePoints(toSend);
	}

	/**
	 * Groups points by key across all updated quotes, so each key gets one dataAvailable call per
	 * batch, holding only the contracts whose quote changed.
	 */
	private void setPriceAndProvidePoints(List<FullQuote> fullQuotes) {

		Map<ProductCurveSubscriptionKey, List<ProductCurvePoint>> result =
			new HashMap<ProductCurveSubscriptionKey, List<ProductCurvePoint>>();

		for (FullQuote fullQuote : fullQuotes) {

			String contractSymbol = fullQuote.getSymbol();
			String rootFutures = subscribedContractsToRoot.get(contractSymbol);
			// A contract symbol equal to its own root is skipped, so the root itself never becomes
			// a point.
			if (rootFutures == null || rootFutures.equals(contractSymbol))
				continue;

			HashSet<ProductCurveSubscriptionKey> keys = rootToKeys.get(rootFutures);
			for (ProductCurveSubscriptionKey key : keys) {
				if (key == null)
					continue;


				double price = getPrice(fullQuote, key);
				if (!checkPrice(price))
					continue;

				Long contractListeMonth = contractsListedMonths.get(contractSymbol);
				if (contractListeMonth == null)
					continue;

				// With allowed months [M1, M2], a contract listed at M3 gives that key no point. A
				// null list accepts every month.
				List<Long> allowedListedMonths = key.getAllowedListedMonths();
				if (allowedListedMonths != null && !allowedListedMonths.contains(contractListeMonth))
					continue;

				List<ProductCurvePoint> pointsForKey = result.get(key);
				if (pointsForKey == null) {
					pointsForKey = new ArrayList<ProductCurvePoint>();
					result.put(key, pointsForKey);
				}

				CurvePointState state = getPriceState(fullQuote, key);
				pointsForKey.add(new ProductCurvePoint(contractListeMonth, price, contractSymbol, state));

			}
		}

		for (Map.Entry<ProductCurveSubscriptionKey, List<ProductCurvePoint>> entry : result.entrySet()) {
			ProductCurveSubscriptionKey key = entry.getKey();
			List<ProductCurvePoint> points = entry.getValue();
			dataAvailable(key, points.toArray(new ProductCurvePoint[points.size()]));
		}
	}

	/**
	 * MARK keys take the mark computed with Utils.getOms(cd), and every other price type takes the
	 * last trade price.
	 */
	private double getPrice(FullQuote fullQuote, ProductCurveSubscriptionKey key) {
		return key.getPriceType() == CandlePrice.MARK ? fullQuote.getMark(Utils.getOms(cd)) : fullQuote.getLast();
	}

	/**
	 * Filter futures contracts by listed months
	 * @param key subscription key
	 * @param points futures contracts
	 * @return filtered contracts
	 */
	private static List<ProductCurvePoint> filterListedMonths(ProductCurveSubscriptionKey key,
		List<ProductCurvePoint> points)
	{
		// A null list means no month filter, and the input list itself is returned rather than a
		// copy.
		List<Long> allowedListedMonths = key.getAllowedListedMonths();
		if (allowedListedMonths == null)
			return points;

		List<ProductCurvePoint> result = new ArrayList<ProductCurvePoint>();
		for (ProductCurvePoint point : points) {
			if (allowedListedMonths.contains(point.getListedMonth()))
				result.add(point);
		}
		return result;
	}

	private static List<ProductCurvePoint> filterOldContracts(List<ProductCurvePoint> points) {
		List<ProductCurvePoint> result = new ArrayList<ProductCurvePoint>();
		for (ProductCurvePoint point : points) {
			// Listed months are compared with the current time in milliseconds. A contract whose
			// listed month is earlier than now is dropped, and one equal to now is kept.
			if (point.getListedMonth() < System.currentTimeMillis())
				continue;

			result.add(point);
		}

		return result;
	}
}
