package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;

import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * This is the central that manages the whole logic of loading and presenting the list of available Trefis symbols by their tickers.
 */
public class TrefisSymbolListCentral implements PropertyListener, RequestListener<Request> {

	/**
	 * The property key for putting the instance of TrefisSymbolListCentral into the context descriptor.
	 */
	public static final PropertyKey<TrefisSymbolListCentral> KEY = new PropertyKey<TrefisSymbolListCentral>(TrefisSymbolListCentral.class, false);

	/**
	 * Boolean property key  which fires event when list of available trefis symbols is loaded. 
	 */
	public static final BooleanKey TREFIS_SYMBOLS_LOADED = new BooleanKey();

	@NonNls
	private static final Logging log = Logging.getLogging(TrefisSymbolListCentral.class);
	
	/**
	 * The URL to be requested for the list of available symbols.
	 */
	private URL symbolsListUrl;
	
	/**
	 * URL pattern for the data of a single symbol.
	 */
	private String symbolDataUrlPattern;
	
	/**
	 * Not null if loading of the data is in progress.
	 */
	private TrefisSymbolsListCentralLoader symbolsLoader;

	/**
	 * Map from the trefis-supported symbols to their company names.
	 */
	private volatile Map<String, String> availableSymbols;
		
	private final ContextDescriptor cd;
	

	/**
	 * The context descriptor should be non-volatile (actual).
	 */
	public TrefisSymbolListCentral(ContextDescriptor cd) {
		// Binds KEY and stores cd before adding the listener, because addAndFireListener may call
		// propertyFired straight away, and that needs cd and the bound keys.
		this.cd = cd;
		cd.bind(KEY);
		KEY.setValue(cd, this);
		cd.bind(TREFIS_SYMBOLS_LOADED);
		cd.addAndFireListener(ConnectionStatus.KEY, this);
	}
	
	/**
	 * @return true if the trefis data is known to be available for the provided symbol, false otherwise
	 */
	public boolean isTrefisDataAvailable(String symbol) {
		// False until the first load succeeds, because availableSymbols stays null until then.
		return availableSymbols != null && availableSymbols.containsKey(symbol);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		// Reacts only to the connection status key, and only when the status is CONNECTED.
		if (key != ConnectionStatus.KEY || ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED)
			return;
		
		//TODO think about reloading data
		if (symbolsListUrl == null) {
			// Each URL is asked for only while it is still unknown; the answers arrive in
			// requestCompleted.
			new Request(this, cd, ExternalServicesDescriptor.GET_TREFIS_TICKERS_URL).setListener(this).send();
		}
		if (symbolDataUrlPattern == null) {
			new Request(this, cd, ExternalServicesDescriptor.GET_TREFIS_TICKER_URL_PATTERN).setListener(this).send();
		}
		if (symbolsListUrl != null && !symbolsAreReadyOrLoading()) {
			//TODO check ticker urls
			requestAvailableSymbols();
		}
	}

	private boolean symbolsAreReadyOrLoading() {
		return availableSymbols != null || symbolsLoader != null;
	}

	@Override
	public void requestCompleted(Request request) {
		BeanMethod method = request.getMethod();
		Throwable error = request.getError();
		// On error the field stays null, so the next CONNECTED event asks for it again.
		if (error != null) {
			log.error("Request " + method.getMethodName() + " resulted with error.", error);
			return;
		}
		
		// Getting the list URL starts loading the symbols at once.
		if (method == ExternalServicesDescriptor.GET_TREFIS_TICKERS_URL) {
			symbolsListUrl = (URL) request.getResult();
			//TODO check ticker urls
			requestAvailableSymbols();
		} else if (method == ExternalServicesDescriptor.GET_TREFIS_TICKER_URL_PATTERN) {
			symbolDataUrlPattern = (String) request.getResult();
		}
	}

	public String getCompanyName(String symbol) {
		return availableSymbols != null ? availableSymbols.get(symbol) : null;
	}
	
	private void requestAvailableSymbols() {
		symbolsLoader = new TrefisSymbolsListCentralLoader();
		symbolsLoader.loadData(symbolsListUrl, new TrefisSymbolsListCentralLoader.TrefisSymbolsLoaderListener() {
			@Override
			public void symbolsLoaded(Map<String, String> availableSymbols) {
				// Runs on the loader thread; the field is volatile so readers on other threads see
				// the whole map once it is set.
				TrefisSymbolListCentral.this.availableSymbols = availableSymbols;
				// the loader is cleared and the loaded flag is fired later, not from the loader thread
				Threads.invokeLater(new Runnable() {

					@Override
					public void run() {
						TrefisSymbolListCentral.this.symbolsLoader = null;
						TREFIS_SYMBOLS_LOADED.setValue(cd, true);
					}
				});
			}
		});
	}

	public static TrefisSymbolListCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
	}

	public String getSymbolDataUrlPattern() {
		return symbolDataUrlPattern;
	}

	public Set<String> getAvailableSymbols() {
		// Null before the first successful load; afterwards a read-only view, since the loader
		// wraps the map as unmodifiable.
		return availableSymbols == null ? null : availableSymbols.keySet();
	}

}
