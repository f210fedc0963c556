/*
 * Wires the two curve providers into the subscription central. The contract provider supplies
 * contract lists for futures roots and also feeds the today provider, which prices those contracts
 * from live quotes. init must be called to register both providers under their value types and to
 * listen to the root system context. When that context fires while connected, the history data
 * retriever is rebuilt from the live QD ticker; until then getHistoryDataRetriever returns null.
 */
package com.fenvetro.tos.ui.user.productcurve;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.toschart.facade.productcurve.PdcValueType;
import com.fenvetro.toschart.facade.productcurve.ServiceProvider;
import com.fenvetro.toschart.util.HistoryDataRetriever;

/**
 * Provider of today and historical product curve points.
 */
public class TosCurveServiceProvider extends ServiceProvider {
	private final TodayCurvePointsProvider curvePointsProvider;
	private final ContractPointsProvider contractPointsProvider;
	private final ContextDescriptor cd;
	private HistoryDataRetriever historyDataRetriever;

	public TosCurveServiceProvider(ContextDescriptor parent) {
		// Both providers are built on this one child context, so their agents share the same
		// descriptor.
		cd = new ContextDescriptor(parent, "ProductCurveServideProvider");
		contractPointsProvider = new ContractPointsProvider(cd);
		// The today provider takes the contract provider as its source of contract lists, so the
		// contract provider must be created first.
		curvePointsProvider = new TodayCurvePointsProvider(contractPointsProvider, cd);
	}

	/**
	 * Get history data retriever
	 * @return history data retriever
	 */
	public HistoryDataRetriever getHistoryDataRetriever() {
		return historyDataRetriever;
	}

	public void init() {
		registerTodayCurvesProvider();
		registerHistoricalCurvesProvider();
		cd.addAndFireListener(SystemContext.ROOT, new PropertyListener() {
			@Override
			public void propertyFired(PropertyKey<?> key) {
				updateQDTicker();
			}
		});
	}

	/**
	 *	Recreates the history data retriever with the current QD ticker when connected
	 */
	private void updateQDTicker() {
		// When disconnected, the previous retriever is kept rather than cleared.
		boolean connected = SystemContext.ROOT.isConnected(cd);
		if (!connected)
			return;

		QDCentral central = QDCentral.lookup(SystemContext.LIVE.get(cd));
		historyDataRetriever = new HistoryDataRetriever(central.getTicker());
	}

	private void registerTodayCurvesProvider() {
		getSubscriptionCentral().
			registerDataProvider(PdcValueType.PRODUCT_CURVE_POINTS, curvePointsProvider);
	}

	private void registerHistoricalCurvesProvider() {
		getSubscriptionCentral().registerDataProvider(
			PdcValueType.HISTORICAL_PRODUCT_CURVE_POINTS, contractPointsProvider);
	}
}
