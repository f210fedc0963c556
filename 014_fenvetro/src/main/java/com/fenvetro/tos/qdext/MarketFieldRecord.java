/*
 * Enumerates record kinds, each with a name prefix, a regional flag, and either a
 * generic-interface flag or a base record it belongs to. Predicates classify kinds by identity or
 * by whether the prefix ends in "History", and getName builds a full record name by replacing that
 * suffix with an aggregation period and appending an exchange character. findByName looks kinds up
 * by bare prefix, and getSubRecords inverts the base-record links for the two generic kinds.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public enum MarketFieldRecord {
    TRADE("Trade", true),
    QUOTE("Quote", true),
    FUNDAMENTAL("Fundamental", true),
    SUMMARY("Summary", true),
    PROFILE("Profile", false),
    MARKET_MAKER("MarketMaker", false),
    MESSAGE("Message", false),
    CONFIGURATION("Configuration", false),
    DB_PRICE("Db.Price", false),
    INSTRUMENT("Instrument", false),
    OPTIONS("Options", false),
    MARK("Mark", true),
    GREEKS("Greeks", true),
    UNDERLYING("Underlying", true),
    SCAN("Scan", false),
    SPREAD_SCAN("SpreadScan", false),
    BOOK("Book", true),
    MARGIN_PARAMETERS("MarginParameters", false),
    REGT_SPECIAL_RULES("RegTSpecialRules", false),
    PM_SPECIAL_RULES("PMSpecialRules", false),
    PORTFOLIO_METRICS("PortfolioMetrics", false),
    PRESENTAITON("Presentation", false),
    THEO_PRICE("TheoPrice", false),
    // history-related records
    BASE_CANDLE("BaseCandle", false, true), /* generic Candle interface */
    /**
     * Linking to BASE_CANDLE puts this constant in BASE_CANDLE.getSubRecords(); the base must be
     * declared above, since an enum constant cannot reference a later one.
     */
    TRADE_HISTORY("TradeHistory", false, BASE_CANDLE),
    CANDLE("Candle", false, BASE_CANDLE),
    TIME_AND_SALE("TimeAndSale", false),
    OPTION_HISTORY("OptionHistory", false),
    QUOTE_HISTORY("QuoteHistory", false),
    CORP_ACTION_HISTORY("CorpActionHistory", false, true), /* generic interface for all CorpActionRecords */
    DIVIDEND_HISTORY("DividendHistory", false, CORP_ACTION_HISTORY),
    SPLIT_HISTORY("SplitHistory", false, CORP_ACTION_HISTORY),
    NEWS_HISTORY("NewsHistory", false),
    EARNINGS_HISTORY("EarningsHistory", false, CORP_ACTION_HISTORY),
    CONFERENCE_CALL_HISTORY("ConferenceCallHistory", false, CORP_ACTION_HISTORY),
    // /history-related records
    NEWS("News", false),
    CHART_QUERY("ChartQuery", false),
    CHART("Chart", false),
    VOLUME_PER_PRICE("VolumePerPrice", false),
    OPTIONS_TRADING_STATISTICS("OptionsTradingStatistics", false),
    NEXT_CORP_ACTIONS("NextCorpActions", false),
    SCRIPT_CALCULATOR("ScriptCalculator", false),
    SCANNER_SNAPSHOT("ScannerSnapshot", false),
    ECONODAY_EVENTS("Econoday", false),
    THINK_AI("ThinkAI", false),
    POSITION_HISTORY("PositionHistory", false),
    PORTFOLIO_HISTORY("PortfolioHistory", false),
    HEATMAP("HeatMap", false),
    FUNDAMENTAL_HISTORY("FundamentalHistory", false),
    FUNDAMENTAL_INFO("FundamentalInfo", false),
    FUNDAMENTAL_HISTORY_VALUE("FundamentalHistoryValue", false),
    FUNDAMENTAL_INFO_VALUE("FundamentalInfoValue", false),
    FUNDAMENTAL_COMPANY_VALUE("FundamentalCompanyValue", false),
    TRADE_EXECUTION_HISTORY("TradeExecutionHistory", false),
    MARGINABLE_FLAG("MarginableFlag", false),
    EXECUTION_SCANNER("ExecutionScanner", false),
    REPORT("Report", false),
    ORDER_FILL("OrderFill", false),
    ORDER_REJECT("OrderReject", false),
    EARNINGS_RELEASES_HISTORY("EarningsReleasesHistory", false),
    EARNINGS_TRADE_HISTORY("EarningsTradeHistory", false),
    ORDER_NTV("Order#NTV", false),
    ORDER_DEA("Order#DEA", false),
    ORDER_DEX("Order#DEX", false),
    ORDER_BYX("Order#BYX", false),
    ORDER_BZX("Order#BZX", false),
    NEWS_FEED("NewsFeed", false),
    NEWS_FEED_URL_VALIDATION("NewsFeedUrlValidation", false),
    EXCHANGE_TRADED_FUND("ExchangeTradedFund", false),
    TICKER_TAPE_CHART("TickerTapeChart", false),
    PERSONALIZED_NEWS_HISTORY("PersonalizedNewsHistory", false),
    NGA_MESSAGE("NgaMessage", false),
    LATEST_NEWS("LatestNews", false),
    NEWS_BODY("NewsBody", false),
    PERSONALIZED_NEWS_DIGEST("PersonalizedNewsDigest", false),
    LIKEFOLIO_METRICS("LikefolioMetrics", false),
    TRADE_LIMIT("TradeLimit", false),
    ;

    /**
     * Shared by isRegular, hasTime and getName; any prefix ending with it counts as history, e.g.
     * "PositionHistory".
     */
    private static final String HISTORY_SUFFIX = "History";

    /**
     * getName() with no exchange and zero period returns the bare prefix, so keys look like
     * "Trade" or "Order#NTV".
     */
    private static final Indexer<String, MarketFieldRecord> NAME_INDEXER = new Indexer<String, MarketFieldRecord>() {
        @Override
        public String getObjectKey(MarketFieldRecord value) {
            return value.getName();
        }
    };

    private static final IndexedSet<String, MarketFieldRecord> VALUES_BY_NAME =
        new IndexedSet<>(NAME_INDEXER, Arrays.asList(values()));

    /**
     * Only bare prefixes are keys, so decorated names such as "Trade&Q" or "Trade.5min" are not
     * among them.
     */
    public static MarketFieldRecord findByName(String name) {
        return VALUES_BY_NAME.getByKey(name);
    }

    private final String name_prefix;
    private final boolean regional;
    private final boolean genericInterface;
    private final MarketFieldRecord baseRecord;

    MarketFieldRecord(String name_prefix, boolean regional) {
        this(name_prefix, regional, false);
    }

    /**
     * Called directly only by BASE_CANDLE and CORP_ACTION_HISTORY with true; baseRecord stays
     * null.
     */
    MarketFieldRecord(String name_prefix, boolean regional, boolean genericInterface) {
        this.name_prefix = name_prefix;
        this.regional = regional;
        this.genericInterface = genericInterface;
        this.baseRecord = null;
    }

    /**
     * A sub-record is never generic itself, so generic-to-base links are at most one level deep.
     */
    MarketFieldRecord(String name_prefix, boolean regional, MarketFieldRecord baseRecord) {
        this.name_prefix = name_prefix;
        this.regional = regional;
        this.genericInterface = false;
        this.baseRecord = baseRecord;
    }

    /**
     * False for every History-suffixed prefix plus the listed constants; e.g. CHART gives true,
     * POSITION_HISTORY false.
     */
    public boolean isRegular() {
        return !name_prefix.endsWith(HISTORY_SUFFIX) && this != TIME_AND_SALE && this != CANDLE
                && this != ORDER_NTV && this != ORDER_DEX && this != ORDER_DEA
                && this != ORDER_BZX && this != ORDER_BYX && this != NEWS_FEED
                && this != TICKER_TAPE_CHART && this != NEWS;
    }

    /**
     * Overlaps isRegular() only for MARKET_MAKER and BOOK, which are regular yet timed.
     */
    public boolean hasTime() {
        return name_prefix.endsWith(HISTORY_SUFFIX) ||
                this == CANDLE || this == MARKET_MAKER ||
                this == BOOK || this == TIME_AND_SALE ||
                this == ORDER_NTV || this == ORDER_BYX ||
                this == ORDER_BZX || this == ORDER_DEA || this == ORDER_DEX ||
                this == NEWS_FEED || this == NEWS;
    }

    /**
     * All four prefixes end in History, which getName requires before it accepts a non-zero
     * period.
     */
    public boolean hasAggregationPeriod() {
        return this == TRADE_HISTORY || this == QUOTE_HISTORY || this == POSITION_HISTORY || this == PORTFOLIO_HISTORY;
    }

    /**
     * Marks the kind meant for getName's negative tick periods; TRADE_HISTORY with -100 gives
     * "Trade.100ticks".
     */
    public boolean hasTickAggregationPeriods() {
        return this == TRADE_HISTORY;
    }

    public boolean isRegional() {
        return regional;
    }

    public boolean isGenericInterface() {
        return genericInterface;
    }

    public MarketFieldRecord getBaseRecord() {
        return baseRecord;
    }

    public String getName() {
        return getName('\0');
    }

    public String getName(char exchange) {
        return getName(exchange, 0);
    }

    // aggregation_period is expressed in milliseconds for time-based aggregations and as a negative tick count for tick-based ones
    public String getName(char exchange, long aggregation_period) {
        String name = name_prefix;
        // For TRADE_HISTORY: 300000 gives "Trade.5min", 7200000 "Trade.2hour", 86400000
        // "Trade.Day", 604800000 "Trade.Week"; 90000 throws as it is not whole minutes, and any
        // value above a week other than the three exact constants throws.
        if (aggregation_period != 0) {
            if (!name.endsWith(HISTORY_SUFFIX))
                throw new IllegalArgumentException("Non-zero aggregation_period for non-history record");
            // Drops "History" and adds a dot, turning "QuoteHistory" into "Quote." before the
            // period text.
            name = name.substring(0, name.length() - HISTORY_SUFFIX.length()) + ".";
            // Negative periods are tick counts and skip every divisibility check.
            if (aggregation_period < 0)
                name += -aggregation_period + "ticks";
            else if (aggregation_period < 3600000L) {
                if (aggregation_period % 60000L != 0)
                    throw new IllegalArgumentException("Invalid aggregation period: " + aggregation_period);
                name += aggregation_period / 60000L + "min";
            } else if (aggregation_period < 86400000L) {
                if (aggregation_period % 3600000L != 0)
                    throw new IllegalArgumentException("Invalid aggregation period: " + aggregation_period);
                name += aggregation_period / 3600000L + "hour";
            } else if (aggregation_period == 86400000L)
                name += "Day";
            else if (aggregation_period < 604800000L) {
                if (aggregation_period % 86400000L != 0)
                    throw new IllegalArgumentException("Invalid aggregation period: " + aggregation_period);
                name += aggregation_period / 86400000L + "Day";
            } else if (aggregation_period == 604800000L)
                name += "Week";
            else if (aggregation_period == 2592000000L)
                name += "Month";
            else if (aggregation_period == 2678400000L)
                name += "OptExp";
            else
                throw new IllegalArgumentException("Invalid aggregation period: " + aggregation_period);
        }
        // The NUL character means no exchange; 'Q' appends "&Q", giving e.g. "Trade.5min&Q" after
        // a period.
        if (exchange != 0)
            name += "&" + exchange;
        return name;
    }

    /**
     * Returns the same string as getName(), so printed names match the lookup keys.
     */
    @Override
    public String toString() {
        return name_prefix;
    }

    /**
     * Builds a fresh EnumSet in declaration order on each call, empty for non-generic kinds;
     * CORP_ACTION_HISTORY gives its four corp-action histories, BASE_CANDLE gives TRADE_HISTORY
     * and CANDLE.
     */
    public Set<MarketFieldRecord> getSubRecords() {
        Set<MarketFieldRecord> result = EnumSet.noneOf(MarketFieldRecord.class);
        if (!genericInterface)
            return result;
        for (MarketFieldRecord record : MarketFieldRecord.values())
            if (record.getBaseRecord() == this)
                result.add(record);
        return result;
    }
}
