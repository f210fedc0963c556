package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Loads and parses list of trefis-supported symbols and their company names with necessary repeats in separate thread.
 */
public class TrefisSymbolsListCentralLoader {
	
	/**
	 * TrefisSymbolsListCentralLoader notifies about availability of data by calling their registered listener's method symbolsLoaded(Map<String, String> availableSymbols)
	 */
	public interface TrefisSymbolsLoaderListener {
	
		/**
		 * When data is loaded and parsed correctly this method is invoked.
		 * @param availableSymbols Map from trefis-supported symbols to their company names.
		 */
		void symbolsLoaded(Map<String, String> availableSymbols);
	}
	
	/**
	 * The retry wait limit starts at 10 s and doubles after each failure up to 600 s: 10, 20, 40,
	 * 80, 160, 320, 600, 600 and so on.
	 */
	private static final int INITIAL_SLEEP_INTERVAL_LIMIT_SEC = 10;
	private static final int MAX_SLEEP_INTERVAL_LIMIT_SEC = 600;
	
	@NonNls
	private static final Logging log = Logging.getLogging(TrefisSymbolListCentral.class);
	
	public void loadData(final URL symbolsListUrl, final TrefisSymbolsLoaderListener listener) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int sleepIntervalLimitSec = INITIAL_SLEEP_INTERVAL_LIMIT_SEC;
				try {
					Map<String, String> availableSymbols = null;
					// Retries without end until a non-null map is loaded; an empty map counts as
					// success.
					while (availableSymbols == null) {
						availableSymbols = loadSymbolsAndLog();
						if (availableSymbols == null) {
							// Waits a random time from 0 up to the current limit, so clients do
							// not retry in step.
							long sleepPeriod = (long) (Math.random() * sleepIntervalLimitSec * 1000.0);
							log.debug("Sleeping before next load attempt: " + sleepPeriod);
							Thread.sleep(sleepPeriod);
							sleepIntervalLimitSec = Math.min(sleepIntervalLimitSec * 2, MAX_SLEEP_INTERVAL_LIMIT_SEC);
						} else {
							// The listener is called on this loader thread, not on the caller's
							// thread.
							listener.symbolsLoaded(availableSymbols);
						}
					}
				} catch (InterruptedException e) {
					log.error("Thread has been interrupted", e);
					// Restores the interrupt flag. The loop ends without calling the listener.
					Thread.currentThread().interrupt();
				}
			}

			private Map<String, String> loadSymbolsAndLog() {
				log.debug("Loading available symbols started");
				Map<String, String> availableSymbols = null;
				try {
					if (symbolsListUrl != null) {
						availableSymbols = TrefisSymbolListJsonParser.loadSymbolList(symbolsListUrl);
					}
				}
				catch (Exception e) {
					log.error("Exception while loading available symbols", e);
				}
				finally {
					log.debug("Loading available symbols finished");
					if (availableSymbols != null) {
						log.debug("availableSymbols.size()=" + availableSymbols.size());
					} else {
						log.debug("availableSymbols = null");
					}
				}
				// Handed out unmodifiable, so code that receives the map cannot change it.
				return availableSymbols != null ? Collections.unmodifiableMap(availableSymbols) : null;
			}
		}, this.getClass().getName());
		thread.start();
	}
}
