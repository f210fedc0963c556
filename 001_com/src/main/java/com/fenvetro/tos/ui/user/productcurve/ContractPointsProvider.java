package com.fenvetro.tos.ui.user.productcurve;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionListener;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.productcurve.ProductCurvePoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This provider provides futures contract codes for futures roots
 */
public final class ContractPointsProvider extends SimpleDataProvider
	<PdcValueType, String, ProductCurvePoint[]> implements InstrumentListener
{
	private final InstrumentAgent instrumentAgent;
	private final Set<String> subscribedRoots = new HashSet<String>();
	private final Set<String> providedRoots = new HashSet<String>();

	/**
	 * Constructor
	 * @param cd the context descriptor
	 */
	public ContractPointsProvider(ContextDescriptor cd) {
		super(PdcValueType.HISTORICAL_PRODUCT_CURVE_POINTS);

		instrumentAgent = new InstrumentAgent(cd);
		instrumentAgent.setListener(this);
	}

	/**
	 * Get contract codes for futures roots
	 * @param rootSymbol the roots for which we need to get contract codes
	 * @param listener the data listener
	 * @return the stored futures contract codes
	 */
	@Override
	public ProductCurvePoint[] getAndSubscribe(String rootSymbol,
		SubscriptionListener<PdcValueType, String, ProductCurvePoint[]> listener)
	{
		// Only futures roots are served; for other symbols no listener is registered.
		if (!SymbolUtil.isFuturesSymbol(rootSymbol))
			return null;

		// Runs before the base call, so points sent right away by sendEmptyCurvePoints are
		// published before the listener is registered.
		subscribeForAllContracts(rootSymbol);

		return super.getAndSubscribe(rootSymbol, listener);
	}

	/**
	 * Subscribe for all futures contracts
	 * @param rootSymbol the futures root
	 */
	private void subscribeForAllContracts(String rootSymbol) {
		// Recorded even when points are sent immediately, so resubscribe and onInstrumentEvent
		// include this root.
		subscribedRoots.add(rootSymbol);

		final InstrumentClass instrumentClass = instrumentAgent.getInstrumentClass(rootSymbol);
		if (instrumentClass != null) {
			final List<Instrument> contracts = new ArrayList<Instrument>(instrumentClass.getUnderlyings());
			if (!contracts.isEmpty()) {
				sendEmptyCurvePoints(contracts);
				return;
			}
		}

		// Reached when the class is unknown or has no contracts; the points are then sent from
		// onInstrumentEvent.
		resubscribe();
	}

	/**
	 * Resubscribe by futures roots
	 */
	private void resubscribe() {
		final Set<String> newSubscription = new HashSet<String>();
		for (String rootSymbol : subscribedRoots)
			newSubscription.add(InstrumentAgent.getClassSymbol(rootSymbol));

		final Set<String> oldSubscription = instrumentAgent.getSubscription();
		// Leaves the agent subscription untouched when the class set has not changed.
		if (newSubscription.equals(oldSubscription))
			return;

		instrumentAgent.setSubscription(newSubscription);
	}

	/**
	 * Provide empty curve points
	 * (just to init {@link TodayCurvePointsProvider})
	 * @param instruments the futures instruments list
	 */
	private void sendEmptyCurvePoints(List<Instrument> instruments) {
		ProductCurvePoint[] result = new ProductCurvePoint[instruments.size()];
		int i = 0;
		for (Instrument instrument : instruments) {
			long listedMonth = FuturesListedMonthExtractor.getListedMonth(instrument);
			//Price is uninitialized
			result[i++] = new ProductCurvePoint(listedMonth, Double.NaN, instrument.getSymbol());
		}

		// Points are keyed by the root of the first instrument, so the list must not be empty;
		// both callers check that.
		String rootSymbol = instruments.get(0).getRootSymbol();
		// Marks the root as served so later class updates do not send it again.
		providedRoots.add(rootSymbol);
		dataAvailable(rootSymbol, result);
	}

	public void onInstrumentEvent(InstrumentEvent event) {
		if (event.getType() != InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
			return;

		for (String rootSymbol : subscribedRoots) {
			// Each root is sent at most once until it is unsubscribed.
			if (providedRoots.contains(rootSymbol))
				continue;

			InstrumentClass instrumentClass = instrumentAgent.getInstrumentClass(rootSymbol);
			if (instrumentClass == null)
				continue;

			List<Instrument> contracts = instrumentClass.getUnderlyings();
			if (contracts == null || contracts.isEmpty())
				continue;
			sendEmptyCurvePoints(contracts);
		}
	}

	@Override
	public void removeListeners(String rootSymbol,
		SubscriptionListener<PdcValueType, String, ProductCurvePoint[]>... listeners)
	{
		super.removeListeners(rootSymbol, listeners);
		if (getSubscribedParameters().contains(rootSymbol))
			return;
		// Once no listener remains, a new getAndSubscribe for the root sends its points again.
		unsubscribe(rootSymbol);
	}


	private void unsubscribe(String rootSymbol) {
		subscribedRoots.remove(rootSymbol);
		providedRoots.remove(rootSymbol);
	}
}
