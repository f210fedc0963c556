/*
 * Turns a textual filter spec into a SubscriptionFilter for the thinkorswim scheme and ANDs it
 * with the caller's chained filter. createFilter compares the spec with each named constant, then
 * tests the news, record-type and watch-list prefixes, and any spec that matches none is parsed as
 * a plain PatternFilter. The annotated constants record the accepted names and their meaning, and
 * isWildcardSymbol separately compares a cipher with the scheme's wildcard cipher.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.SpecificSubscriptionFilter;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionFilterFactory;
import com.fenvetro.qd.kit.CompositeFilters;
import com.fenvetro.qd.kit.PatternFilter;
import com.fenvetro.qd.kit.RecordOnlyFilter;
import com.fenvetro.tos.qdext.filters.BidAskChartDataFilter;
import com.fenvetro.tos.qdext.filters.ChartDataFilter;
import com.fenvetro.tos.qdext.filters.CompositeSymbolFilter;
import com.fenvetro.tos.qdext.filters.ConversionRateSymbolFilter;
import com.fenvetro.tos.qdext.filters.CorpActionsDataFilter;
import com.fenvetro.tos.qdext.filters.ForexSymbolFilter;
import com.fenvetro.tos.qdext.filters.NewsDataFilter;
import com.fenvetro.tos.qdext.filters.QuoteFeedFilter;
import com.fenvetro.tos.qdext.filters.RecordTypeFilter;
import com.fenvetro.tos.qdext.filters.WatchListTypeFilter;

/**
 * ThinkorswimSubscriptionFilterFactory implements SubscriptionFilterFactory
 * interface for creation various subscription filters. It is designed
 * to be used in subscription keys specifications.
 * <p>
 * Here is the list of filter specification constants declared in this class:
 * <li> {@link #QUOTE_FEED_FILTER} "feed"
 * <li> {@link #OPTIONS_FEED_FILTER} "opt"
 * <li> {@link #EQUITY_OPTIONS_FEED_FILTER} "csopt"
 * <li> {@link #FUTURES_OPTIONS_FEED_FILTER} "futopt"
 * <li> {@link #NONOPT_FEED_FILTER} "cs"
 * <li> {@link #FX_FEED_FILTER} "fx"
 * <li> {@link #FX_SYMBOL_FILTER} "fxsymbol"
 * <li> {@link #COMPOSITE_SYMBOL_FILTER} "compsymbol"
 * <li> {@link #ORDERS_FILTER} "orders"
 * <li> {@link #CHARTDATA_FILTER} "chartdata"
 * <li> {@link #BID_ASK_CHART_FILTER} "bacs"
 * <li> {@link #PURE_CHARTDATA_FILTER} "purechartdata"
 * <li> {@link #NEWSDATA_FILTER} "newsdata"
 * <li> {@link #CORPACTIONS_FILTER} "corpactions"
 * <li> {@link #DELAYED_FILTER} "delayed"
 */

public class ThinkorswimSubscriptionFilterFactory implements SubscriptionFilterFactory {

	/**
	 * Scheme instance taken at class load and used by isWildcardSymbol; createFilter calls
	 * ThinkorswimDataScheme.getInstance() itself.
	 */
	public static final DataScheme SCHEME = ThinkorswimDataScheme.getInstance();

//	------------ Specification constants ------------

	@SpecificSubscriptionFilter("matches all quote feed (one that typically goes from *Gate)")
	public static final String QUOTE_FEED_FILTER = "feed";

	@SpecificSubscriptionFilter("matches option feed, is a shorthand for .*&feed")
	public static final String OPTIONS_FEED_FILTER = "opt";

	@SpecificSubscriptionFilter("matches equity option feed, is a shorthand for .[^/]*&feed")
	public static final String EQUITY_OPTIONS_FEED_FILTER = "csopt";

	@SpecificSubscriptionFilter("matches futures option feed, is a shorthand for ./*&feed")
	public static final String FUTURES_OPTIONS_FEED_FILTER = "futopt";

	@SpecificSubscriptionFilter("matches non-option feed, is a shorthand for [^.]*&feed")
	public static final String NONOPT_FEED_FILTER = "cs";

	@SpecificSubscriptionFilter("matches Forex feed, is a shorthand for fxsymbol&feed")
	public static final String FX_FEED_FILTER = "fx";

	@SpecificSubscriptionFilter("matches all Forex symbols")
	public static final String FX_SYMBOL_FILTER = "fxsymbol";

	@SpecificSubscriptionFilter("matches all composite symbols")
	public static final String COMPOSITE_SYMBOL_FILTER = "compsymbol";

	@SpecificSubscriptionFilter("matches Order records only, is a shorthand for :Order")
	public static final String ORDERS_FILTER = "orders";

	@SpecificSubscriptionFilter("matches all charting data (one that typically goes from ChartSrv)")
	public static final String CHARTDATA_FILTER = "chartdata";

	/**
	 * Matched with startsWith, not equals, so any spec that begins with "newsdata" selects the
	 * news filter.
	 */
	@SpecificSubscriptionFilter("accepts news data provided by news server: Chart&NEWS*, LatestNews, News, NewsBody, NewsHistory, Scan")
	public static final String NEWSDATA_FILTER = "newsdata";

	@SpecificSubscriptionFilter("matches only bid/ask/mark charting history data with supported options for external dxfeed charts subscriptions. Only intraday subscriptions with some non-forex composite symbols (if composite symbol) are supported.")
	public static final String BID_ASK_CHART_FILTER = "bacs";

	@SpecificSubscriptionFilter("matches Message records only, is a shorthand for :Message")
	public static final String MESSAGE_FILTER = "message";

	@SpecificSubscriptionFilter("matches non-Message records only, is a shorthand for !:Message")
	public static final String NOTMESSAGE_FILTER = "notmessage";

	@SpecificSubscriptionFilter("the same as chartdata, but does not accept TradeHistory record")
	public static final String PURE_CHARTDATA_FILTER = "purechartdata";

	@SpecificSubscriptionFilter("accepts corporate actions data provided by chart server: ConferenceCallHistory, DividendHistory, EarningsHistory, NextCorpActions, SplitHistory")
	public static final String CORPACTIONS_FILTER = "corpactions";

	@SpecificSubscriptionFilter("mactches all records from quote feed that are delayed by delayer")
	public static final String DELAYED_FILTER = "delayed";

	@SpecificSubscriptionFilter("matches conversion rates feed")
	public static final String CONV_RATES_FILTER = "convrates";

	/**
	 * Any spec beginning with this prefix is handed whole, prefix included, to
	 * RecordTypeFilter.valueOf.
	 */
	@SpecificSubscriptionFilter("prefix for record type filter")
	public static final String RECORD_TYPE_FILTER_PREFIX = "~";

	/**
	 * Any spec beginning with this prefix is handed whole, prefix included, to
	 * WatchListTypeFilter.valueOf.
	 */
	@SpecificSubscriptionFilter("prefix for watch list type filter")
	public static final String WATCH_LIST_TYPE_FILTER_PREFIX = "wltype_";

	@Override
    public SubscriptionFilter createFilter(String spec, SubscriptionFilter chained_filter) {
		// Stays null until a branch matches; null after all checks sends the spec to the
		// PatternFilter fallback.
		SubscriptionFilter filter = null;
		// The checks are separate ifs, so a later match would overwrite an earlier one; the exact
		// names are distinct and none begins with "newsdata", "~" or "wltype_", so at most one
		// branch assigns.
		if (spec.equals(QUOTE_FEED_FILTER)) {
			filter = new QuoteFeedFilter();
		}
		if (spec.equals(OPTIONS_FEED_FILTER)) {
			// This and the next three specs narrow QuoteFeedFilter with a symbol PatternFilter,
			// and the AND means a record must pass both.
			filter = CompositeFilters.makeAnd(new QuoteFeedFilter(), PatternFilter.valueOf(".*", ThinkorswimDataScheme.getInstance()));
		}
		if (spec.equals(EQUITY_OPTIONS_FEED_FILTER)) {
			filter = CompositeFilters.makeAnd(new QuoteFeedFilter(), PatternFilter.valueOf(".[^/]*", ThinkorswimDataScheme.getInstance()));
		}
		if (spec.equals(FUTURES_OPTIONS_FEED_FILTER)) {
			filter = CompositeFilters.makeAnd(new QuoteFeedFilter(), PatternFilter.valueOf("./*", ThinkorswimDataScheme.getInstance()));
		}
		if (spec.equals(NONOPT_FEED_FILTER)) {
			filter = CompositeFilters.makeAnd(new QuoteFeedFilter(), PatternFilter.valueOf("[^.]*", ThinkorswimDataScheme.getInstance()));
		}
		if (spec.equals(FX_FEED_FILTER)) {
			filter = CompositeFilters.makeAnd(new ForexSymbolFilter(), new QuoteFeedFilter());
		}
		if (spec.equals(FX_SYMBOL_FILTER)) {
			filter = new ForexSymbolFilter();
		}
		if (spec.equals(COMPOSITE_SYMBOL_FILTER)) {
			filter = new CompositeSymbolFilter();
		}
		if (spec.equals(ORDERS_FILTER)) {
			filter = PatternFilter.valueOf(":Order", ThinkorswimDataScheme.getInstance());
		}
		if (spec.equals(CHARTDATA_FILTER)) {
			// The flag separates chartdata (false) from purechartdata (true), which per its
			// annotation drops TradeHistory.
			filter = new ChartDataFilter(false);
		}
		if (spec.equals(BID_ASK_CHART_FILTER)) {
			filter = new BidAskChartDataFilter();
		}

        if (spec.equals(MESSAGE_FILTER)) {
            filter = RecordOnlyFilter.valueOf(":Message", ThinkorswimDataScheme.getInstance());
        }

        if (spec.equals(NOTMESSAGE_FILTER)) {
            // Negates the same record-only Message filter used for "message", giving its
            // complement.
            filter = CompositeFilters.makeNot(RecordOnlyFilter.valueOf(":Message", ThinkorswimDataScheme.getInstance()));
        }

		if (spec.equals(PURE_CHARTDATA_FILTER)) {
			filter = new ChartDataFilter(true);
		}
		if (spec.equals(CORPACTIONS_FILTER)) {
			filter = new CorpActionsDataFilter();
		}
		if (spec.equals(DELAYED_FILTER)) {
			// The true argument is the only difference from the plain "feed" filter.
			filter = new QuoteFeedFilter(true);
		}
		if (spec.equals(CONV_RATES_FILTER)) {
			filter = new ConversionRateSymbolFilter();
		}
		if (spec.startsWith(NEWSDATA_FILTER)) {
			// A record passes if NewsDataFilter accepts it or it matches the composite spec
			// "NEWS*&:Chart" parsed against the scheme.
			filter = CompositeFilters.makeOr(new NewsDataFilter(), CompositeFilters.valueOf("NEWS*&:Chart", ThinkorswimDataScheme.getInstance()));
		}
		if (spec.startsWith(RECORD_TYPE_FILTER_PREFIX)) {
		    filter = RecordTypeFilter.valueOf(spec);
        }
        if (spec.startsWith(WATCH_LIST_TYPE_FILTER_PREFIX)) {
            filter = WatchListTypeFilter.valueOf(spec);
        }
		if (filter == null) {
			filter = PatternFilter.valueOf(spec, ThinkorswimDataScheme.getInstance());
		}
		// Every result, including the fallback, is ANDed with chained_filter, so chained specs
		// narrow one another.
		return CompositeFilters.makeAnd(filter, chained_filter);
	}

	public static boolean isWildcardSymbol(int cipher) {
		return cipher == SCHEME.getCodec().getWildcardCipher();
	}
}
