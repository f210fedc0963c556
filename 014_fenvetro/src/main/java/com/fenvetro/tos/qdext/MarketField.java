/*
 * Catalogues the market data fields, binding each constant to a record, a value type, an optional
 * number format and a bit flag. The constructors fill in type and format from whichever arguments
 * a constant supplies, and reject inconsistent pairs while the class loads. A static block then
 * builds three indexes from the constants: a read-only list of fields on regular records, a name
 * lookup over those fields, and a list per record. When the quote-times option is off, that block
 * leaves quote-time fields out of all three. Callers use the indexes to find fields, and the
 * per-field methods to build data fields, derive qualified names and test which aggregation
 * periods a field supports.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.enums.TradeLimitType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constant holds a local name, owning record, value type, format and flag. Constants are
 * created in declaration order before the static indexes below are filled, so that order fixes
 * both ordinal() and the order of fields in every per-record list that values(record) returns.
 */
public enum MarketField {
    // ================ MarketFieldRecord.TRADE lastTrade ================
    LAST_EX("Last.Exchange", MarketFieldRecord.TRADE, MarketFieldType.CHARACTER, 0x01),
    /**
     * TIME fields go through the MarketFieldType constructor with flag 0, so their format is null,
     * they are not optional, and supportsPeriod limits them only by their record.
     */
    LAST_TIME("Last.Time", MarketFieldRecord.TRADE, MarketFieldType.TIME, 0),
    /**
     * Passing only a DoubleFormat lets the constructor derive the type: INTEGER when
     * QUOTE.isInteger() is true, otherwise PRICE, with QUOTE kept as the format.
     */
    LAST_PRICE("Last.Price", MarketFieldRecord.TRADE, DoubleFormat.QUOTE, 0),
    /**
     * Sizes name PRICE explicitly together with SIZE_FRACTIONAL, which skips the isInteger test.
     * Leaving out the format here would make the constructor throw, since PRICE requires one.
     */
    LAST_SIZE("Last.Size", MarketFieldRecord.TRADE, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    /**
     * The type here follows INTEGER_PLAIN.isInteger(), as it does for every constant that passes a
     * format alone.
     */
    LAST_TICK("Last.Tick", MarketFieldRecord.TRADE, DoubleFormat.INTEGER_PLAIN, 0),
    LAST_CHANGE("Last.Change", MarketFieldRecord.TRADE, DoubleFormat.NET_CHANGE, 0),
    VOLUME("Volume", MarketFieldRecord.TRADE, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    /**
     * "DayId" is also the local name of SUMMARY_DAY_ID. The static block keeps SUMMARY fields out
     * of the name lookup, so the two never collide there.
     */
    TRADE_DAY_ID("DayId", MarketFieldRecord.TRADE, MarketFieldType.DATE, 0),

    // ================ MarketFieldRecord.QUOTE quote ================
    BID_EX("Bid.Exchange", MarketFieldRecord.QUOTE, MarketFieldType.CHARACTER, 0x01),
    BID_PRICE("Bid.Price", MarketFieldRecord.QUOTE, DoubleFormat.QUOTE, 0),
    BID_SIZE("Bid.Size", MarketFieldRecord.QUOTE, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    ASK_EX("Ask.Exchange", MarketFieldRecord.QUOTE, MarketFieldType.CHARACTER, 0x01),
    ASK_PRICE("Ask.Price", MarketFieldRecord.QUOTE, DoubleFormat.QUOTE, 0),
    ASK_SIZE("Ask.Size", MarketFieldRecord.QUOTE, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    /**
     * Flag 0x10 marks a quote time. When the QUOTE_TIMES option is off, the static block skips
     * such a field, so it is absent from regularValues, findByLocalName and values(record),
     * although the constant itself still exists and keeps its ordinal.
     */
    BID_TIME("Bid.Time", MarketFieldRecord.QUOTE, MarketFieldType.TIME, 0x10),
    ASK_TIME("Ask.Time", MarketFieldRecord.QUOTE, MarketFieldType.TIME, 0x10),

    // ================ MarketFieldRecord.FUNDAMENTAL fundamental ================
    HIGH_PRICE("High.Price", MarketFieldRecord.FUNDAMENTAL, DoubleFormat.QUOTE, 0),
    LOW_PRICE("Low.Price", MarketFieldRecord.FUNDAMENTAL, DoubleFormat.QUOTE, 0),
    OPEN_PRICE("Open.Price", MarketFieldRecord.FUNDAMENTAL, DoubleFormat.QUOTE, 0),
    CLOSE_PRICE("Close.Price", MarketFieldRecord.FUNDAMENTAL, DoubleFormat.QUOTE, 0),
    /**
     * "OpenInterest" is reused by SUMMARY_OPEN_INTEREST. Because SUMMARY is excluded from the name
     * lookup, findByLocalName can only ever return a non-SUMMARY field for this name.
     */
    OPEN_INTEREST("OpenInterest", MarketFieldRecord.FUNDAMENTAL, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),

    // ================ MarketFieldRecord.SUMMARY fundamental ================
    SUMMARY_DAY_ID("DayId", MarketFieldRecord.SUMMARY, MarketFieldType.DATE, 0),
    SUMMARY_DAY_HIGH_PRICE("DayHigh.Price", MarketFieldRecord.SUMMARY, DoubleFormat.QUOTE, 0),
    SUMMARY_DAY_HIGH_TIME("DayHigh.Time", MarketFieldRecord.SUMMARY, MarketFieldType.TIME, 0),
    SUMMARY_DAY_LOW_PRICE("DayLow.Price", MarketFieldRecord.SUMMARY, DoubleFormat.QUOTE, 0),
    SUMMARY_DAY_LOW_TIME("DayLow.Time", MarketFieldRecord.SUMMARY, MarketFieldType.TIME, 0),
    SUMMARY_DAY_OPEN_PRICE("DayOpen.Price", MarketFieldRecord.SUMMARY, DoubleFormat.QUOTE, 0),
    SUMMARY_DAY_OPEN_TIME("DayOpen.Time", MarketFieldRecord.SUMMARY, MarketFieldType.TIME, 0),
    SUMMARY_DAY_CLOSE_PRICE("DayClose.Price", MarketFieldRecord.SUMMARY, DoubleFormat.QUOTE, 0),
    SUMMARY_DAY_CLOSE_TIME("DayClose.Time", MarketFieldRecord.SUMMARY, MarketFieldType.TIME, 0),
    SUMMARY_PREV_DAY_ID("PrevDayId", MarketFieldRecord.SUMMARY, MarketFieldType.DATE, 0),
    SUMMARY_PREV_DAY_CLOSE_PRICE("PrevDayClose.Price", MarketFieldRecord.SUMMARY, DoubleFormat.QUOTE, 0),
    SUMMARY_PREV_DAY_CLOSE_TIME("PrevDayClose.Time", MarketFieldRecord.SUMMARY, MarketFieldType.TIME, 0),
    /**
     * The long form of the constructor is needed here because PRICE is named explicitly, and a
     * PRICE field must carry a format.
     */
    SUMMARY_OPEN_INTEREST("OpenInterest", MarketFieldRecord.SUMMARY, MarketFieldType.PRICE,
            DoubleFormat.SIZE_FRACTIONAL, 0),
    SUMMARY_OPEN_INTEREST_TIME("OpenInterest.Time", MarketFieldRecord.SUMMARY, MarketFieldType.TIME, 0),
    SUMMARY_FLAGS("Flags", MarketFieldRecord.SUMMARY, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.PROFILE profile ================
    BETA("Beta", MarketFieldRecord.PROFILE, DoubleFormat.DOUBLE4, 0),
    EPS("Eps", MarketFieldRecord.PROFILE, DoubleFormat.DOUBLE4, 0),
    DIV_FREQ("DivFreq", MarketFieldRecord.PROFILE, DoubleFormat.INTEGER_PLAIN, 0),
    EXD_DIV_AMOUNT("ExdDiv.Amount", MarketFieldRecord.PROFILE, DoubleFormat.DOUBLE4, 0),
    EXD_DIV_DATE("ExdDiv.Date", MarketFieldRecord.PROFILE, MarketFieldType.DATE, 0),
    HIST52_HIGH("52High.Price", MarketFieldRecord.PROFILE, DoubleFormat.QUOTE, 0),
    HIST52_LOW("52Low.Price", MarketFieldRecord.PROFILE, DoubleFormat.QUOTE, 0),
    /**
     * SHARES names PRICE explicitly with INTEGER_SHARES, so its type stays PRICE whatever
     * INTEGER_SHARES.isInteger() reports.
     */
    SHARES("Shares", MarketFieldRecord.PROFILE, MarketFieldType.PRICE, DoubleFormat.INTEGER_SHARES, 0),
    IS_INDEX("IsIndex", MarketFieldRecord.PROFILE, DoubleFormat.INTEGER_PLAIN, 0),
    DESCRIPTION("Description", MarketFieldRecord.PROFILE, MarketFieldType.STRING, 0),
    /**
     * The local name "Flags" is shared with SUMMARY_FLAGS, TIME_AND_SALE_FLAGS and the
     * order-record flag fields. Only SUMMARY is exempt from the duplicate check, so class loading
     * succeeds only while at most one of the other records owning a "Flags" field is regular.
     */
    PROFILE_FLAGS("Flags", MarketFieldRecord.PROFILE, DoubleFormat.INTEGER_PLAIN, 0),
    PROFILE_STATUS_REASON("StatusReason", MarketFieldRecord.PROFILE, MarketFieldType.STRING, 0),
    PROFILE_HALT_START_TIME("Halt.StartTime", MarketFieldRecord.PROFILE, MarketFieldType.TIME, 0),
    PROFILE_HALT_END_TIME("Halt.EndTime", MarketFieldRecord.PROFILE, MarketFieldType.TIME, 0),

    // ================ MarketFieldRecord.MARKET_MAKER marketMaker ================
    MM_EXCHANGE("MMExchange", MarketFieldRecord.MARKET_MAKER, MarketFieldType.CHARACTER, 0),
    MM_ID("MMID", MarketFieldRecord.MARKET_MAKER, MarketFieldType.MMID, 0),
    MM_BID_PRICE("MMBid.Price", MarketFieldRecord.MARKET_MAKER, DoubleFormat.QUOTE, 0),
    MM_BID_SIZE("MMBid.Size", MarketFieldRecord.MARKET_MAKER, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    MM_ASK_PRICE("MMAsk.Price", MarketFieldRecord.MARKET_MAKER, DoubleFormat.QUOTE, 0),
    MM_ASK_SIZE("MMAsk.Size", MarketFieldRecord.MARKET_MAKER, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    /**
     * Market-maker quote times carry flag 0x10 too, so they drop out of every index together with
     * BID_TIME and ASK_TIME when quote times are disabled.
     */
    MM_BID_TIME("MMBid.Time", MarketFieldRecord.MARKET_MAKER, MarketFieldType.TIME, 0x10),
    MM_ASK_TIME("MMAsk.Time", MarketFieldRecord.MARKET_MAKER, MarketFieldType.TIME, 0x10),

    // ================ MarketFieldRecord.MESSAGE userMessage ================
    MESSAGE("Message", MarketFieldRecord.MESSAGE, MarketFieldType.MARSHALLED, 0),
    MAY_SKIP_PERMISSION_CHECK("MaySkipPermissionCheck", MarketFieldRecord.MESSAGE, MarketFieldType.BOOLEAN, 0),

    // ================ MarketFieldRecord.CONFIGURATION thinkorswimConfiguration ================
    CONFIGURATION("Configuration", MarketFieldRecord.CONFIGURATION, MarketFieldType.MARSHALLED, 0),

    // ================ MarketFieldRecord.DB_PRICE dbPrice ================
    DB_PRICE("Db.Price", MarketFieldRecord.DB_PRICE, DoubleFormat.QUOTE, 0),
    DB_YESTERDAY_PRICE("Db.YesterdayPrice", MarketFieldRecord.DB_PRICE, DoubleFormat.QUOTE, 0),
    DB_YESTERDAY_TIME("Db.YesterdayTime", MarketFieldRecord.DB_PRICE, MarketFieldType.TIME, 0),

    // ================ MarketFieldRecord.INSTRUMENT instrument ================
    INSTRUMENT_ID("Instrument.Id", MarketFieldRecord.INSTRUMENT, DoubleFormat.INTEGER_PLAIN, 0),
    INSTRUMENT_VERSION("Instrument.Version", MarketFieldRecord.INSTRUMENT, DoubleFormat.INTEGER_PLAIN, 0),
    INSTRUMENT_TYPE("Instrument.Type", MarketFieldRecord.INSTRUMENT, MarketFieldType.CHARACTER, 0),
    INSTRUMENT_SPC("Instrument.SPC", MarketFieldRecord.INSTRUMENT, DoubleFormat.SPC, 0),
    INSTRUMENT_DV("Instrument.DV", MarketFieldRecord.INSTRUMENT, DoubleFormat.DV, 0),
    INSTRUMENT_EXPIRATION("Instrument.Expiration", MarketFieldRecord.INSTRUMENT, MarketFieldType.DATE, 0),
    INSTRUMENT_STRIKE("Instrument.Strike", MarketFieldRecord.INSTRUMENT, DoubleFormat.STRIKE, 0),
    INSTRUMENT_OPTION_TYPE("Instrument.OptionType", MarketFieldRecord.INSTRUMENT, MarketFieldType.CHARACTER, 0),
    INSTRUMENT_IS_EUROPEAN("Instrument.IsEuropean", MarketFieldRecord.INSTRUMENT, DoubleFormat.INTEGER_PLAIN, 0),
    INSTRUMENT_BETA("Instrument.Beta", MarketFieldRecord.INSTRUMENT, DoubleFormat.DOUBLE4, 0),
    INSTRUMENT_MARGIN_CLASS("Instrument.MarginClass", MarketFieldRecord.INSTRUMENT, DoubleFormat.INTEGER_PLAIN, 0),
    INSTRUMENT_DESCRIPTION("Instrument.Description", MarketFieldRecord.INSTRUMENT, MarketFieldType.STRING, 0),
    INSTRUMENT_UNDERLYING_SYMBOL("Instrument.UnderlyingSymbol", MarketFieldRecord.INSTRUMENT, MarketFieldType.STRING, 0),
    INSTRUMENT_ADDITIONAL_UNDERLYINGS("Instrument.AdditionalUnderlyings", MarketFieldRecord.INSTRUMENT,
            MarketFieldType.STRING, 0),
    INSTRUMENT_PRICE_INCREMENTS("Instrument.PriceIncrements", MarketFieldRecord.INSTRUMENT, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.OPTIONS options ================
    OPTIONS("Options", MarketFieldRecord.OPTIONS, MarketFieldType.MARSHALLED, 0),

    // ================ MarketFieldRecord.MARK optionMark ================
    MARK_PRICE("Mark.Price", MarketFieldRecord.MARK, DoubleFormat.QUOTE, 0),
    MARK_ARB_FREE_PRICE("Mark.Arb.Free.Price", MarketFieldRecord.MARK, DoubleFormat.QUOTE, 0),
    MARK_CHANGE("Mark.Change", MarketFieldRecord.MARK, DoubleFormat.NET_CHANGE, 0),
    MARK_YIELD("Mark.Yield", MarketFieldRecord.MARK, DoubleFormat.PERCENT, 0),
    MARK_PE("Mark.PE", MarketFieldRecord.MARK, DoubleFormat.DOUBLE4, 0),
    MARK_TIME("Mark.Time", MarketFieldRecord.MARK, MarketFieldType.TIME, 0),

    // ================ MarketFieldRecord.GREEKS greeks ================
    GREEKS_INTEREST_RATE("Greeks.InterestRate", MarketFieldRecord.GREEKS, DoubleFormat.PERCENT, 0),
    GREEKS_YIELD("Greeks.Yield", MarketFieldRecord.GREEKS, DoubleFormat.PERCENT, 0),
    GREEKS_UNDERLYING_FACTOR("Greeks.UnderlyingFactor", MarketFieldRecord.GREEKS, DoubleFormat.DOUBLE4, 0),
    GREEKS_UNDERLYING_PRICE("Greeks.UnderlyingPrice", MarketFieldRecord.GREEKS, DoubleFormat.QUOTE, 0),
    GREEKS_PRICE("Greeks.Price", MarketFieldRecord.GREEKS, DoubleFormat.QUOTE, 0),
    GREEKS_DAYS("Greeks.Days", MarketFieldRecord.GREEKS, DoubleFormat.INTEGER_PLAIN, 0),
    GREEKS_STRIKE("Greeks.Strike", MarketFieldRecord.GREEKS, DoubleFormat.STRIKE, 0),
    GREEKS_OPTION_TYPE("Greeks.OptionType", MarketFieldRecord.GREEKS, MarketFieldType.CHARACTER, 0),
    GREEKS_IS_EUROPEAN("Greeks.IsEuropean", MarketFieldRecord.GREEKS, DoubleFormat.INTEGER_PLAIN, 0),
    VOLATILITY("Volatility", MarketFieldRecord.GREEKS, DoubleFormat.PERCENT, 0),
    DELTA("Delta", MarketFieldRecord.GREEKS, DoubleFormat.GREEKS, 0),
    GAMMA("Gamma", MarketFieldRecord.GREEKS, DoubleFormat.GREEKS, 0),
    THETA("Theta", MarketFieldRecord.GREEKS, DoubleFormat.GREEKS, 0),
    RHO("Rho", MarketFieldRecord.GREEKS, DoubleFormat.GREEKS, 0),
    VEGA("Vega", MarketFieldRecord.GREEKS, DoubleFormat.GREEKS, 0),

    // ================ MarketFieldRecord.UNDERLYING underlying ================
    VOLATILITY_CONTAINER("VolatilityContainer", MarketFieldRecord.UNDERLYING, MarketFieldType.VOLATILITY_CONTAINER, 0),
    PUT_CALL_RATIO("PutCallRatio", MarketFieldRecord.UNDERLYING, DoubleFormat.DOUBLE3, 0),
    CALL_VOLUME_INDEX("CallVolumeIndex", MarketFieldRecord.UNDERLYING, DoubleFormat.DOUBLE3, 0),
    PUT_VOLUME_INDEX("PutVolumeIndex", MarketFieldRecord.UNDERLYING, DoubleFormat.DOUBLE3, 0),
    OPTION_VOLUME_INDEX("OptionVolumeIndex", MarketFieldRecord.UNDERLYING, DoubleFormat.DOUBLE3, 0),
    STRENGTH_METER_PRICE("StrengthMeterPrice", MarketFieldRecord.UNDERLYING, DoubleFormat.DOUBLE3, 0),

    // ================ MarketFieldRecord.SCAN scanResults ================
    SCAN("Scan", MarketFieldRecord.SCAN, MarketFieldType.MARSHALLED, 0),

    // ================ MarketFieldRecord.SPREAD_SCAN spreadScanResults ================
    SPREAD_SCAN("SpreadScan", MarketFieldRecord.SPREAD_SCAN, MarketFieldType.BYTE_ARRAY, 0),

    // ================ MarketFieldRecord.BOOK bookOrder ================
    BOOK_ID("ID", MarketFieldRecord.BOOK, DoubleFormat.INTEGER_PLAIN, 0),
    /**
     * BOOK_SEQUENCE has type VOID and flag 0, so it takes no format.
     */
    BOOK_SEQUENCE("Sequence", MarketFieldRecord.BOOK, MarketFieldType.VOID, 0),
    BOOK_SYMBOL("Symbol", MarketFieldRecord.BOOK, MarketFieldType.STRING, 0),
    BOOK_TIME("Time", MarketFieldRecord.BOOK, MarketFieldType.TIME, 0),
    BOOK_TYPE("Type", MarketFieldRecord.BOOK, MarketFieldType.CHARACTER, 0),
    BOOK_PRICE("Price", MarketFieldRecord.BOOK, DoubleFormat.QUOTE, 0),
    BOOK_SIZE("Size", MarketFieldRecord.BOOK, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    BOOK_TIF("TimeInForce", MarketFieldRecord.BOOK, MarketFieldType.CHARACTER, 0),

    // ================ MarketFieldRecord.MARGIN_PARAMETERS tiers
    INITIAL_RATE("InitialRate", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    NORMAL_MAINTENANCE_RATE("NormalMaintenanceRate", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    LOWER_MAINTENANCE_RATE("LowerMaintenanceRate", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    MIDDLE_MAINTENANCE_RATE("MiddleMaintenanceRate", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    UPPER_MAINTENANCE_RATE("UpperMaintenanceRate", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    MAX_LONG_LOAN("MaxLongLoan", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    MAX_SHORT_LOAN("MaxShortLoan", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    OPTIONS_RATE_A("OptionsRateA", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    OPTIONS_RATE_B("OptionsRateB", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    MAX_BORROW_AMOUNT("MaxBorrowAmount", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.INTEGER_PLAIN, 0),
    IS_HARD_TO_BORROW_INDICATOR("IsHtbIndicator", MarketFieldRecord.MARGIN_PARAMETERS, MarketFieldType.BOOLEAN, 0),
    IS_MARGINABLE("IsMarginable", MarketFieldRecord.MARGIN_PARAMETERS, MarketFieldType.BOOLEAN, 0),
    DTBP_MULTIPLIER("DTBPMultiplier", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    ETF_MULTIPLIER("ETFMultiplier", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE3, 0),
    IS_COMMISSION_FREE_ETF("IsCommissionFreeEtf", MarketFieldRecord.MARGIN_PARAMETERS, MarketFieldType.BOOLEAN, 0),
    IS_30_DAYS_NON_MARGINABLE("Is30DaysNonMarginable", MarketFieldRecord.MARGIN_PARAMETERS, MarketFieldType.BOOLEAN, 0),
    /**
     * BORROW_RATE uses DOUBLE5 where the other rates here use DOUBLE3. Its type is still derived
     * from the format's isInteger().
     */
    BORROW_RATE("BorrowRate", MarketFieldRecord.MARGIN_PARAMETERS, DoubleFormat.DOUBLE5, 0),
    // ================ MarketFieldRecord.REGT_SPECIAL_RULES RegTSpecialRules ================
    REGT_SPECIAL_RULES("RegTSpecialRules", MarketFieldRecord.REGT_SPECIAL_RULES, MarketFieldType.MARSHALLED, 0),
    // ================ MarketFieldRecord.PM_SPECIAL_RULES PMSpecialRules ================
    PM_SPECIAL_RULES("PMSpecialRules", MarketFieldRecord.PM_SPECIAL_RULES, MarketFieldType.MARSHALLED, 0),

    // ================ MarketFieldRecord.PRESENTAITON products ================
    PRESENTATION_DATA("Presentation.Data", MarketFieldRecord.PRESENTAITON, MarketFieldType.BYTE_ARRAY, 0),
    PRESENTATION_TYPE("Presentation.Type", MarketFieldRecord.PRESENTAITON, DoubleFormat.INTEGER_PLAIN, 0),
    PRESENTATION_SEQUENCE_NUMBER("Presentation.SequenceNumber", MarketFieldRecord.PRESENTAITON,
            DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.THEO_PRICE theoPrices ================
    THEO_PRICE_TIME("Theo.Time", MarketFieldRecord.THEO_PRICE, MarketFieldType.TIME, 0),
    THEO_PRICE_PRICE("Theo.Price", MarketFieldRecord.THEO_PRICE, DoubleFormat.PRICE, 0),
    THEO_PRICE_UNDERLYING_PRICE("Theo.UnderlyingPrice", MarketFieldRecord.THEO_PRICE, DoubleFormat.PRICE, 0),
    THEO_PRICE_DELTA("Theo.Delta", MarketFieldRecord.THEO_PRICE, DoubleFormat.GREEKS, 0),
    THEO_PRICE_GAMMA("Theo.Gamma", MarketFieldRecord.THEO_PRICE, DoubleFormat.GREEKS, 0),
    THEO_PRICE_DIVIDEND("Theo.Dividend", MarketFieldRecord.THEO_PRICE, DoubleFormat.DOUBLE4, 0),
    THEO_PRICE_INTEREST("Theo.Interest", MarketFieldRecord.THEO_PRICE, DoubleFormat.DOUBLE4, 0),

    // ================ MarketFieldRecord.TRADE_HISTORY tradeHistory ================
    TRADE_HISTORY_TIME("Time", MarketFieldRecord.TRADE_HISTORY, MarketFieldType.TIME, 0),
    TRADE_HISTORY_SEQUENCE("Sequence", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    /**
     * Exchange, price, size, bid and ask carry 0x02, so supportsPeriod returns false for them
     * whenever the aggregation period is nonzero.
     */
    TRADE_HISTORY_EXCHANGE("Exchange", MarketFieldRecord.TRADE_HISTORY, MarketFieldType.CHARACTER, 0x02),
    TRADE_HISTORY_PRICE("Price", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x02),
    TRADE_HISTORY_SIZE("Size", MarketFieldRecord.TRADE_HISTORY, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0x02),
    TRADE_HISTORY_BID("Bid", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x02),
    TRADE_HISTORY_ASK("Ask", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x02),
    /**
     * Open, high, low and close carry 0x04, so they are refused at period 0. At period 0,
     * getAlternativeField maps each of them to TRADE_HISTORY_PRICE, which is accepted only there.
     */
    TRADE_HISTORY_OPEN("Open", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x04),
    TRADE_HISTORY_HIGH("High", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x04),
    TRADE_HISTORY_LOW("Low", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x04),
    TRADE_HISTORY_CLOSE("Close", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x04),
    /**
     * Volume carries 0x04. Its alternative is TRADE_HISTORY_SIZE (0x02), so for any period on a
     * record with aggregation, supportsPeriod accepts exactly one of the pair.
     */
    TRADE_HISTORY_VOLUME("Volume", MarketFieldRecord.TRADE_HISTORY, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL,
            0x04),
    /**
     * Flag 0x08 refuses any period below 86,400,000 ms. For example, a one-hour period of
     * 3,600,000 is refused and 86,400,000 is accepted. Period 0 is refused as well, since 0 is
     * below that limit.
     */
    TRADE_HISTORY_OPEN_INTEREST("OpenInterest", MarketFieldRecord.TRADE_HISTORY, MarketFieldType.PRICE,
            DoubleFormat.SIZE_FRACTIONAL, 0x08),
    /**
     * Implied volatility has flag 0, so it is accepted for any period the TRADE_HISTORY record
     * itself accepts.
     */
    TRADE_HISTORY_IMP_VOLATILITY("ImpVolatility", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.VOLATILITY, 0),

    // ================ MarketFieldRecord.TIME_AND_SALE ================
    TIME_AND_SALE_TIME("Time", MarketFieldRecord.TIME_AND_SALE, MarketFieldType.TIME, 0),
    /**
     * TIME_AND_SALE uses the SEQUENCE type for its sequence, whereas most history records here
     * derive an INTEGER-or-PRICE type from INTEGER_PLAIN.
     */
    TIME_AND_SALE_SEQUENCE("Sequence", MarketFieldRecord.TIME_AND_SALE, MarketFieldType.SEQUENCE, 0),
    TIME_AND_SALE_EXCHANGE("Exchange", MarketFieldRecord.TIME_AND_SALE, MarketFieldType.CHARACTER, 0),
    TIME_AND_SALE_PRICE("Price", MarketFieldRecord.TIME_AND_SALE, DoubleFormat.QUOTE, 0),
    TIME_AND_SALE_SIZE("Size", MarketFieldRecord.TIME_AND_SALE, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    TIME_AND_SALE_BID_PRICE("Bid.Price", MarketFieldRecord.TIME_AND_SALE, DoubleFormat.QUOTE, 0),
    TIME_AND_SALE_ASK_PRICE("Ask.Price", MarketFieldRecord.TIME_AND_SALE, DoubleFormat.QUOTE, 0),
    /**
     * Sale conditions reuse the MMID type rather than STRING.
     */
    TIME_AND_SALE_EXCHANGE_SALE_CONDITIONS("ExchangeSaleConditions", MarketFieldRecord.TIME_AND_SALE,
            MarketFieldType.MMID, 0),
    TIME_AND_SALE_FLAGS("Flags", MarketFieldRecord.TIME_AND_SALE, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.TRADE_HISTORY addons (time + sales)
    TRADE_HISTORY_VWAP("VWAP", MarketFieldRecord.TRADE_HISTORY, DoubleFormat.QUOTE, 0x04),
    /**
     * COUNT names PRICE explicitly with INTEGER_PLAIN, so its type is PRICE rather than one
     * derived from isInteger(). Flag 0x04 limits it to nonzero periods, and getAlternativeField
     * returns null for it.
     */
    TRADE_HISTORY_COUNT("Count", MarketFieldRecord.TRADE_HISTORY, MarketFieldType.PRICE, DoubleFormat.INTEGER_PLAIN, 0x04),

    // ================ MarketFieldRecord.OPTION_HISTORY optionHistory ================
    OPTION_HISTORY_TIME("Time", MarketFieldRecord.OPTION_HISTORY, MarketFieldType.TIME, 0),
    OPTION_HISTORY_UNDERLYING_SYMBOL("UnderlyingSymbol", MarketFieldRecord.OPTION_HISTORY, MarketFieldType.STRING, 0),
    OPTION_HISTORY_EXPIRATION_DATE("ExpirationDate", MarketFieldRecord.OPTION_HISTORY, MarketFieldType.DATE, 0),
    OPTION_HISTORY_SPC("SPC", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.SPC, 0),
    OPTION_HISTORY_DV("DV", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.DV, 0),
    OPTION_HISTORY_UNDERLYING_DV("UnderlyingDV", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.DV, 0),
    OPTION_HISTORY_ADDITIONAL_UNDERLYINGS("AdditionalUnderlyings", MarketFieldRecord.OPTION_HISTORY,
            MarketFieldType.STRING, 0),
    OPTION_HISTORY_CALL_PUT("CallPut", MarketFieldRecord.OPTION_HISTORY, MarketFieldType.CHARACTER, 0),
    OPTION_HISTORY_STRIKE("Strike", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.STRIKE, 0),
    OPTION_HISTORY_SYMBOL("Symbol", MarketFieldRecord.OPTION_HISTORY, MarketFieldType.STRING, 0),
    OPTION_HISTORY_BID("Bid", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_ASK("Ask", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    /**
     * Volume and open interest here use the QUOTE format alone, so their types are derived from
     * QUOTE.isInteger(), unlike the explicit PRICE-plus-SIZE_FRACTIONAL sizes elsewhere.
     */
    OPTION_HISTORY_VOLUME("Volume", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_LAST("Last", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_OPEN_INTEREST("OpenInterest", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_OPEN("Open", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_HIGH("High", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_LOW("Low", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_CLOSE("Close", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),
    OPTION_HISTORY_IMP_VOLATILITY("ImpVolatility", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.VOLATILITY, 0),
    OPTION_HISTORY_VWAP("VWAP", MarketFieldRecord.OPTION_HISTORY, DoubleFormat.QUOTE, 0),

    // ================ MarketFieldRecord.QUOTE_HISTORY quoteHistory ================
    QUOTE_HISTORY_TIME("Time", MarketFieldRecord.QUOTE_HISTORY, MarketFieldType.TIME, 0),
    QUOTE_HISTORY_SEQUENCE("Sequence", MarketFieldRecord.QUOTE_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    QUOTE_HISTORY_BID("Bid", MarketFieldRecord.QUOTE_HISTORY, DoubleFormat.QUOTE, 0),
    QUOTE_HISTORY_ASK("Ask", MarketFieldRecord.QUOTE_HISTORY, DoubleFormat.QUOTE, 0),

    // ================ MarketFieldRecord.DIVIDEND_HISTORY dividendHistory ================
    DIVIDEND_HISTORY_TIME("Time", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.TIME, 0),
    DIVIDEND_HISTORY_SEQUENCE("Sequence", MarketFieldRecord.DIVIDEND_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    DIVIDEND_HISTORY_SYMBOL("Symbol", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.STRING, 0),
    DIVIDEND_HISTORY_STATUS("Status", MarketFieldRecord.DIVIDEND_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    DIVIDEND_HISTORY_AMOUNT("Amount", MarketFieldRecord.DIVIDEND_HISTORY, DoubleFormat.QUOTE, 0),
    DIVIDEND_HISTORY_ANNOUNCED_DATE("AnnouncedDate", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.DATE, 0),
    DIVIDEND_HISTORY_RECORD_DATE("RecordDate", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.DATE, 0),
    DIVIDEND_HISTORY_PAYABLE_DATE("PayableDate", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.DATE, 0),
    DIVIDEND_HISTORY_EX_DIVIDEND_DATE("ExDividendDate", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.DATE, 0),
    DIVIDEND_HISTORY_COMPANY_NAME("CompanyName", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.STRING, 0),
    DIVIDEND_HISTORY_WEBSITE("Website", MarketFieldRecord.DIVIDEND_HISTORY, MarketFieldType.STRING, 0),
    DIVIDEND_HISTORY_FREQUENCY("Frequency", MarketFieldRecord.DIVIDEND_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.SPLIT_HISTORY splitHistory ================
    SPLIT_HISTORY_TIME("Time", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.TIME, 0),
    SPLIT_HISTORY_SEQUENCE("Sequence", MarketFieldRecord.SPLIT_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    SPLIT_HISTORY_SYMBOL("Symbol", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.STRING, 0),
    SPLIT_HISTORY_STATUS("Status", MarketFieldRecord.SPLIT_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    SPLIT_HISTORY_NUMERATOR("Numerator", MarketFieldRecord.SPLIT_HISTORY, DoubleFormat.DOUBLE4, 0),
    SPLIT_HISTORY_DENOMINATOR("Denominator", MarketFieldRecord.SPLIT_HISTORY, DoubleFormat.DOUBLE4, 0),
    SPLIT_HISTORY_ANNOUNCED_DATE("AnnouncedDate", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.DATE, 0),
    SPLIT_HISTORY_RECORD_DATE("RecordDate", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.DATE, 0),
    SPLIT_HISTORY_SPLIT_DATE("SplitDate", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.DATE, 0),
    SPLIT_HISTORY_SPLIT_EX_DATE("SplitExDate", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.TIME, 0),
    SPLIT_HISTORY_COMPANY_NAME("CompanyName", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.STRING, 0),
    SPLIT_HISTORY_WEBSITE("Website", MarketFieldRecord.SPLIT_HISTORY, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.EARNINGS_HISTORY earningsHistory ================
    EARNINGS_HISTORY_TIME("Time", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.TIME, 0),
    EARNINGS_HISTORY_SEQUENCE("Sequence", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_HISTORY_SYMBOL("Symbol", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.STRING, 0),
    EARNINGS_HISTORY_STATUS("Status", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_HISTORY_ESTIMATED_QUARTER("EstimatedQuarter", MarketFieldRecord.EARNINGS_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_HISTORY_ESTIMATED_EPS("EstimatedEps", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.DOUBLE4, 0),
    EARNINGS_HISTORY_ESTIMATED_DATE("EstimatedDate", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.DATE, 0),
    EARNINGS_HISTORY_ESTIMATED_TIME("EstimatedTime", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_HISTORY_ESTIMATED_ETYPE("EstimatedEtype", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.INTEGER_PLAIN,
            0),
    EARNINGS_HISTORY_ESTIMATED_URL("EstimatedUrl", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.STRING, 0),
    EARNINGS_HISTORY_ACTUAL_DATE("ActualDate", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.TIME, 0),
    EARNINGS_HISTORY_ACTUAL_EPS("ActualEps", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.DOUBLE4, 0),
    EARNINGS_HISTORY_ACTUAL_EPS_OC("ActualEpsOc", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.DOUBLE4, 0),
    EARNINGS_HISTORY_ACTUAL_CURRENCY("ActualCurrency", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.STRING, 0),
    EARNINGS_HISTORY_ACTUAL_QUARTER("ActualQuarter", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_HISTORY_ACTUAL_URL("ActualUrl", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.STRING, 0),
    EARNINGS_HISTORY_COMPANY_NAME("CompanyName", MarketFieldRecord.EARNINGS_HISTORY, MarketFieldType.STRING, 0),
    EARNINGS_HISTORY_FISCAL_YEAR("FiscalYear", MarketFieldRecord.EARNINGS_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.NEWS_HISTORY eventHistory ================
    NEWS_HISTORY_TIME("Time", MarketFieldRecord.NEWS_HISTORY, MarketFieldType.TIME, 0),
    NEWS_HISTORY_ID("Id", MarketFieldRecord.NEWS_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    NEWS_HISTORY_TITLE("Title", MarketFieldRecord.NEWS_HISTORY, MarketFieldType.STRING, 0),
    NEWS_HISTORY_SOURCE("Source", MarketFieldRecord.NEWS_HISTORY, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.LATEST_NEWS latest news event
    LATEST_NEWS_TIME("LatestNewsTime", MarketFieldRecord.LATEST_NEWS, MarketFieldType.TIME, 0),
    LATEST_NEWS_CODE("LatestNewsCode", MarketFieldRecord.LATEST_NEWS, MarketFieldType.STRING, 0),
    LATEST_NEWS_TITLE("LatestNewsTitle", MarketFieldRecord.LATEST_NEWS, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.CONFERENCE_CALL_HISTORY conferenceCallHistory ================
    CONFERENCE_CALL_HISTORY_TIME("Time", MarketFieldRecord.CONFERENCE_CALL_HISTORY, MarketFieldType.TIME, 0),
    CONFERENCE_CALL_HISTORY_SEQUENCE("Sequence", MarketFieldRecord.CONFERENCE_CALL_HISTORY, DoubleFormat.INTEGER_PLAIN,
            0),
    CONFERENCE_CALL_HISTORY_SYMBOL("Symbol", MarketFieldRecord.CONFERENCE_CALL_HISTORY, MarketFieldType.STRING, 0),
    CONFERENCE_CALL_HISTORY_STATUS("Status", MarketFieldRecord.CONFERENCE_CALL_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    CONFERENCE_CALL_HISTORY_NUMBER("Number", MarketFieldRecord.CONFERENCE_CALL_HISTORY, MarketFieldType.STRING, 0),
    CONFERENCE_CALL_HISTORY_PASS_CODE("PassCode", MarketFieldRecord.CONFERENCE_CALL_HISTORY, MarketFieldType.STRING, 0),
    CONFERENCE_CALL_HISTORY_CONF_CALL_WEBSITE("ConfCallWebsite", MarketFieldRecord.CONFERENCE_CALL_HISTORY,
            MarketFieldType.STRING, 0),
    CONFERENCE_CALL_HISTORY_COMPANY_NAME("CompanyName", MarketFieldRecord.CONFERENCE_CALL_HISTORY,
            MarketFieldType.STRING, 0),
    CONFERENCE_CALL_HISTORY_WEBSITE("Website", MarketFieldRecord.CONFERENCE_CALL_HISTORY, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.NEWS ================
    NEWS_TIME("Time", MarketFieldRecord.NEWS, MarketFieldType.TIME, 0),
    NEWS_SEQUENCE("Sequence", MarketFieldRecord.NEWS, DoubleFormat.INTEGER_PLAIN, 0),
    NEWS_CODE("Code", MarketFieldRecord.NEWS, MarketFieldType.STRING, 0),
    /**
     * Passing an enum class selects the constructor that sets type ENUM and format INTEGER_PLAIN.
     * createIntField later forwards both the format and NewsSource.class to the type.
     */
    NEWS_SOURCE("Source", MarketFieldRecord.NEWS, NewsSource.class, 0),
    NEWS_TITLE("Title", MarketFieldRecord.NEWS, MarketFieldType.STRING, 0),
    NEWS_SYMBOLS("Symbols", MarketFieldRecord.NEWS, MarketFieldType.STRING_LIST, 0),
    NEWS_KEYWORDS("Keywords", MarketFieldRecord.NEWS, MarketFieldType.STRING_LIST, 0),
    NEWS_LINK("Link", MarketFieldRecord.NEWS, MarketFieldType.STRING, 0),
    NEWS_THUMBNAIL("Thumbnail", MarketFieldRecord.NEWS, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.CHART_QUERY ================
    CHART_QUERY_SUBSCRIPTION_BEGIN_DATE("SubscriptionBeginDate", MarketFieldRecord.CHART_QUERY, MarketFieldType.TIME, 0),
    CHART_QUERY_AVAILABLE_BARS_QUANTITY("AvailableBarsQuantity", MarketFieldRecord.CHART_QUERY,
            DoubleFormat.INTEGER_PLAIN, 0),
    CHART_QUERY_LAST_BAR_DATE("LastBarDate", MarketFieldRecord.CHART_QUERY, MarketFieldType.TIME, 0),
    CHART_QUERY_TOTAL_AVAILABLE_BARS_QUANTITY("TotalAvailableBarsQuantity", MarketFieldRecord.CHART_QUERY,
            DoubleFormat.INTEGER_PLAIN, 0),

    // ================ Volume per price ================
    VOLUME_PER_PRICE("VPP", MarketFieldRecord.VOLUME_PER_PRICE, MarketFieldType.MARSHALLED, 0),

    // ================ Options trading statistics ================
    OPTIONS_TRADING_STATISTICS("OTS", MarketFieldRecord.OPTIONS_TRADING_STATISTICS, MarketFieldType.MARSHALLED, 0),

    // ================ Conference Calls, Divdends, Earnings, Splits ================
    NEXT_CORP_ACTIONS_C("ConferenceCall", MarketFieldRecord.NEXT_CORP_ACTIONS, MarketFieldType.CONFERENCE_CALL, 0),
    NEXT_CORP_ACTIONS_D("Dividend", MarketFieldRecord.NEXT_CORP_ACTIONS, MarketFieldType.DIVIDEND, 0),
    NEXT_CORP_ACTIONS_E("Earning", MarketFieldRecord.NEXT_CORP_ACTIONS, MarketFieldType.EARNING, 0),
    NEXT_CORP_ACTIONS_S("Split", MarketFieldRecord.NEXT_CORP_ACTIONS, MarketFieldType.SPLIT, 0),

    // ================ Script Calculator ================
    SCRIPTCALCULATOR("ScriptCalculator", MarketFieldRecord.SCRIPT_CALCULATOR, DoubleFormat.QUOTE, 0),
    SCRIPTCALCULATOR_FOREGROUND_INDEX("ForegroundIndex", MarketFieldRecord.SCRIPT_CALCULATOR,
            DoubleFormat.INTEGER_PLAIN, 0),
    SCRIPTCALCULATOR_FOREGROUND_COLOR("ForegroundColor", MarketFieldRecord.SCRIPT_CALCULATOR,
            DoubleFormat.INTEGER_PLAIN, 0),
    SCRIPTCALCULATOR_BACKGROUND_INDEX("BackgroundIndex", MarketFieldRecord.SCRIPT_CALCULATOR,
            DoubleFormat.INTEGER_PLAIN, 0),
    SCRIPTCALCULATOR_BACKGROUND_COLOR("BackgroundColor", MarketFieldRecord.SCRIPT_CALCULATOR,
            DoubleFormat.INTEGER_PLAIN, 0),
    SCRIPTCALCULATOR_TEXT("Text", MarketFieldRecord.SCRIPT_CALCULATOR, MarketFieldType.STRING, 0),

    // ================ Think Ai ================
    THINKAI("ThinkAI", MarketFieldRecord.THINK_AI, MarketFieldType.BYTE_ARRAY, 0),

    // ================ Scanner Snapshot ================
    SCANNERSNAPSHOT("ScannerSnapshot", MarketFieldRecord.SCANNER_SNAPSHOT, MarketFieldType.BYTE_ARRAY, 0),

    // ================ Econoday Event(s) ================
    ECONODAY("List", MarketFieldRecord.ECONODAY_EVENTS, MarketFieldType.ECONODAY_EVENTS, 0),

    // ================ MarketFieldRecord.CHART
    CHART_RESPONSE("Response", MarketFieldRecord.CHART, MarketFieldType.CHART, 0),

    // ================ MarketFieldRecord.PORTFOLIO_METRICS
    PORTFOLIO_METRIC_VALUE("PortfolioMetricsValue", MarketFieldRecord.PORTFOLIO_METRICS, DoubleFormat.DOUBLE4, 0),

    // ================ MarketFieldRecord.CANDLE ================
    CANDLE_TIME("Time", MarketFieldRecord.CANDLE, MarketFieldType.TIME, 0),
    CANDLE_SEQUENCE("Sequence", MarketFieldRecord.CANDLE, DoubleFormat.INTEGER_PLAIN, 0),
    /**
     * CANDLE_COUNT, like TRADE_HISTORY_COUNT, names PRICE explicitly with INTEGER_PLAIN.
     */
    CANDLE_COUNT("Count", MarketFieldRecord.CANDLE, MarketFieldType.PRICE, DoubleFormat.INTEGER_PLAIN, 0),
    CANDLE_OPEN("Open", MarketFieldRecord.CANDLE, DoubleFormat.QUOTE, 0),
    CANDLE_HIGH("High", MarketFieldRecord.CANDLE, DoubleFormat.QUOTE, 0),
    CANDLE_LOW("Low", MarketFieldRecord.CANDLE, DoubleFormat.QUOTE, 0),
    CANDLE_CLOSE("Close", MarketFieldRecord.CANDLE, DoubleFormat.QUOTE, 0),
    CANDLE_VOLUME("Volume", MarketFieldRecord.CANDLE, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    CANDLE_VWAP("VWAP", MarketFieldRecord.CANDLE, DoubleFormat.QUOTE, 0),
    CANDLE_IMP_VOLATILITY("ImpVolatility", MarketFieldRecord.CANDLE, DoubleFormat.VOLATILITY, 0),

    // ================ MarketFieldRecord.POSITION_HISTORY ================
    POSITION_TIME("Time", MarketFieldRecord.POSITION_HISTORY, MarketFieldType.TIME, 0),
    POSITION_SEQUENCE("Sequence", MarketFieldRecord.POSITION_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    POSITION_QUANTITY("Quantity", MarketFieldRecord.POSITION_HISTORY, DoubleFormat.DOUBLE3, 0),
    POSITION_AVG_PRICE("AvgPrice", MarketFieldRecord.POSITION_HISTORY, DoubleFormat.QUOTE, 0),
    POSITION_PL_OPEN("PLOpen", MarketFieldRecord.POSITION_HISTORY, DoubleFormat.QUOTE, 0),
    POSITION_GAINSKEEPER_PL_OPEN("GkPLOpen", MarketFieldRecord.POSITION_HISTORY, DoubleFormat.QUOTE, 0),

    // ================ MarketFieldRecord.PORTFOLIO_HISTORY ================
    PORTFOLIO_TIME("Time", MarketFieldRecord.PORTFOLIO_HISTORY, MarketFieldType.TIME, 0),
    PORTFOLIO_SEQUENCE("Sequence", MarketFieldRecord.PORTFOLIO_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    PORTFOLIO_PL_OPEN("PLOpen", MarketFieldRecord.PORTFOLIO_HISTORY, DoubleFormat.QUOTE, 0),
    PORTFOLIO_GAINSKEEPER_PL_OPEN("GkPLOpen", MarketFieldRecord.PORTFOLIO_HISTORY, DoubleFormat.QUOTE, 0),
    PORTFOLIO_TOTAL_CASH("TotalCash", MarketFieldRecord.PORTFOLIO_HISTORY, DoubleFormat.DOUBLE3, 0),
    PORTFOLIO_FOREX_CASH("ForexCash", MarketFieldRecord.PORTFOLIO_HISTORY, DoubleFormat.DOUBLE3, 0),
    PORTFOLIO_NET_LIQ("NetLiq", MarketFieldRecord.PORTFOLIO_HISTORY, DoubleFormat.DOUBLE3, 0),

    // ================ Think HeatMap ================
    HEAT_MAP("HeatMap", MarketFieldRecord.HEATMAP, MarketFieldType.BYTE_ARRAY, 0),

    // ================ Fundamental History Values ================
    FHV_CURRENT("FHV.Current", MarketFieldRecord.FUNDAMENTAL_HISTORY_VALUE, DoubleFormat.DOUBLE5, 0),
    FHV_1PERIOD_AGO("FHV.1PeriodAgo", MarketFieldRecord.FUNDAMENTAL_HISTORY_VALUE, DoubleFormat.DOUBLE5, 0),
    FHV_2PERIODS_AGO("FHV.2PeriodsAgo", MarketFieldRecord.FUNDAMENTAL_HISTORY_VALUE, DoubleFormat.DOUBLE5, 0),
    FHV_3PERIODS_AGO("FHV.3PeriodsAgo", MarketFieldRecord.FUNDAMENTAL_HISTORY_VALUE, DoubleFormat.DOUBLE5, 0),
    FHV_4PERIODS_AGO("FHV.4PeriodsAgo", MarketFieldRecord.FUNDAMENTAL_HISTORY_VALUE, DoubleFormat.DOUBLE5, 0),
    FHV_5PERIODS_AGO("FHV.5PeriodsAgo", MarketFieldRecord.FUNDAMENTAL_HISTORY_VALUE, DoubleFormat.DOUBLE5, 0),

    // ================ Fundamental Info Values ================
    FIV_CURRENT("FIV.Current", MarketFieldRecord.FUNDAMENTAL_INFO_VALUE, DoubleFormat.MONEY_SPECIAL, 0),
    FIV_3YR_AVERAGE("FIV.3YearAverage", MarketFieldRecord.FUNDAMENTAL_INFO_VALUE, DoubleFormat.MONEY_SPECIAL, 0),
    FIV_5YR_AVERAGE("FIV.5YearAverage", MarketFieldRecord.FUNDAMENTAL_INFO_VALUE, DoubleFormat.MONEY_SPECIAL, 0),

    // ================ Fundamental Company Values ================
    FCV_VALUE("FCV.Value", MarketFieldRecord.FUNDAMENTAL_COMPANY_VALUE, MarketFieldType.STRING, 0),

    // ================ Fundamental History ================
    FH_TIME("Time", MarketFieldRecord.FUNDAMENTAL_HISTORY, MarketFieldType.TIME, 0),
    FH_SYMBOL_NAME("SymbolName", MarketFieldRecord.FUNDAMENTAL_HISTORY, MarketFieldType.STRING, 0),
    FH_REPORTING_PERIOD("ReportingPeriod", MarketFieldRecord.FUNDAMENTAL_HISTORY, MarketFieldType.STRING, 0),
    FH_YEAR("Year", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    FH_QUARTER("Quarter", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    FH_EARNINGS_PER_SHARE_TTM("EarningsPerShareTTM", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL,
            0),
    FH_DIVIDENDS_PER_SHARE_TTM("DividendsPerShareTTM", MarketFieldRecord.FUNDAMENTAL_HISTORY,
            DoubleFormat.MONEY_SPECIAL, 0),
    FH_BOOK_VALUE_PER_SHARE("BookValuePerShare", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_CASH_FLOW_PER_SHARE_CURRENT("CashFlowPerShareCurrent", MarketFieldRecord.FUNDAMENTAL_HISTORY,
            DoubleFormat.MONEY_SPECIAL, 0),
    FH_FREE_CASH_FLOW_PER_SHARE("FreeCashFlowPerShare", MarketFieldRecord.FUNDAMENTAL_HISTORY,
            DoubleFormat.MONEY_SPECIAL, 0),
    FH_SALES_PER_SHARE("SalesPerShare", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_RETURN_ON_EQUITY("ReturnOnEquity", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_RETURN_ON_ASSETS("ReturnOnAssets", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_GROSS_PROFIT_MARGIN("GrossProfitMargin", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_OPERATING_PROFIT_MARGIN("OperatingProfitMargin", MarketFieldRecord.FUNDAMENTAL_HISTORY,
            DoubleFormat.MONEY_SPECIAL, 0),
    FH_TAX_RATE("TaxRate", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_INTEREST_RATE("InterestRate", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_NET_PROFIT_MARGIN("NetProfitMargin", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.MONEY_SPECIAL, 0),
    FH_TOTAL_ASSET_TURNOVER("TotalAssetTurnover", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.DOUBLE5, 0),
    FH_INVENTORY_TURNOVER("InventoryTurnover", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.DOUBLE5, 0),
    FH_LONG_TERM_DEBT_TO_CAPITAL("LongTermDebtTOCapital", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.DOUBLE5,
            0),
    FH_FINANCIAL_LEVERAGE("FinancialLeverage", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.DOUBLE5, 0),
    FH_FIXED_CHARGE_COVERAGE_RATIO("FixedChargeCoverageRatio", MarketFieldRecord.FUNDAMENTAL_HISTORY,
            DoubleFormat.DOUBLE5, 0),
    FH_DIVIDEND_PAYOUT("DividendPayout", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.DOUBLE5, 0),
    FH_QUICK_RATIO("QuickRatio", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.DOUBLE5, 0),
    FH_CURRENT_RATIO("CurrentRatio", MarketFieldRecord.FUNDAMENTAL_HISTORY, DoubleFormat.DOUBLE5, 0),

    // ================ Fundamental Info ================
    FI_SYMBOL_NAME("SymbolName", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_PRICE_TO_EARNINGS_RATIO_CURRENT("PriceToEarningsRatioCurrent", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_PRICE_TO_CASH_FLOW_RATIO_CURRENT("PriceToCashFlowRatioCurrent", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_PRICE_TO_BOOK_VALUE_RATIO_CURRENT("PriceToBookValueRatioCurrent", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_MARKET_CAPITALIZATION_TO_COMMON_EQ_RATIO_CURRENT("MarketCapitalizationToCommonEquityRatioCurrent",
            MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_DIVIDEND_YIELD_CURRENT("DividendYieldCurrent", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_DIVIDEND_PAYOUT_PER_SHARE_CURRENT("DividendPayoutPerShareCurrent", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_PRICE_TO_EARNINGS_RATIO_5YR("PriceToEarningsRatio5yr", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_PRICE_TO_CASH_FLOW_RATIO_5YR("PriceToCashFlowRatio5yr", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_PRICE_TO_BOOK_VALUE_RATIO_5YR("PriceToBookValueRatio5yr", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_MARKET_CAPITALIZATION_TO_COMMON_EQ_RATIO_5YR("MarketCapitalizationToCommonEquityRatio5yr",
            MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_DIVIDEND_YIELD_5YR("DividendYield5yr", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_DIVIDEND_PAYOUT_PER_SHARE_5YR("DividendPayoutPerShare5yr", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_REVENUE_CURRENT("RevenueCurrent", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_REVENUE_3YR_AVG("Revenue3yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_REVENUE_5YR_AVG("Revenue5yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_NET_INCOME_CURRENT("NetIncomeCurrent", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_NET_INCOME_3YR_AVG("NetIncome3yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_NET_INCOME_5YR_AVG("NetIncome5yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO, DoubleFormat.MONEY_SPECIAL, 0),
    FI_EARNINGS_PER_SHARE_CURRENT("EarningsPerShareCurrent", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_EARNINGS_PER_SHARE_3YR_AVG("EarningsPerShare3yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_EARNINGS_PER_SHARE_5YR_AVG("EarningsPerShare5yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_DIVIDENDS_PER_SHARE_CURRENT("DividendsPerShareCurrent", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_DIVIDENDS_PER_SHARE_3YR_AVG("DividendsPerShare3yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_DIVIDENDS_PER_SHARE_5YR_AVG("DividendsPerShare5yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_BOOK_VALUE_PER_SHARE_CURRENT("BookValuePerShareCurrent", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_BOOK_VALUE_PER_SHARE_3YR_AVG("BookValuePerShare3yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    FI_BOOK_VALUE_PER_SHARE_5YR_AVG("BookValuePerShare5yrAvg", MarketFieldRecord.FUNDAMENTAL_INFO,
            DoubleFormat.MONEY_SPECIAL, 0),
    // Company details
    FI_COMPANY_NAME("CompanyName", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_ADDRESS_STREET("CompanyAddressStreet", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_ADDRESS_CITY("CompanyAddressCity", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_ADDRESS_STATE("CompanyAddressState", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_ADDRESS_ZIP("CompanyAddressZip", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_ADDRESS_NATION("CompanyAddressNation", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_WEBSITE("CompanyWebsite", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_PHONE("CompanyPhone", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_COMPANY_BUSINESS_DESCRIPTION("CompanyBusinessDescriptionExtended", MarketFieldRecord.FUNDAMENTAL_INFO,
            MarketFieldType.STRING, 0),
    /**
     * Filing and incorporation dates are stored as STRING, not as DATE or TIME fields.
     */
    FI_LAST_ANNUAL_FILLING_DATE("LastAnnualFilingDate", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_LAST_INTERIM_FILLING_DATE("LastInterimFilingDate", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),
    FI_DATE_OF_INCORPORATION("DateOfIncorporation", MarketFieldRecord.FUNDAMENTAL_INFO, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.TRADE_EXECUTION_HISTORY
    TRADE_EXECUTION_TIME("Time", MarketFieldRecord.TRADE_EXECUTION_HISTORY, MarketFieldType.TIME, 0),
    TRADE_EXECUTION_SEQUENCE("Sequence", MarketFieldRecord.TRADE_EXECUTION_HISTORY, MarketFieldType.SEQUENCE, 0),
    TRADE_EXECUTION_SYMBOL("Symbol", MarketFieldRecord.TRADE_EXECUTION_HISTORY, MarketFieldType.STRING, 0),
    TRADE_EXECUTION_IS_VALID("IsValid", MarketFieldRecord.TRADE_EXECUTION_HISTORY, MarketFieldType.BOOLEAN, 0),
    /**
     * LONG fields built by the type-only constructor get INTEGER_PLAIN as their format. Only LONG
     * fields pass checkType, so getNameForHighOrderBitsField works here and yields
     * "OrderIdHighBits".
     */
    TRADE_EXECUTION_ORDER_ID("OrderId", MarketFieldRecord.TRADE_EXECUTION_HISTORY, MarketFieldType.LONG, 0),
    TRADE_EXECUTION_ACCOUNT_ID("AccountId", MarketFieldRecord.TRADE_EXECUTION_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    TRADE_EXECUTION_QUANTITY("Quantity", MarketFieldRecord.TRADE_EXECUTION_HISTORY, DoubleFormat.DOUBLE3, 0),
    TRADE_EXECUTION_PRICE("Price", MarketFieldRecord.TRADE_EXECUTION_HISTORY, DoubleFormat.QUOTE, 0),
    TRADE_EXECUTION_TICKET_ID("TicketId", MarketFieldRecord.TRADE_EXECUTION_HISTORY, MarketFieldType.LONG, 0),

    // ================ MarketFieldRecord.MARGINABLE_FLAG marginableFlag
    MARGINABLE_FLAG_VALUE("Marginable", MarketFieldRecord.MARGINABLE_FLAG, MarketFieldType.BOOLEAN, 0),

    // ================ MarketFieldRecord.REPORT report ================
    REPORT_PROVIDERS("Providers", MarketFieldRecord.REPORT, MarketFieldType.MARSHALLED, 0),

    // ================ MarketFieldRecord.ORDER_FILL orderFill
    ORDER_FILL_ORDERID("OrderId", MarketFieldRecord.ORDER_FILL, MarketFieldType.LONG, 0),
    /**
     * The order type names INTEGER explicitly with INTEGER_PLAIN, so its type does not depend on
     * isInteger().
     */
    ORDER_FILL_TYPE("OrderType", MarketFieldRecord.ORDER_FILL, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),
    /**
     * Stop and limit prices name PRICE with DoubleFormat.PRICE, which satisfies the rule that
     * PRICE fields carry a format.
     */
    ORDER_FILL_STOP_PRICE("StopPrice", MarketFieldRecord.ORDER_FILL, MarketFieldType.PRICE, DoubleFormat.PRICE, 0),
    ORDER_FILL_LIMIT_PRICE("LimitPrice", MarketFieldRecord.ORDER_FILL, MarketFieldType.PRICE, DoubleFormat.PRICE, 0),
    ORDER_FILL_PRICE_LINK_BASE("PriceLinkBase", MarketFieldRecord.ORDER_FILL, MarketFieldType.INTEGER,
            DoubleFormat.INTEGER_PLAIN, 0),
    ORDER_FILL_OFFSET_MODE("OffsetMode", MarketFieldRecord.ORDER_FILL, MarketFieldType.INTEGER,
            DoubleFormat.INTEGER_PLAIN, 0),
    ORDER_FILL_STOP_PRICE_OFFSET("StopPriceOffset", MarketFieldRecord.ORDER_FILL, MarketFieldType.PRICE,
            DoubleFormat.PRICE, 0),
    ORDER_FILL_WORKING_QUANTITY("WorkingQuantity", MarketFieldRecord.ORDER_FILL, DoubleFormat.DOUBLE3, 0),
    ORDER_FILL_FILLED_QUANTITY("FilledQuantity", MarketFieldRecord.ORDER_FILL, DoubleFormat.DOUBLE3, 0),
    /**
     * Fill legs use their own ORDER_FILL_LEGS type.
     */
    ORDER_FILL_LEGS("Legs", MarketFieldRecord.ORDER_FILL, MarketFieldType.ORDER_FILL_LEGS, 0),
    ORDER_FILL_TAG("Tag", MarketFieldRecord.ORDER_FILL, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.ORDER_REJECT orderReject
    ORDER_REJECT_ORDERID("OrderRejectId", MarketFieldRecord.ORDER_REJECT, MarketFieldType.LONG, 0),

    // ================ MarketFieldRecord.ORDER_NTV orderNtv
    ORDER_NTV_VOID("Void", MarketFieldRecord.ORDER_NTV, MarketFieldType.VOID, 0),
    ORDER_NTV_INDEX("Index", MarketFieldRecord.ORDER_NTV, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),
    ORDER_NTV_TIME("Time", MarketFieldRecord.ORDER_NTV, MarketFieldType.TIME, 0),
    ORDER_NTV_SEQUENCE("Sequence", MarketFieldRecord.ORDER_NTV, MarketFieldType.SEQUENCE, 0),
    ORDER_NTV_PRICE("Price", MarketFieldRecord.ORDER_NTV, MarketFieldType.PRICE, DoubleFormat.PRICE, 0),
    ORDER_NTV_SIZE("Size", MarketFieldRecord.ORDER_NTV, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    ORDER_NTV_FLAGS("Flags", MarketFieldRecord.ORDER_NTV, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),
    /**
     * Only ORDER_NTV adds a market-maker id to that layout.
     */
    ORDER_NTV_MARKET_MAKER("MMID", MarketFieldRecord.ORDER_NTV, MarketFieldType.MMID, 0),

    // ================ MarketFieldRecord.ORDER_DEA orderDea
    ORDER_DEA_VOID("Void", MarketFieldRecord.ORDER_DEA, MarketFieldType.VOID, 0),
    ORDER_DEA_INDEX("Index", MarketFieldRecord.ORDER_DEA, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),
    ORDER_DEA_TIME("Time", MarketFieldRecord.ORDER_DEA, MarketFieldType.TIME, 0),
    ORDER_DEA_SEQUENCE("Sequence", MarketFieldRecord.ORDER_DEA, MarketFieldType.SEQUENCE, 0),
    ORDER_DEA_PRICE("Price", MarketFieldRecord.ORDER_DEA, MarketFieldType.PRICE, DoubleFormat.PRICE, 0),
    ORDER_DEA_SIZE("Size", MarketFieldRecord.ORDER_DEA, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    ORDER_DEA_FLAGS("Flags", MarketFieldRecord.ORDER_DEA, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.ORDER_DEX orderDex
    ORDER_DEX_VOID("Void", MarketFieldRecord.ORDER_DEX, MarketFieldType.VOID, 0),
    ORDER_DEX_INDEX("Index", MarketFieldRecord.ORDER_DEX, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),
    ORDER_DEX_TIME("Time", MarketFieldRecord.ORDER_DEX, MarketFieldType.TIME, 0),
    ORDER_DEX_SEQUENCE("Sequence", MarketFieldRecord.ORDER_DEX, MarketFieldType.SEQUENCE, 0),
    ORDER_DEX_PRICE("Price", MarketFieldRecord.ORDER_DEX, MarketFieldType.PRICE, DoubleFormat.PRICE, 0),
    ORDER_DEX_SIZE("Size", MarketFieldRecord.ORDER_DEX, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    ORDER_DEX_FLAGS("Flags", MarketFieldRecord.ORDER_DEX, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.ORDER_BYX orderByx
    ORDER_BYX_VOID("Void", MarketFieldRecord.ORDER_BYX, MarketFieldType.VOID, 0),
    ORDER_BYX_INDEX("Index", MarketFieldRecord.ORDER_BYX, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),
    ORDER_BYX_TIME("Time", MarketFieldRecord.ORDER_BYX, MarketFieldType.TIME, 0),
    ORDER_BYX_SEQUENCE("Sequence", MarketFieldRecord.ORDER_BYX, MarketFieldType.SEQUENCE, 0),
    ORDER_BYX_PRICE("Price", MarketFieldRecord.ORDER_BYX, MarketFieldType.PRICE, DoubleFormat.PRICE, 0),
    ORDER_BYX_SIZE("Size", MarketFieldRecord.ORDER_BYX, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    ORDER_BYX_FLAGS("Flags", MarketFieldRecord.ORDER_BYX, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.ORDER_BZX orderBzx
    ORDER_BZX_VOID("Void", MarketFieldRecord.ORDER_BZX, MarketFieldType.VOID, 0),
    ORDER_BZX_INDEX("Index", MarketFieldRecord.ORDER_BZX, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),
    ORDER_BZX_TIME("Time", MarketFieldRecord.ORDER_BZX, MarketFieldType.TIME, 0),
    ORDER_BZX_SEQUENCE("Sequence", MarketFieldRecord.ORDER_BZX, MarketFieldType.SEQUENCE, 0),
    ORDER_BZX_PRICE("Price", MarketFieldRecord.ORDER_BZX, MarketFieldType.PRICE, DoubleFormat.PRICE, 0),
    ORDER_BZX_SIZE("Size", MarketFieldRecord.ORDER_BZX, MarketFieldType.PRICE, DoubleFormat.SIZE_FRACTIONAL, 0),
    ORDER_BZX_FLAGS("Flags", MarketFieldRecord.ORDER_BZX, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.EXECUTION_SCANNER executionScanner
    EXECUTION_TIME("EventTime", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.TIME, 0),
    EXECUTION_SEQUENCE("EventSequence", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.INTEGER,
            DoubleFormat.INTEGER_PLAIN, 0),
    EXECUTION_HASH("EventHash", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.INTEGER,
            DoubleFormat.INTEGER_PLAIN, 0),
    EXECUTION_RULE_STATE("RuleState", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.STRING, 0),
    EXECUTION_SYMBOL("ExecutionSymbol", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.STRING, 0),
    EXECUTION_TITLE("EventTitle", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.STRING, 0),
    EXECUTION_MESSAGE("EventMessage", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.STRING, 0),
    EXECUTION_RULE_ID("RuleId", MarketFieldRecord.EXECUTION_SCANNER, MarketFieldType.INTEGER,
            DoubleFormat.INTEGER_PLAIN, 0),

    // ================ MarketFieldRecord.EARNINGS_RELEASES_HISTORY earningsReleaseHistory
    EARNINGS_RELEASES_HISTORY_RELEASE_TIME("ReleaseTime", MarketFieldRecord.EARNINGS_RELEASES_HISTORY,
            MarketFieldType.TIME, 0),
    EARNINGS_RELEASES_HISTORY_DATA_TYPE("DataType", MarketFieldRecord.EARNINGS_RELEASES_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_RELEASES_HISTORY_FISCAL_YEAR("FiscalYear", MarketFieldRecord.EARNINGS_RELEASES_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_RELEASES_HISTORY_FISCAL_QUARTER("FiscalQuarter", MarketFieldRecord.EARNINGS_RELEASES_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_RELEASES_HISTORY_EPS("Eps", MarketFieldRecord.EARNINGS_RELEASES_HISTORY, DoubleFormat.DOUBLE5, 0),
    EARNINGS_RELEASES_HISTORY_EPS_HIGH("EpsHigh", MarketFieldRecord.EARNINGS_RELEASES_HISTORY, DoubleFormat.DOUBLE5, 0),
    EARNINGS_RELEASES_HISTORY_EPS_LOW("EpsLow", MarketFieldRecord.EARNINGS_RELEASES_HISTORY, DoubleFormat.DOUBLE5, 0),
    EARNINGS_RELEASES_HISTORY_REVENUE("Revenue", MarketFieldRecord.EARNINGS_RELEASES_HISTORY, DoubleFormat.DOUBLE5, 0),
    EARNINGS_RELEASES_HISTORY_REVENUE_HIGH("RevenueHigh", MarketFieldRecord.EARNINGS_RELEASES_HISTORY,
            DoubleFormat.DOUBLE5, 0),
    EARNINGS_RELEASES_HISTORY_REVENUE_LOW("RevenueLow", MarketFieldRecord.EARNINGS_RELEASES_HISTORY,
            DoubleFormat.DOUBLE5, 0),
    EARNINGS_RELEASES_HISTORY_IS_DATA_PRESENT("IsDataPresent", MarketFieldRecord.EARNINGS_RELEASES_HISTORY,
            MarketFieldType.BOOLEAN, 0),

    // ================ MarketFieldRecord.EARNINGS_TRADE_HISTORY earningsTradeHistory
    EARNINGS_TRADE_HISTORY_TIME("Time", MarketFieldRecord.EARNINGS_TRADE_HISTORY, MarketFieldType.TIME, 0),
    EARNINGS_TRADE_HISTORY_RELEASE_TIME("ReleaseTime", MarketFieldRecord.EARNINGS_TRADE_HISTORY, MarketFieldType.TIME,
            0),
    EARNINGS_TRADE_HISTORY_INDEX("Index", MarketFieldRecord.EARNINGS_TRADE_HISTORY, DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_TRADE_HISTORY_FISCAL_YEAR("FiscalYear", MarketFieldRecord.EARNINGS_TRADE_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_TRADE_HISTORY_FISCAL_QUARTER("FiscalQuarter", MarketFieldRecord.EARNINGS_TRADE_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    EARNINGS_TRADE_HISTORY_HIGH("High", MarketFieldRecord.EARNINGS_TRADE_HISTORY, DoubleFormat.QUOTE, 0),
    EARNINGS_TRADE_HISTORY_LOW("Low", MarketFieldRecord.EARNINGS_TRADE_HISTORY, DoubleFormat.QUOTE, 0),
    EARNINGS_TRADE_HISTORY_OPEN("Open", MarketFieldRecord.EARNINGS_TRADE_HISTORY, DoubleFormat.QUOTE, 0),
    EARNINGS_TRADE_HISTORY_CLOSE("Close", MarketFieldRecord.EARNINGS_TRADE_HISTORY, DoubleFormat.QUOTE, 0),
    EARNINGS_TRADE_HISTORY_IMP_VOLATILITY("ImpVolatility", MarketFieldRecord.EARNINGS_TRADE_HISTORY,
            DoubleFormat.VOLATILITY, 0),
    EARNINGS_TRADE_HISTORY_HIST_VOLATILITY("HistVolatility", MarketFieldRecord.EARNINGS_TRADE_HISTORY,
            DoubleFormat.VOLATILITY, 0),
    EARNINGS_TRADE_HISTORY_ATM_STRADDLE("AtmStraddle", MarketFieldRecord.EARNINGS_TRADE_HISTORY, DoubleFormat.DOUBLE5,
            0),

    // ================ MarketFieldRecord.NEWS_FEED newsFeed
    NEWS_FEED_TIME("Time", MarketFieldRecord.NEWS_FEED, MarketFieldType.TIME, 0),
    NEWS_FEED_SEQUENCE("Sequence", MarketFieldRecord.NEWS_FEED, DoubleFormat.INTEGER_PLAIN, 0),
    NEWS_FEED_ITEM("Item", MarketFieldRecord.NEWS_FEED, MarketFieldType.NEWS_FEED_ITEM, 0),

    // ================ MarketFieldRecord.NEWS_FEED_URL_VALIDATION newsFeedUrlValidation
    NEWS_FEED_URL_VALIDATION_RESULT("Result", MarketFieldRecord.NEWS_FEED_URL_VALIDATION, DoubleFormat.INTEGER_PLAIN, 0),
    NEWS_FEED_URL_VALIDATION_IMAGE("Image", MarketFieldRecord.NEWS_FEED_URL_VALIDATION, MarketFieldType.MARSHALLED, 0),
    NEWS_FEED_URL_VALIDATION_ACCOUNT_NAME("AccountName", MarketFieldRecord.NEWS_FEED_URL_VALIDATION,
            MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.EXCHANGE_TRADED_FUND exchangeTradedFund
    EXCHANGE_TRADED_FUND_DATA("Data", MarketFieldRecord.EXCHANGE_TRADED_FUND, MarketFieldType.EXCHANGE_TRADED_FUND, 0),

    // ================ MarketFieldRecord.PERSONALIZED_NEWS_HISTORY newsHistory
    PERSONALIZED_NEWS_HISTORY_DIGEST_TIME("DigestTime", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY,
            MarketFieldType.TIME, 0),
    PERSONALIZED_NEWS_HISTORY_SEQUENCE("Sequence", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    PERSONALIZED_NEWS_HISTORY_NEWS_ID("NewsId", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY, DoubleFormat.INTEGER_PLAIN,
            0),
    PESRONALIZED_NEWS_HISTORY_NEWS_CODE("NewsCode", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY, MarketFieldType.STRING,
            0),
    PERSONALIZED_NEWS_HISTORY_DIGEST_ID("DigestId", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    PERSONALIZED_NEWS_HISTORY_SYMBOLS("Symbols", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY, MarketFieldType.STRING, 0),
    PERSONALIZED_NEWS_HISTORY_CLUSTER_ID("ClusterId", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY,
            DoubleFormat.INTEGER_PLAIN, 0),
    PERSONALIZED_NEWS_HISTORY_RELEVANCE("Relevance", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY, DoubleFormat.DOUBLE3,
            0),
    PERSONALIZED_NEWS_HISTORY_TITLE("Title", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY, MarketFieldType.STRING, 0),
    PERSONALIZED_NEWS_HISTORY_SOURCE("Source", MarketFieldRecord.PERSONALIZED_NEWS_HISTORY, MarketFieldType.STRING, 0),

    // ================ MarketFieldRecord.TICKER_TAPE_CHART tickerTape
    TICKER_TAPE_CHART_VALUES("Values", MarketFieldRecord.TICKER_TAPE_CHART, MarketFieldType.DOUBLE_ARRAY, 0),

    // ================ MarketFieldRecord.NGA_MESSAGE ngaMessage
    NGA_MESSAGE("AlertMessage", MarketFieldRecord.NGA_MESSAGE, MarketFieldType.MARSHALLED, 0),
    NGA_ALERT_ID("AlertId", MarketFieldRecord.NGA_MESSAGE, MarketFieldType.LONG, 0),
    NGA_ALERT_FIELD("AlertField", MarketFieldRecord.NGA_MESSAGE, MarketFieldType.INTEGER, DoubleFormat.INTEGER_PLAIN, 0),

    // ================ Record.NEWS_BODY newsBody
    NEWS_BODY("NewsBody", MarketFieldRecord.NEWS_BODY, MarketFieldType.STRING, 0),

    // ================ Record.PERSONALIZED_NEWS_DIGEST personalizedNewsDigest
    PERSONALIZED_NEWS_DIGEST("Digest", MarketFieldRecord.PERSONALIZED_NEWS_DIGEST,
            MarketFieldType.PERSONALIZED_NEWS_DIGEST, 0),

    // ================ MarketFieldRecord.TRADE_LIMIT tradeLimit
    TRADE_LIMIT_TYPE("TradeLimitType", MarketFieldRecord.TRADE_LIMIT, MarketFieldType.ENUM, TradeLimitType.class, null,
            0),
    TRADE_LIMIT_TIME("TradeLimitTime", MarketFieldRecord.TRADE_LIMIT, MarketFieldType.TIME, 0),
    /**
     * Limit and usage use DoubleFormat.MONEY, so their type follows MONEY.isInteger().
     */
    TRADE_LIMIT_VALUE("Limit", MarketFieldRecord.TRADE_LIMIT, DoubleFormat.MONEY, 0),
    TRADE_LIMIT_USAGE("CurrentUsage", MarketFieldRecord.TRADE_LIMIT, DoubleFormat.MONEY, 0),
    TRADE_LIMIT_STATE("State", MarketFieldRecord.TRADE_LIMIT, MarketFieldType.BOOLEAN, 0),

    // ================ MarketFieldRecord.LIKEFOLIO_METRICS likefolioMetrics
    LF_HOUR_TO_WEEK_RATIO("HourToWeekRatio", MarketFieldRecord.LIKEFOLIO_METRICS, DoubleFormat.QUOTE, 0),
    LF_DAY_TO_WEEK_RATIO("DayToWeekRatio", MarketFieldRecord.LIKEFOLIO_METRICS, DoubleFormat.QUOTE, 0),
    LF_DAY_TO_EIGHT_WEEKS_RATIO("DayToEightWeeksRatio", MarketFieldRecord.LIKEFOLIO_METRICS, DoubleFormat.QUOTE, 0),
    LF_WEEK_TO_EIGHT_WEEKS_RATIO("WeekToEightWeeksRatio", MarketFieldRecord.LIKEFOLIO_METRICS, DoubleFormat.QUOTE, 0),
    LF_AVERAGE_MENTIONS_PER_HOUR("AverageMentionsPerHour", MarketFieldRecord.LIKEFOLIO_METRICS, DoubleFormat.QUOTE, 0),
    LF_LAST_HOUR_MENTIONS("LastHourMentions", MarketFieldRecord.LIKEFOLIO_METRICS, DoubleFormat.INTEGER_PLAIN, 0),
    /**
     * This is the last constant. Any new field goes before the semicolon below, and its position
     * sets its place in values(record).
     */
    LF_LAST_DAY_MENTIONS("LastDayMentions", MarketFieldRecord.LIKEFOLIO_METRICS, DoubleFormat.INTEGER_PLAIN, 0)
    ;

    /**
     * Every field of a regular record, in declaration order, minus any skipped quote-time fields.
     * It is filled only by the static block.
     */
    private static final List<MarketField> REGULAR_VALUES_INTERNAL = new ArrayList<>();
    /**
     * An unmodifiable view is made over the still-empty list. Because a view reflects its backing
     * list, it sees the fields the static block adds afterwards.
     */
    private static final List<MarketField> REGULAR_VALUES = Collections.unmodifiableList(REGULAR_VALUES_INTERNAL);
    /**
     * Maps local names to regular, non-SUMMARY fields; the static block rejects duplicates.
     */
    private static final Map<String, MarketField> VALUE_BY_LOCAL_NAME = new HashMap<>();
    /**
     * Holds one list per record that has at least one registered field. A record with none gets no
     * entry, which values(record) reports as an error.
     */
    private static final EnumMap<MarketFieldRecord, List<MarketField>> VALUES_BY_RECORD = new EnumMap<>(MarketFieldRecord.class);
    static {
        // This runs once, after all constants are constructed, and visits them in declaration
        // order, so list orders match source order.
        for (MarketField f : values()) {
            // quote time fields (flag 0x10) are only registered when quote times are enabled
            if ((f.flag & 0x10) != 0 && !ThinkorswimSchemeOptions.QUOTE_TIMES)
                continue;
            // Duplicate names in regular records other than SUMMARY throw here during class
            // initialization. The class then fails to load, so a new field must not reuse a name
            // already taken in another regular record.
            MarketFieldRecord mfr = f.getRecord();
            if (mfr.isRegular()) {
                REGULAR_VALUES_INTERNAL.add(f);
                // The put happens inside the condition, so a SUMMARY field never reaches the map.
                // For any other field, a non-null previous value means the name was already taken.
                if (mfr != MarketFieldRecord.SUMMARY && VALUE_BY_LOCAL_NAME.put(f.local_name, f) != null)
                    throw new IllegalArgumentException("Duplicate regular field name: " + f.local_name);
            }
            // computeIfAbsent creates the record's list on its first field, so only records with
            // at least one registered field get a key.
            List<MarketField> list = VALUES_BY_RECORD.computeIfAbsent(mfr, k -> new ArrayList<>());
            list.add(f);
        }
    }

    /**
     * Finds regular <code>MarketField</code> by name in the local record.
     * Returns <code>null</code> if none is found.
     *
     * @param local_name field name in the local record.
     * @return regular <code>MarketField</code> or <code>null</code>.
     */
    public static MarketField findByLocalName(String local_name) {
        // Returns null for unknown names, for SUMMARY fields, for fields of non-regular records
        // and for quote-time fields when they are disabled.
        return VALUE_BY_LOCAL_NAME.get(local_name);
    }

    /**
     * This is the read-only view, so attempts to modify it throw UnsupportedOperationException.
     */
    public static List<MarketField> regularValues() {
        return REGULAR_VALUES;
    }

    /**
     * The containsKey check turns a record with no registered fields into an IllegalStateException
     * instead of a null result. A record whose only fields are quote times would hit this when
     * quote times are off.
     */
    public static List<MarketField> values(MarketFieldRecord mfr) {
        if (!VALUES_BY_RECORD.containsKey(mfr)) {
            throw new IllegalStateException("No fields defined for " + mfr);
        }
        // The result is the list built in the static block, in declaration order.
        return VALUES_BY_RECORD.get(mfr);
    }

    ///////////////////////////////////////////////////////////////////////////

    private final transient String local_name;
    /**
     * Java serializes enum constants by name only, so these instance fields are never written
     * whether or not they are marked transient.
     */
    private final transient MarketFieldRecord record;
    private final transient MarketFieldType type;
    /**
     * Null for most TIME, STRING and object fields, and for TRADE_LIMIT_TYPE. It is set for LONG
     * fields, enum-class fields and any field given a format.
     */
    private final transient DoubleFormat format;
    /**
     * Bit 0x01 is composite-only, 0x02 and 0x04 restrict periods to zero and nonzero, 0x08
     * requires day periods, and 0x10 marks quote times. Any nonzero value makes the field
     * optional.
     */
    private final transient int flag;
    /**
     * Null unless the type is ENUM; the full constructor enforces that ENUM has a class.
     */
    private final Class<? extends Enum<?>> enumType;

    /**
     * Only LONG receives a default format, INTEGER_PLAIN. Every other type gets null, so passing
     * PRICE through this constructor would throw in the full one.
     */
    MarketField(String name, MarketFieldRecord mfr, MarketFieldType type, int flag) {
        this(name, mfr, type, type == MarketFieldType.LONG ? DoubleFormat.INTEGER_PLAIN : null, flag);
    }

    /**
     * Chosen when the third argument is an enum class: the type is fixed to ENUM and the format to
     * INTEGER_PLAIN.
     */
    MarketField(String name, MarketFieldRecord mfr, Class<? extends Enum<?>> enumType, int flag) {
        this(name, mfr, MarketFieldType.ENUM, enumType, DoubleFormat.INTEGER_PLAIN, flag);
    }

    /**
     * The type follows the format: for example, a format whose isInteger() is true yields INTEGER,
     * and any other yields PRICE, with the format kept either way.
     */
    MarketField(String name, MarketFieldRecord mfr, DoubleFormat format, int flag) {
        this(name, mfr, format.isInteger() ? MarketFieldType.INTEGER : MarketFieldType.PRICE, format, flag);
    }

    /**
     * Adds a null enum class, so an ENUM type reaching this constructor would throw.
     */
    MarketField(String name, MarketFieldRecord mfr, MarketFieldType type, DoubleFormat format, int flag) {
        this(name, mfr, type, null, format, flag);
    }

    /**
     * Every other constructor ends here, so these checks cover all constants. A failed check
     * aborts loading of the whole enum.
     */
    MarketField(String name, MarketFieldRecord mfr, MarketFieldType type, Class<? extends Enum<?>> enumType, DoubleFormat format, int flag) {
        // Check for inconsistency
        if (type == MarketFieldType.PRICE && format == null)
            throw new IllegalArgumentException("Wrong constructor -- specify DoubleFormat for fields of type PRICE");
        if (type == MarketFieldType.ENUM && enumType == null)
            throw new IllegalArgumentException("Enum type requires enum type class");
        local_name = name;
        record = mfr;
        this.type = type;
        this.enumType = enumType;
        this.format = format;
        this.flag = flag;
    }

    /**
     * Returns the bare local name, such as "Last.Price", without the record prefix.
     */
    public String getName() {
        return local_name;
    }

    /**
     * Only LONG fields may ask for this name; any other type throws UnsupportedOperationException.
     * For "OrderId" the result is "OrderIdHighBits".
     */
    public String getNameForHighOrderBitsField() {
        checkType();
        return getName() + "HighBits";
    }

    /**
     * Unlike the high-bits variant, this one does not call checkType, so it returns a name for any
     * field type.
     */
    public String getNameForLowOrderBitsField() {
        return getName() + "LowBits";
    }

    /**
     * Throws unless the field type is LONG; getNameForHighOrderBitsField relies on it.
     */
    private void checkType() {
        if (getFieldType() != MarketFieldType.LONG)
            throw new UnsupportedOperationException("The method is not allowed for this type of field: " + getFieldType());
    }

    /**
     * Joins the record's name for the given exchange code, a dot and the local name; the record
     * decides what the code adds.
     */
    public String getName(char exchange_code) {
        return getRecord().getName(exchange_code) + "." + getName();
    }

    /**
     * Returns the record of this field.
     */
    public MarketFieldRecord getRecord() {
        return record;
    }

    /**
     * Returns the data type of this field.
     */
    public MarketFieldType getFieldType() {
        return type;
    }

    /**
     * Returns the double format for this field.
     */
    public DoubleFormat getFormat() {
        return format;
    }

    /**
     * Returns the enum type class, or null when this field does not have enum type.
     */
    public Class<? extends Enum<?>> getEnumType() {
        return enumType;
    }

    /**
     * Returns <tt>true</tt> if this field has an object type.
     */
    public boolean isObjectType() {
        // Delegates to the field type, so every field sharing a MarketFieldType gives the same
        // answer.
        return type.isObject();
    }

    /**
     * Forwards this field's format and enum class to its type, which builds the int field. For
     * TRADE_LIMIT_TYPE the format passed is null.
     */
    DataIntField createIntField(int index, String name) {
        return type.createIntField(index, name, format, enumType);
    }

    /**
     * Only the index and name reach the type; format and enum class are not forwarded.
     */
    DataObjField createObjField(int index, String name) {
        return type.createObjField(index, name);
    }

    /**
     * Return true if this field is optional to the record fields set.
     */
    public boolean isOptional() {
        // True for any nonzero flag, so composite-only, period-restricted and quote-time fields
        // all count as optional.
        return flag != 0;
    }


    /*
     * Indicate if this field is composite-only (flag 0x01).
     */
    public boolean isCompositeOnly() {
        // Tests bit 0x01 alone; LAST_EX, BID_EX and ASK_EX set it.
        return (flag & 0x01) != 0;
    }

    /**
     * Indicate if this field supports specified period. No field should support period if the field's record does
     * not support a period.
     *
     * @param aggregation_period aggregation period.
     * @return true if the record support the period, false otherwise.
     */
    public boolean supportsPeriod(long aggregation_period) {
        // A record without aggregation accepts only period 0, whatever the field's flags.
        if (!record.hasAggregationPeriod() && aggregation_period != 0)
            return false;
        // Bit 0x02: for example, TRADE_HISTORY_PRICE with a 60,000 ms period returns false here.
        if ((flag & 0x02) != 0 && aggregation_period != 0)
            return false;
        // Bit 0x04: for example, TRADE_HISTORY_OPEN at period 0 returns false here.
        if ((flag & 0x04) != 0 && aggregation_period == 0)
            return false;
        // The limit is 86,400,000 ms; it fits in an int before widening, so the comparison with a
        // long is exact.
        if ((flag & 0x08) != 0 && aggregation_period < 24 * 60 * 60 * 1000) {
            return false; // day candles
        }
        // Reached when no rule refuses the period, including flag-0 fields on records with
        // aggregation, for any period.
        return true;
    }

    /**
     * Maps the aggregated bar columns to the tick-level fields they are built from. Every other
     * field, TRADE_HISTORY_COUNT included, returns null.
     */
    public MarketField getAlternativeField() {
        switch (this) {

            case TRADE_HISTORY_OPEN:
            case TRADE_HISTORY_HIGH:
            case TRADE_HISTORY_LOW:
            case TRADE_HISTORY_CLOSE:
            case TRADE_HISTORY_VWAP:
                return TRADE_HISTORY_PRICE;
            case TRADE_HISTORY_VOLUME:
                return TRADE_HISTORY_SIZE;

            default:
                return null;
        }
    }

    /**
     * Returns the local name instead of the constant name, so several constants print alike (for
     * example "Time"). name() and Enum.valueOf still use the constant name.
     */
    public String toString() {
        return local_name;
    }

    /**
     * Prefixes the local name with the record's own name and a dot, as getName(char) does without
     * the exchange code.
     */
    public String getDataFieldName() {
        return record.getName() + "." + getName();
    }

}
