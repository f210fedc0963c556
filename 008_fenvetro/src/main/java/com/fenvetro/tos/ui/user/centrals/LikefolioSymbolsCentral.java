/*
 * Loads the set of symbols with Likefolio data available and publishes the result through context
 * properties. Whenever the connection status becomes CONNECTED with no symbols loaded and no
 * request pending, it sends an asynchronous ticker request. The response is applied in a task
 * posted with Threads.invokeLater. It stores an unmodifiable view of the symbols and sets
 * LIKEFOLIO_SYMBOLS_LOADED, while a null response clears both so the next connection retries.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentral;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioCompaniesTickerRequest;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioCompaniesTickerResponse;
import com.fenvetro.toschart.net.ChartRequestProcessor;
import com.fenvetro.toschart.net.ChartResponse;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for holding last updated data of available Likefolio symbols.<br/>
 * When connection is available, central requests data from server and serves it in
 * {@link #getAvailableSymbols()} method.
 */
public class LikefolioSymbolsCentral implements PropertyListener {

	public static final PropertyKey<LikefolioSymbolsCentral> KEY = new PropertyKey<>(LikefolioSymbolsCentral.class, false);
	public static final BooleanKey LIKEFOLIO_SYMBOLS_LOADED = new BooleanKey();

	private static final int REQUEST_TIMEOUT_SEC = 10;

	private final ContextDescriptor cd;

	/**
	 * Set before a request is sent and cleared in the posted response task, so no second request
	 * starts while one is pending.
	 */
	private boolean requestInProgress;

	@Nullable
	private Set<String> availableSymbols;

	public LikefolioSymbolsCentral(ContextDescriptor cd) {
		this.cd = cd;
		cd.bind(KEY);
		KEY.setValue(cd, this);
		cd.bind(LIKEFOLIO_SYMBOLS_LOADED);
		cd.addAndFireListener(ConnectionStatus.KEY, this);
	}

	public static LikefolioSymbolsCentral lookup(ContextDescriptor cd) {
		return KEY.getValue(cd);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		// Other properties that fire this listener are ignored.
		if (key != ConnectionStatus.KEY) {
			return;
		}
		if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
			if (needDataUpdate()) {
				requestSymbols();
			}
		}
	}

	@Nullable
	public Set<String> getAvailableSymbols() {
		// Null means not loaded, so callers must check for it.
		return availableSymbols;
	}

	private boolean needDataUpdate() {
		// Once symbols are loaded, they are not requested again, even after a reconnection.
		return availableSymbols == null && !requestInProgress;
	}

	private void requestSymbols() {
		requestInProgress = true;
		// The ticker comes from the QD central of the live system context, not from this context.
		QDCentral qdCentral = QDCentral.lookup(SystemContext.LIVE.get(cd));
		QDTicker ticker = qdCentral.getTicker();
		LikefolioCompaniesTickerRequest request = new LikefolioCompaniesTickerRequest();
		ChartRequestProcessor requestProcessor = new ChartRequestProcessor(ticker, request, this::onResponse, REQUEST_TIMEOUT_SEC);
		requestProcessor.asynchRequest();
	}

	private void onResponse(ChartResponse response) {
		Threads.invokeLater(() -> {
			if (response == null) {
				availableSymbols = null;
				LIKEFOLIO_SYMBOLS_LOADED.setValue(cd, false);
			} else {
				Set<String> responseSymbols = ((LikefolioCompaniesTickerResponse) response).getAvailableTickers();
				// The view wraps the response's set without copying it.
				availableSymbols = Collections.unmodifiableSet(responseSymbols);
				LIKEFOLIO_SYMBOLS_LOADED.setValue(cd, true);
			}
			requestInProgress = false;
		});
	}
}
