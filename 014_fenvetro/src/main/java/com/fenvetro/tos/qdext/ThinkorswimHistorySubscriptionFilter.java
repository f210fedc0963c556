/*
 * Bounds how far back, and how many records, a history subscription may fetch for thinkorswim
 * records, choosing by record type and by candle period. A static initializer sets currentTime to
 * the latest Chicago midnight and starts a daemon thread that recomputes it every minute, and time
 * bounds are counted back in whole days from that anchor. getMinHistoryTime turns the millisecond
 * bound into a QD time sequence, while getMaxRecordCount picks a count cap, with several limits
 * taken from system properties read once at class load.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.HistorySubscriptionFilter;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.CommonTimeUtil;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * ThinkorswimHistorySubscriptionFilter implements HistorySubscriptionFilter
 * interface for custom selection of historical data from subscription,
 * specific for thinkorswim data records. <p>
 * Implementation logic is designed to be easily configurable via
 * system properties and modifying some fields of this class. For more
 * complicated logic modification of the source code is needed.
 */

public class ThinkorswimHistorySubscriptionFilter implements HistorySubscriptionFilter {
	private static final Logging log = Logging.getLogging(ThinkorswimHistorySubscriptionFilter.class);

	/**
	 * Property names, each read once through Integer.getInteger when the class initializes, so the
	 * default applies if a property is absent or not an integer, and later changes have no effect.
	 */
	private static final String NEWS_MAX_RECORD_COUNT_PROPERTY = "QD.NEWS.MAX_RECORD_COUNT";
	private static final String NEWS_SUBSCRIPTION_TIME_LIMIT_PROPERTY = "QD.NEWS.TIME_LIMIT_DAYS";
	private static final String TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT_PROPERTY = "QD.TRADE_AND_TRADE_HISTORY.MAX_RECORD_COUNT";
	private static final String BALANCES_HISTORY_MAX_RECORD_COUNT_PROPERTY = "QD.BALANCES_HISTORY.MAX_RECORD_COUNT";

	/**
	 * Symbol attribute key holding the requested news count, read in getMaxRecordCount.
	 */
	public static final String NEWS_COUNT_ATTRIBUTE_KEY = "c";
	public static final int NEWS_COUNT_DEFAULT_VALUE = 100;

	public static final long NEWS_SUBSCRIPTION_TIME_LIMIT_DAYS = Integer.getInteger(
		NEWS_SUBSCRIPTION_TIME_LIMIT_PROPERTY, 365);

	public static final int TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT = Integer.getInteger(
		TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT_PROPERTY, 40000);

	public static final int BALANCES_HISTORY_MAX_RECORD_COUNT = Integer.getInteger(
		BALANCES_HISTORY_MAX_RECORD_COUNT_PROPERTY, 8000);

	public static final int NEWS_MAX_RECORD_COUNT = Integer.getInteger(
		NEWS_MAX_RECORD_COUNT_PROPERTY, 300);

	/**
	 * Count cap returned for daily trade history and daily candles.
	 */
	public static final int UNLIMITED_DAILY_RECORDS_COUNT = 50000;

	/**
	 * Durations in milliseconds.
	 */
	private static final long MIN = 60000L;
	private static final long HOUR = 3600000L;
	private static final long DAY = 86400000L;

	private static final long TICK_DATA_TIME_LIMIT = 7L*DAY; // one week of ticks

	/**
	 * Written by the tracker thread and read by filter callers on other threads; volatile makes
	 * each new value visible to them without locking.
	 */
	private static volatile long currentTime;

	static {
		// Runs before the thread starts, so currentTime is set by the time class initialization
		// ends and any filter method can run.
		updateDayStart();
		Thread t = new DayStartTracker();
		t.start();
		log.info(TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT_PROPERTY + "=" + TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT);
		log.info(BALANCES_HISTORY_MAX_RECORD_COUNT_PROPERTY + "=" + BALANCES_HISTORY_MAX_RECORD_COUNT);
		log.info(NEWS_MAX_RECORD_COUNT_PROPERTY + "=" + NEWS_MAX_RECORD_COUNT);
	}

	private static void updateDayStart() {
		// Rounds the TradingTime clock down to midnight in America/Chicago and stores that
		// instant, in epoch millis, as currentTime.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
		cal.setTimeInMillis(TradingTime.getMillis());
		CommonTimeUtil.roundToPreviousMidnight(cal);
		long day_start = cal.getTime().getTime();
		long day_id = (int)(day_start / DAY);
		long offset = (int) (day_start % DAY);
		currentTime = day_id * DAY + offset;
	}

	@Override
	public long getMinHistoryTime(DataRecord record, int cipher, String symbol) {
		long millis = getMinHistoryTimeMillis(record, cipher, symbol);
		return TimeSequenceUtil.getTimeSequenceFromTimeMillis(millis);
	}

	public static long getMinHistoryTimeMillis(DataRecord record, int cipher, String symbol) {
		// Records outside the thinkorswim scheme get TimeDef.MIN_QD_TIME as their bound.
		if (!(record instanceof ThinkorswimDataRecord))
			return TimeDef.MIN_QD_TIME;
		ThinkorswimDataRecord tdr = (ThinkorswimDataRecord) record;

		// Default table for time-based periods; POSITION_HISTORY and PORTFOLIO_HISTORY swap in the
		// balances table below.
		Function<CandlePeriod, Long> timeLimitForAggregates = ThinkorswimHistorySubscriptionFilter::getTimeLimitForTimeBasedAggregates;

		switch (tdr.getRecordType()) {
			case QUOTE_HISTORY:
				// This method throws for QUOTE_HISTORY, while getMaxRecordCount still returns a
				// cap for it.
				throw new UnsupportedOperationException("Quote History is not supported");
			case TRADE_HISTORY: {
				long aggregation_period = tdr.getAggregationPeriod();
				long timeLimit;
				if (aggregation_period <= 0) { // Raw trades
					timeLimit = TICK_DATA_TIME_LIMIT;
				} else
					timeLimit = timeLimitForAggregates.apply(CandleRecordUtil.getPeriodFromRecord((TradeHistoryRecord) tdr));
				// A limit of zero means no time bound, reported as TimeDef.MIN_QD_TIME.
				return timeLimit == 0 ? TimeDef.MIN_QD_TIME : (currentTime - timeLimit);
			}
			case POSITION_HISTORY:
			case PORTFOLIO_HISTORY:
				timeLimitForAggregates = ThinkorswimHistorySubscriptionFilter::getBalancesTimeLimitForTimeBasedAggregates;
				break;
			// Candles keep the default table and share the symbol-based path below with balances.
			case CANDLE:
				break;
			case TIME_AND_SALE:
				return currentTime - 5L * DAY; // Time and sales are limited to 5 days
			case NEWS:
				// With the default of 365, the bound is 365 days before the current Chicago
				// midnight.
				return currentTime - NEWS_SUBSCRIPTION_TIME_LIMIT_DAYS * DAY;
			default:
				return TimeDef.MIN_QD_TIME;
		}
		// candles and balances history are limited by the candle period of the symbol
		CandlePeriod candlePeriod = CandlePeriod.getAttributeForSymbol(symbol);
		long timeLimit;
		switch (candlePeriod.getType()) {
			case TICK:
			case VOLUME:
				timeLimit = TICK_DATA_TIME_LIMIT;
				break;
			case PRICE:
			case PRICE_MOMENTUM:
			case PRICE_RENKO:
				// Price-based periods get zero, which leads to TimeDef.MIN_QD_TIME, so they have
				// no time bound.
				timeLimit = 0;
				break;
			default:
				timeLimit = timeLimitForAggregates.apply(candlePeriod);
				break;
		}
		return timeLimit == 0 ? TimeDef.MIN_QD_TIME : (currentTime - timeLimit);
	}

	private static long getTimeLimitForTimeBasedAggregates(CandlePeriod aggregationPeriod) {
		long periodMillis = aggregationPeriod.getPeriodIntervalMillis();
		// E.g. a 4-minute period is 240,000 ms, below 300,000, so the limit is 47 days.
		if (periodMillis < 5*MIN) { // m1..m4 => limited by 47 days of minute data
			return 47*DAY;
		} else if (periodMillis < HOUR) { // m5..m30 => limited by 260 days of 5-minute data
			return 260*DAY;
		} else if (CandlePeriodUtil.isIntraday(aggregationPeriod)) {// h1..d1 => limited by 520 days of hourly data; all bigger intervals are always returned completely
			return 520*DAY;
		} else { // unbounded.
			return 0;
		}
	}

	private static long getBalancesTimeLimitForTimeBasedAggregates(CandlePeriod aggregationPeriod) {
		long periodMillis = aggregationPeriod.getPeriodIntervalMillis();
		if (periodMillis < 5*MIN) { // m1..m4 => limited by 20 days of minute data
			return 20*DAY;
		} else if (periodMillis < HOUR) {// m5..m30 => limited by 43 days of 5-minute data
			return 43*DAY;
		} else if (CandlePeriodUtil.isIntraday(aggregationPeriod)) {// h1..d1 => limited by 285 days of hourly data; all bigger intervals are always returned completely
			return 285*DAY;
		} else { // unbounded.
			return 0;
		}
	}

    @Override
    public int getMaxRecordCount(DataRecord dataRecord, int cipher, String symbol) {
		if (!(dataRecord instanceof ThinkorswimDataRecord))
			return Integer.MAX_VALUE;
		ThinkorswimDataRecord tdr = (ThinkorswimDataRecord) dataRecord;
		switch (tdr.getRecordType()) {
		case QUOTE_HISTORY:
			// QUOTE_HISTORY shares the trade cap, 40000 unless the property overrides it.
			return TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT;
		case TIME_AND_SALE:
			return 1_000;
		case TRADE_HISTORY:
			return isDailyTradeHistory(dataRecord) ? UNLIMITED_DAILY_RECORDS_COUNT : TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT;
		case POSITION_HISTORY:
		case PORTFOLIO_HISTORY:
			return BALANCES_HISTORY_MAX_RECORD_COUNT;
		case CANDLE:
			return isDailyCandle(symbol) ? UNLIMITED_DAILY_RECORDS_COUNT : TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT;
		case NEWS:
			String attr = MarketEventSymbols.getAttributeStringByKey(symbol, NEWS_COUNT_ATTRIBUTE_KEY);
			// A missing or unparsable "c" attribute gives NEWS_COUNT_DEFAULT_VALUE as the
			// fallback.
			int count = TosMath.tryParseInt(attr, NEWS_COUNT_DEFAULT_VALUE);
			// Clamps to 1..NEWS_MAX_RECORD_COUNT; with the default max of 300, c=500 yields 300
			// and c=0 yields 1.
			return Math.max(1, Math.min(count, NEWS_MAX_RECORD_COUNT));
		default:
			return Integer.MAX_VALUE;
		}
    }

	private static boolean isDailyTradeHistory(DataRecord record) {
		// Reached only for TRADE_HISTORY and assumes a TradeHistoryRecord; a period of at least
		// 86,400,000 ms counts as daily.
		return ((TradeHistoryRecord) record).getAggregationPeriod() >= DAY;
	}

	private static boolean isDailyCandle(String symbol) {
		final CandlePeriod period = CandlePeriod.getAttributeForSymbol(symbol);
		return CandlePeriodUtil.isDaily(period);
	}

	private static class DayStartTracker extends Thread {
		public DayStartTracker() {
			super("DayStartTracker");
			// Daemon, so this thread never keeps the JVM alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				while (!Thread.interrupted()) {
					// Sleeps first because the static initializer has just computed the value; an
					// interrupt during sleep ends the loop through the catch.
					Thread.sleep(MIN);
					updateDayStart();
				}
			} catch (InterruptedException e) {
				// Stop when interrupted
			}
		}
	}
}
