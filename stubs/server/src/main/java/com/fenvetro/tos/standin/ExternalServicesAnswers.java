/*
 * Part of the trading server stand-in (stubs/server): ExternalServicesService.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.ondemand.impl.MarketDataToken;
import com.fenvetro.tos.auth.utils.NewsProvidersAuthData;
import com.fenvetro.tos.data.InvestoolsUrlData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.toschart.net.HistoryDataRequest;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Answers the addresses of outside services from the data file's {@code urls}, by the name of the
 * getter without "get"; an address the data file does not hold is null. The video and TV addresses
 * are those of the stand-in's web server ({@link Videos}), and the market data on demand and chart
 * bars come from its market ({@link OnDemand}); past snapshots, with their option chains, from
 * {@link HistoricalSnapshots}. The valuation models' addresses are those of the server's own
 * valuation model service ({@link ValuationModelServer}).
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

    /**
     * Where the stream asset of the named channel is asked for.
     */
    public URL getCNBCURL(String stream) throws MalformedURLException {
        return server.getVideos().cnbcUrl(stream);
    }

    public URL getTTVideoSearchUrl() throws MalformedURLException {
        return server.getVideos().searchUrl();
    }

    public URL getFuturesNowRSSURL() throws MalformedURLException {
        return server.getVideos().rssUrl();
    }

    /**
     * Admits to the market data on demand of this server's web server, for the span its market holds.
     */
    public MarketDataToken getOnDemandMarketDataToken() {
        return server.getOnDemand().token();
    }

    /**
     * The chart engine's requests: the bars of a symbol over a span of the past.
     */
    public Serializable requestChartData(Serializable request) {
        if (!(request instanceof HistoryDataRequest))
            throw new UnsupportedOperationException("The server stand-in does not answer " + request);
        return server.getOnDemand().chartData((HistoryDataRequest) request);
    }
}
