/*
 * Binds the external-services service for the invoker. It covers URL lookups, security and
 * market-data tokens, snapshots, chart data requests, instrument icons, time and sales data, and a
 * forex account call. Each constant adds a method name and its parameter types to INSTANCE, which
 * is declared first so that it is not null while they initialise.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.TimeAndSalesFxSource;
import com.fenvetro.tos.externalservices.ExternalServicesService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.io.Serializable;
import java.util.Map;

/**
 * Contains the following methods: <br>
 * - get CNBC url; <br>
 * - get snapshot by symbol and date; <br>
 * - request data to the chart service; <br>
 * - get instrument icon by symbol; <br>
 * - get trefis tickers url and ticker url pattern; <br>
 * - get futuresnow rss news url; <br>
 * - get x64 installer url; <br>
 * - etc. <br>
 */
public class ExternalServicesDescriptor extends BeanDescriptor {
    public static final ExternalServicesDescriptor INSTANCE = new ExternalServicesDescriptor();
    public static final BeanMethod GET_CNBC_URL = INSTANCE.addMethod("getCNBCURL", new Class[]{String.class});
    /**
     * The constant says GET, but the method added is findSnapshotBySymbolAndDate, taking a String
     * and a primitive long.
     */
    public static final BeanMethod GET_SNAPSHOT_BY_SYMBOL_AND_DATE = INSTANCE.addMethod("findSnapshotBySymbolAndDate",
            new Class[]{String.class, long.class});
    /**
     * Map.class is erased, so key and value types play no part in the description.
     */
    public static final BeanMethod GET_SECURITY_TOKEN_WITH_PARAMS = INSTANCE.addMethod("getSecurityToken", new Class[]{Map.class});
    public static final BeanMethod GET_ON_DEMAND_MARKET_DATA_TOKEN = INSTANCE.addMethod("getOnDemandMarketDataToken", new Class[0]);
    /**
     * The type array lists Serializable, the declared parameter type, not any concrete request
     * class.
     */
    public static final BeanMethod REQUEST_CHART_DATA = INSTANCE.addMethod("requestChartData", new Class[]{Serializable.class});
    public static final BeanMethod GET_TT_SEARCH_URL = INSTANCE.addMethod("getTTVideoSearchUrl", new Class[0]);
    public static final BeanMethod GET_INSTRUMENT_ICON_BY_SYMBOL = INSTANCE.addMethod("getInstrumentIconBySymbol",
            new Class[]{String.class});
    public static final BeanMethod GET_TREFIS_TICKERS_URL = INSTANCE.addMethod("getTrefisTickersURL", new Class[0]);
    public static final BeanMethod GET_TREFIS_TICKER_URL_PATTERN = INSTANCE.addMethod("getTrefisTickerURLPattern", new Class[0]);
    public static final BeanMethod GET_FUTURES_NOW_RSS_URL = INSTANCE.addMethod("getFuturesNowRSSURL", new Class[0]);
    public static final BeanMethod GET_TIME_N_SALES_SECURITY_TOKEN = INSTANCE.addMethod("getTSSecurityToken",
            new Class[]{String.class});
    public static final BeanMethod GET_TIME_N_SALES_ENDPOINT_URL = INSTANCE.addMethod("getTSEndpointUrl", new Class[0]);
    public static final BeanMethod GET_X64_INSTALLER_URL = INSTANCE.addMethod("getX64InstallerUrl", new Class[0]);
    /**
     * Four parameters in this order: String, two primitive longs, then TimeAndSalesFxSource.
     */
    public static final BeanMethod GET_TIME_AND_SALES_FX = INSTANCE.addMethod("getTimeAndSalesFX", new Class[]{String.class,
            long.class, long.class, TimeAndSalesFxSource.class});
    /**
     * Takes one AccountKey, the same type that ForexReportDescriptor's getOrCreateForexAccount
     * uses, but under a different method name.
     */
    public static final BeanMethod GET_OR_CREATE_NGOMS_FOREX_ACCOUNT = INSTANCE.addMethod(
            "getOrCreateNgOmsForexAccount", new Class[]{AccountKey.class});
    public static final BeanMethod GET_INVESTOOLS_URL = INSTANCE.addMethod("getInvestoolsUrl", new Class[0]);
    public static final BeanMethod GET_NEWS_PROVIDERS_AUTH_DATA = INSTANCE.addMethod("getNewsProvidersAuthData", new Class[0]);

    private ExternalServicesDescriptor() {
        // The string spells the fully qualified name of the class passed after it, so moving or
        // renaming that class means updating both.
        super(11, "com.fenvetro.tos.externalservices.ExternalServicesService",
                ExternalServicesService.class);
    }
}
