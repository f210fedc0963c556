/*
 * Fetches the Trefis module for the model's symbol on its own thread. It hands the outcome to
 * TrefisModel.setTrefisModule through Threads.invokeLater and passes itself, so the model can
 * ignore superseded updaters. The symbol and the symbol-list central are captured at construction,
 * so a later symbol change does not alter a running request. Each early exit (null symbol,
 * unsupported symbol, missing URL pattern, malformed URL) and each caught read or decode failure
 * reports null, which the model turns into NO_DATA.
 */
package com.fenvetro.tos.ui.user.trefis.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.util.net.NetworkUtil;
import com.insightguru.ameritrade.TrefisModule;
import com.insightguru.ameritrade.TrefisModuleFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NonNls;

class TrefisModuleUpdater extends Thread {

    /**
     * Logs under TrefisModel's logger name rather than this class's.
     */
    @NonNls
    private static final Logging log = Logging.getLogging(TrefisModel.class);

    private final TrefisModel model;
    private final String symbol;
    private final TrefisSymbolListCentral symbolListCentral;

    // ---------------- constructor ----------------

    TrefisModuleUpdater(TrefisModel model) {
        super("TrefisModuleUpdater");
        this.model = model;
        // Captured on the constructing thread; propertyFired sets the new symbol before creating
        // the updater, so this is the symbol being loaded.
        this.symbol = model.getSymbol();
        // May be null; isTrefisAvailable treats a null central as unavailable.
        this.symbolListCentral = TrefisSymbolListCentral.lookup(model.getContextDescriptor());
    }

    // ---------------- main run method ----------------

    @Override
    public void run() {
        requestTrefisModuleData();
    }

    // ---------------- additional private methods ----------------

    private void requestTrefisModuleData() {
        // checks symbol
        if (symbol == null) {
            // log error :: symbol is null
            log.error("Failed to load Trefis data. Symbol is null.");
            returnResult(null);
            return;
        }
        // checks is trefis available for support symbol
        if (!isTrefisAvailable()) {
            // symbol is not supported by Trefis service, log not error
            log.info("Symbol is not supported by Trefis or service is N/A, no request is done for " + symbol);
            // An unsupported symbol is logged at info level, not as an error, but still reports no
            // module.
            returnResult(null);
            return;
        }
        // gets request url for trefis symbol data
        URL url = getRequestURL();
        if (url == null) {
            returnResult(null);
            return;
        }
        TrefisModule trefisModule = null;
        // make connection
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            long startTime = System.currentTimeMillis();
            log.info("Connecting to " + url);
            connection = (HttpURLConnection)url.openConnection();
            NetworkUtil.setTimeout(connection);
            log.info("Connected to " + url);
            // InputStreamReader without a charset decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder responseBuilder = new StringBuilder();
            // readLine strips line terminators and lines are appended with no separator, so a body
            // of "a\nb" becomes "ab".
            for (String nextLine = reader.readLine(); nextLine != null; nextLine = reader.readLine()) {
                responseBuilder.append(nextLine);
            }
            // Integer division truncates, so 1999 ms is logged as 1 second.
            long time = (System.currentTimeMillis() - startTime) / 1000;
            log.debug("Trefis data read in " + time + " seconds.");
            // create Trefis module data
            trefisModule = decodeModule(responseBuilder.toString());
        } catch (IOException e) {
            // log error :: Failed to connect to Trefis service (if was connected)
            log.error("Failed to load Trefis data. Failed to connect to Trefis service. Service URL = " + url, e);
        } finally {
            // Both cleanups run on success and on failure; a failure to close the reader is only
            // logged and does not change the result.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // log error :: Failed to close Trefis service connection
                    log.error("Failed to load Trefis data. Failed to close Trefis service connection.", e);
                }
            }
        }
        // After an IOException the module is still null, so the model receives null.
        returnResult(trefisModule);
    }

    private boolean isTrefisAvailable() {
        // Short-circuits on a null central before asking about the symbol.
        return symbolListCentral != null && symbolListCentral.isTrefisDataAvailable(symbol);
    }

    private URL getRequestURL() {
        // Only reached after isTrefisAvailable has confirmed that the central is not null.
        String symbolDataURLPattern = symbolListCentral.getSymbolDataUrlPattern();
        if (symbolDataURLPattern == null) {
            log.error("Failed to load Trefis data. Trefis symbol data URL is not initialized.");
            return null;
        }
        // creates and checks service request URL
        URL url = null;
        // The symbol is appended unchanged to the end of the pattern, so the pattern must end
        // where the symbol belongs.
        String urlString = symbolDataURLPattern + symbol;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            // log error :: Service URL is malformed
            log.error("Failed to load Trefis data. Service URL is malformed. Service URL = " + urlString, e);
        }
        return url;
    }

    private static TrefisModule decodeModule(String response) {
        TrefisModule newTrefisModule = null;
        // creates Trefis module data
        if (response != null && !response.isEmpty()) {
            try {
                long startTime = System.currentTimeMillis();
                newTrefisModule = TrefisModuleFactory.create(response);
                long time = (System.currentTimeMillis() - startTime) / 1000;
                log.debug("Trefis module built in " + time + " seconds.");
            } catch (RuntimeException e) {
                log.error("Failed to load Trefis data. Failed to handle service response. Response = " + response, e);
            }
        } else {
            // log error :: Failed to create Trefis module data
            log.error("Failed to load Trefis data. Failed to handle service response. Response is empty (" +
                response + ")");
        }
        return newTrefisModule;
    }

    private void returnResult(final TrefisModule trefisModule) {
        // The result is handed on through Threads.invokeLater, not applied on this thread, and
        // this updater is passed so setTrefisModule can compare it with the latest one.
        Threads.invokeLater(new Runnable() {
            @Override
            public void run() {
                model.setTrefisModule(trefisModule, TrefisModuleUpdater.this);
            }
        });
    }
}
