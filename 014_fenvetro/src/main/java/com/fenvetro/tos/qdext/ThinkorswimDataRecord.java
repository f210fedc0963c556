package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordCursor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data record represents logically uniform group of symbol data fields.
 */
public interface ThinkorswimDataRecord extends DataRecord {

// ========== Deprecated Record Categories ==========

    /**
     * Quote and trade data.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_QUOTE_AND_TRADE = 1;

    /**
     * Fundamental data (corp action, fundamental, profile, etc.)
     * @deprecated
     */
    @Deprecated
    int CATEGORY_FUNDAMENTAL = 3;

    /**
     * Profile data.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_PROFILE = 4;

    /**
     * Market maker data.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_MARKET_MAKER = 5;

    /**
     * Historical trade data.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_TRADE_HISTORY = 6;

    /**
     * Historical quote data.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_QUOTE_HISTORY = 7;

    /**
     * Instructional/educational and system-generated messages.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_MESSAGE = 8;

    /**
     * Locally-generated data.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_LOCAL_DB = 9;

    /**
     * Mark.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_MARK = 10;

    /**
     * Greeks.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_GREEKS = 11;

    /**
     * Underlying fields( wash sale, open interest ).
     * @deprecated
     */
    @Deprecated
    int CATEGORY_UNDERLYING = 12;

    /**
     * Scan.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_SCAN = 13;

    /**
     * Corporate action.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_CORPORATE_ACTION = 14;

    /**
     * Order.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_ORDER = 15;

    /**
     * Script calculator.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_SCRIPT_CALCULATOR = 16;

    /**
     * Charting.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_CHARTING = 17;

    /**
     * Presentation.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_PRESENTATION = 18;

    /**
     * Option chain.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_OPTION_HISTORY = 19;

    /**
     * Volume per price.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_VOLUME_PER_PRICE = 20;

    /**
     * Think.ai.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_THINK_AI = 21;

    /**
     * Next Corps.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_NEXT_CORP_ACTIONS = 22;

    /**
     * Scanner.
     * @deprecated
     */
    @Deprecated
    int CATEGORY_SCANNER_SNAPSHOT = 23;

    /**
     * Time period of minute, milliseconds.
     */
    long PERIOD_MIN = 60000;

    /**
     * Time period of hour, milliseconds.
     */
    long PERIOD_HOUR = 60 * PERIOD_MIN;

    /**
     * Time period of day, milliseconds.
     */
    long PERIOD_DAY = 24 * PERIOD_HOUR;

    /**
     * Time periods of 1-4 days, milliseconds. Main difference from everyday periods: 2 days period exists
     */
    List<Long> DAY_AGGREGATION_PERIODS = Collections.unmodifiableList(Arrays.asList(
        PERIOD_DAY,
        2 * PERIOD_DAY,
        3 * PERIOD_DAY,
        4 * PERIOD_DAY
    ));

    /**
     * Time period of week, milliseconds.
     */
    long PERIOD_WEEK = 7 * PERIOD_DAY;

    /**
     * Time period of month, milliseconds.
     */
    long PERIOD_MONTH = 30 * PERIOD_DAY;

    /**
     * Time period for option expiration event
     */
    long PERIOD_OPT_EXP = 31 * PERIOD_DAY;

    /**
     * Tick periods of tick history, integer negative values.
     */
    List<Long> TICK_AGGREGATION_PERIODS = Collections.unmodifiableList(Arrays.asList(
        -133l, -144l, -233l, -333l, -400l, -512l, -1600l, -3200l
    ));

    /**
     * The scheme indexes records by their class, exchange and aggregation period.
     */
    MarketFieldRecord getRecordType();

    /**
     * '\0' for composite and historic records, 'A' to 'Z' for regional copies.
     */
    char getExchange();

    /**
     * Milliseconds for time bars, for example 300000 for five minutes. 0 means a non-historic
     * record. Negative values are tick periods from TICK_AGGREGATION_PERIODS, such as -133.
     * PERIOD_MONTH is 30 days and PERIOD_OPT_EXP 31 days, so the two stay distinct keys.
     */
    long getAggregationPeriod();

    /**
     * Records that don't support visiting need not override this.
     */
    default void accept(IRecordVisitor visitor, RecordCursor rc) {
        // do nothing by default
    }
}
