/*
 * Maps each MarketFieldRecord constant to the concrete record class that represents it. init
 * installs a new factory with ThinkorswimDataScheme, and createRecord then takes a constant plus
 * the serial id, the int and object field descriptors, the exchange character and the aggregation
 * period, and passes those five values unchanged to the matching record constructor. Each record
 * constructor shown, such as MarkRecord or MarginableFlagRecord, hands its own constant to the
 * base class and resolves its field indices from the given arrays, so the constant matched here
 * must agree with the class built.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

public class MarketFieldRecordFactory {

	/**
	 * The private constructor leaves init as the only way to create and install a factory.
	 */
	private MarketFieldRecordFactory() {}

	/**
	 * Each call creates a new factory and hands it to ThinkorswimDataScheme.setRecordFactory, so
	 * calling it again supplies another instance.
	 */
	public static void init() {
		ThinkorswimDataScheme.setRecordFactory(new MarketFieldRecordFactory());
	}

	/**
	 * Returns a new record object on every call with no caching here; the shared instances come
	 * from the record classes' getInstance methods, which ask the scheme. A null mfr makes the
	 * enum switch throw NullPointerException, and a constant with no case falls to the default
	 * branch.
	 */
	public DataRecord createRecord(MarketFieldRecord mfr, int serial_id, DataIntField[] int_fields,
		DataObjField[] obj_fields, char exchange, long aggregation_period)
	{
		// Every case passes the arguments in the order the record constructors declare them:
		// serial id, int fields, object fields, exchange, aggregation period. A new constant needs
		// its own case here or it reaches the default.
		switch (mfr) {
			case TRADE:
				return new TradeRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case QUOTE:
				return new QuoteRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case FUNDAMENTAL:
				return new FundamentalRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case SUMMARY:
				return new SummaryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case PROFILE:
				return new ProfileRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case MARKET_MAKER:
				return new MarketMakerRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case MESSAGE:
				return new MessageRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case CONFIGURATION:
				return new ConfigurationRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case DB_PRICE:
				return new DbPriceRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case INSTRUMENT:
				return new InstrumentRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case OPTIONS:
				return new OptionsRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// MarkRecord resolves six int field names, such as Mark.Price, against int_fields in
			// its constructor.
			case MARK:
				return new MarkRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case GREEKS:
				return new GreeksRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case UNDERLYING:
				return new UnderlyingRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case SCAN:
				return new ScanRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case SPREAD_SCAN:
				return new SpreadScanRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case BOOK:
				return new BookRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case MARGIN_PARAMETERS:
				return new MarginParametersRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case REGT_SPECIAL_RULES:
				return new RegTSpecialRulesRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case PM_SPECIAL_RULES:
				return new PMSpecialRulesRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case PORTFOLIO_METRICS:
				return new PortfolioMetricsRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// The constant is spelled PRESENTAITON in MarketFieldRecord and builds
			// PresentationRecord, so searching by one spelling does not find the other side.
			case PRESENTAITON:
				return new PresentationRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case THEO_PRICE:
				return new TheoPriceRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// History constants such as TRADE_HISTORY, QUOTE_HISTORY and OPTION_HISTORY each build
			// a class separate from the one built for TRADE, QUOTE or OPTIONS.
			case TRADE_HISTORY:
				return new TradeHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case CANDLE:
				return new CandleRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case TIME_AND_SALE:
				return new TimeAndSaleRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case OPTION_HISTORY:
				return new OptionHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case QUOTE_HISTORY:
				return new QuoteHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case DIVIDEND_HISTORY:
				return new DividendHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case SPLIT_HISTORY:
				return new SplitHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case NEWS_HISTORY:
				return new NewsHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case EARNINGS_HISTORY:
				return new EarningsHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case CONFERENCE_CALL_HISTORY:
				return new ConferenceCallHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case NEWS:
				return new NewsRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case CHART_QUERY:
				return new ChartQueryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case CHART:
				return new ChartRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case VOLUME_PER_PRICE:
				return new VolumePerPriceRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case OPTIONS_TRADING_STATISTICS:
				return new OptionsTradingStatisticsRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case NEXT_CORP_ACTIONS:
				return new NextCorpActionsRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case SCRIPT_CALCULATOR:
				return new ScriptCalculatorRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case SCANNER_SNAPSHOT:
				return new ScannerSnapshotRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// ECONODAY_EVENTS builds EconodayRecord, whose name leaves out the constant's second
			// word.
			case ECONODAY_EVENTS:
				return new EconodayRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case THINK_AI:
				return new ThinkAIRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case POSITION_HISTORY:
				return new PositionHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case PORTFOLIO_HISTORY:
				return new PortfolioHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// HEATMAP builds HeatMapRecord, whose name splits the word the constant keeps whole.
			case HEATMAP:
				return new HeatMapRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// The five FUNDAMENTAL_ constants from here on each have their own record class,
			// separate from the FundamentalRecord built for plain FUNDAMENTAL.
			case FUNDAMENTAL_HISTORY:
				return new FundamentalHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case FUNDAMENTAL_INFO:
				return new FundamentalInfoRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case FUNDAMENTAL_HISTORY_VALUE:
				return new FundamentalHistoryValueRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case FUNDAMENTAL_INFO_VALUE:
				return new FundamentalInfoValueRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case FUNDAMENTAL_COMPANY_VALUE:
				return new FundamentalCompanyValueRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case TRADE_EXECUTION_HISTORY:
				return new TradeExecutionHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// MarginableFlagRecord resolves a single int field named Marginable from int_fields.
			case MARGINABLE_FLAG:
				return new MarginableFlagRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case EXECUTION_SCANNER:
				return new ExecutionScannerRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case REPORT:
				return new ReportRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case ORDER_FILL:
				return new OrderFillRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case ORDER_REJECT:
				return new OrderRejectRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case EARNINGS_RELEASES_HISTORY:
				return new EarningsReleasesHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case EARNINGS_TRADE_HISTORY:
				return new EarningsTradeHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// The five constants from ORDER_NTV to ORDER_BZX each build an Order record class that
			// carries the same suffix.
			case ORDER_NTV:
				return new OrderNTVRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case ORDER_DEA:
				return new OrderDEARecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case ORDER_DEX:
				return new OrderDEXRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case ORDER_BYX:
				return new OrderBYXRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case ORDER_BZX:
				return new OrderBZXRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case NEWS_FEED:
				return new NewsFeedRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case NEWS_FEED_URL_VALIDATION:
				return new NewsFeedUrlValidationRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case EXCHANGE_TRADED_FUND:
				return new ExchangeTradedFundRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case TICKER_TAPE_CHART:
				return new TickerTapeChartRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case PERSONALIZED_NEWS_HISTORY:
				return new PersonalizedNewsHistoryRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case NGA_MESSAGE:
				return new NgaMessageRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case LATEST_NEWS:
				return new LatestNewsRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case NEWS_BODY:
				return new NewsBodyRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case PERSONALIZED_NEWS_DIGEST:
				return new PersonalizedNewsDigestRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case LIKEFOLIO_METRICS:
				return new LikefolioMetricsRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			case TRADE_LIMIT:
				return new TradeLimitRecord(serial_id, int_fields, obj_fields, exchange,
					aggregation_period);
			// Reached for any MarketFieldRecord constant not handled above; the exception carries
			// no message, so the unmatched constant can only be seen from the caller's context.
			default:
				throw new IllegalArgumentException();
		}
	}
}
