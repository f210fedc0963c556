/*
 * Part of the trading server stand-in (stubs/server): ExternalServicesService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.auth.utils.NewsProvidersAuthData;
import com.fenvetro.tos.data.InvestoolsUrlData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;

import java.net.URL;
import java.util.HashMap;

/**
 * Answers the addresses of outside services from the data file's {@code urls}, by the name of the
 * getter without "get"; an address the data file does not hold is null. The valuation models'
 * addresses are those of the server's own valuation model service. The snapshots of past days
 * come from the market's walk.
 */
public class ExternalServicesAnswers {
    private final TradingServerStandIn server;

    public ExternalServicesAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public String getX64InstallerUrl() {
        return server.getData().urls.get("X64InstallerUrl");
    }

    public InvestoolsUrlData getInvestoolsUrl() {
        String url = server.getData().urls.get("InvestoolsUrl");
        return url == null ? null : new InvestoolsUrlData(url, url, url, url, "", url, "", url, "");
    }

    /**
     * The tokens of the news providers: the data file names none.
     */
    public NewsProvidersAuthData getNewsProvidersAuthData() {
        return new NewsProvidersAuthData(new HashMap<>(), new HashMap<>());
    }

    public URL getTrefisTickersURL() {
        ValuationModelServer valuation = server.getValuation();
        return valuation == null ? null : valuation.getTickersUrl();
    }

    public UnderlyingSnapshot findSnapshotBySymbolAndDate(String symbol, long time) {
        return server.getSnapshots().find(symbol, time);
    }

    public String getTrefisTickerURLPattern() {
        ValuationModelServer valuation = server.getValuation();
        return valuation == null ? null : valuation.getModelUrlPattern();
    }
}
