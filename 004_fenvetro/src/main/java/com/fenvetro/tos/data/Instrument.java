/*
 * Represents one market instrument as a mutable shell around an InstrumentProperties snapshot,
 * which every property setter replaces with a rebuilt copy, plus a PricesAndGreeks object that
 * price setters change in place. Instruments form a parent chain: an option points to its
 * underlying, a future to its product, and other types to themselves, and getRootInstrument takes
 * the parent's parent. Static factories pass through fullBuilder into Builder, which attaches a
 * generated parent and currency instrument before build. A shared USD cash instrument is created
 * in the static initializer, optionally by a class named in a service resource, and
 * externalization and readResolve treat it specially. writeExternal uses a presence mask from
 * calculateExternalFlag to leave out fields the reader can rebuild from the parent, and
 * readExternal must consume every field in exactly the order it was written.
 */
package com.fenvetro.tos.data;

import com.fenvetro.io.IOUtil;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.DaysToExpirationUtil;
import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.tos.api.InstrumentNotSupportedException;
import com.fenvetro.tos.chartdata.CallPut;
import com.fenvetro.tos.chartdata.OptionSymbol;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.data.fred.SeasonalAdjustmentType;
import com.fenvetro.tos.data.instument.ExternalizationHelper;
import com.fenvetro.tos.data.instument.InstrumentProperties;
import com.fenvetro.tos.data.instument.PricesAndGreeks;
import com.fenvetro.tos.data.instument.SeriesCommonProperties;
import com.fenvetro.tos.data.nsod.TosAdditionalUnderlyings;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.CsgCode;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.InstrumentSubType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.IssuerClassificationLevel1;
import com.fenvetro.tos.enums.IssuerClassificationLevel2;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.SecurityClassificationLevel1;
import com.fenvetro.tos.enums.SecurityClassificationLevel2;
import com.fenvetro.tos.enums.SecurityClassificationLevel3;
import com.fenvetro.tos.enums.Tradeability;
import com.fenvetro.tos.live.CanonicalSymbolProvider;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.qdext.DoubleFormatStyle;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.FuturesListedMonthExtractor;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.NumberKeyIndexer;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;
import com.dxfeed.glossary.PriceIncrements;

import java.io.BufferedReader;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Instrument
    implements Cloneable, Externalizable, InstrumentInterface<Instrument>, MulticurrencyEntity
{

    //----------------------------------------------------------------------------------------
    // STATIC CONSTANTS
    //----------------------------------------------------------------------------------------

    public static final Timing EXPIRATION_TIMING = Timing.CST;

    /**
     * Every expiration day lookup here goes through EXPIRATION_TIMING, so changing that constant
     * moves the day boundaries used by all of these helpers at once.
     */
    public static Timing.Day expirationDay(long time) {
        return EXPIRATION_TIMING.getByTime(time);
    }

    /**
     * Returns only the day_id of the Timing.Day that expirationDay finds for the millisecond
     * timestamp.
     */
    public static int expirationDayId(long time) {
        return expirationDay(time).day_id;
    }

    /**
     * Looks the day up by a year-month-day integer in the same timing as the other expiration
     * helpers.
     */
    public static Timing.Day expirationDayByYmd(int ymd) {
        return EXPIRATION_TIMING.getByYmd(ymd);
    }

    public static Timing.Day expirationDayById(int expirationDayId) {
        return EXPIRATION_TIMING.getById(expirationDayId);
    }

    private static final long serialVersionUID = 3938389726977612623L;

    /**
     * Zero marks an instrument with no id yet: setInstrumentId refuses it as a new value,
     * cloneWithoutId resets to it, and writeExternal and readExternal switch to a mode where
     * parent and currency are written whenever they are other objects.
     */
    public static final int ID_UNDEFINED = 0;
    /**
     * Shared USD cash instrument, assigned once in the static initializer at the end of the class;
     * readResolve maps any deserialized instrument carrying its id onto this object.
     */
    public static final Instrument USD;

    /**
     * isNegativePriceAllowed tests whether a symbol starts with this string.
     */
    public static final String CURRENCY_SUFFIX = "$";
    public static final String FX_CURRENCY_SUFFIX = "$FX";
    /**
     * createCurrencyInstrument returns the USD singleton for this symbol instead of building a new
     * cash instrument, and non-forex roots take it as their default currency symbol.
     */
    public static final String USD_CURRENCY = "US$";
    /**
     * A cusip starting with this prefix, compared after upper-casing, marks a money-market
     * instrument in isMoneyMarketLegacy.
     */
    public static final String TDA_MMF_CUSIP_PREFIX = "9ZZZ";

    public static final int MAX_INDUSTRY = 9999;
    /**
     * parseTosAdditionalUnderlyings checks this after trimming; its error message repeats the
     * number 80, so the message must change together with the constant.
     */
    public static final int MAX_ADDITIONAL_UNDERLYINGS_LENGTH = 80;
    public static final int MAX_CUSIP_LENGTH = 30;
    /**
     * Limit enforced by isValidDescription.
     */
    public static final int MAX_DESCRIPTION_LENGTH = 240;
    public static final int MAX_REF_SYMBOL_LENGTH = 240;
    public static final int MAX_SYMBOL_LENGTH = 30;
    /**
     * Limit enforced by isValidTradingHours, which also accepts null hours.
     */
    public static final int MAX_EXCHANGE_TRADING_HOURS_LENGTH = 500;

    /**
     * Milliseconds in 24 hours. Day ids in this class become times as dayId * FULL_DAY + HALF_DAY,
     * which is noon of that day.
     */
    public static final long FULL_DAY = 86400000L;
    public static final long HALF_DAY = 43200000L;

    /**
     * Underlying symbols whose options get TimeDef.END_EXTRA_15M_TRADING from the deprecated
     * getEndOfTradingTime(). Membership is an exact string match, so a symbol with any prefix or
     * namespace added does not match.
     */
    private static final Set<String> EXTRA_15_MIN_OPTIONS = new HashSet<>(
        Arrays.asList("DJX", "DXL", "MUT",
            "VIX",
            "XEO", "OEX",
            "SPX", "XSP",
            "SPL", "SML", "MNX",
            "NDX",
            "RUT", "RUI", "RMN"
        ));

    /**
     * Underlyings for which isEthInstrument reports true, provided the instrument is an option
     * that is not on a future.
     */
    private static final Set<String> ETH_SYMBOLS = new HashSet<>(
        Arrays.asList("SPX", "SPXW", "SPXQ", "SPXPM", "VIX"));

    /**
     * isCrypto matches these against the symbol after SymbolUtil.dropNamespace, not against the
     * raw symbol.
     */
    public static final Set<String> CRYPTO_SYMBOLS = Collections.unmodifiableSet(new HashSet<>(
        Arrays.asList("BTC/USD", "BCH/USD", "ETH/USD", "LTC/USD")));

    /**
     * Subset of CRYPTO_SYMBOLS used by isCryptoBig and matched the same way.
     */
    public static final Set<String> CRYPTO_BIG_SYMBOLS =
        Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "BCH/USD", "ETH/USD", "LTC/USD")));

    /**
     * Product symbols of instruments, for which negative prices are allowed. Additionally, all $-prefixed instruments
     * are allowed.
     * */
    public static final Set<String> NEGATIVE_PRICE_SYMBOLS =
        Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "/CL",  "/QM", "/NG", "/HO", "/RB", "/BZ", "/MCL", "/QG")));

    //----------------------------------------------------------------------------------------
    // DEFAULT EXPIRATION STYLES
    //----------------------------------------------------------------------------------------

    public static final String WEEKLY = ExpirationStyle.WEEKLYS.getCode();
    /**
     * These string constants hold the codes the ExpirationStyle values report, so callers
     * comparing strings and callers comparing the enum agree.
     */
    public static final String QUARTERLY = ExpirationStyle.QUARTERLYS.getCode();
    public static final String MINI = ExpirationStyle.MINI.getCode();
    public static final String NON_STANDARD = ExpirationStyle.NON_STANDARD.getCode();
    public static final String EOM = ExpirationStyle.EOM.getCode();

    //----------------------------------------------------------------------------------------
    // DATA FEEDS CONSTANTS
    //----------------------------------------------------------------------------------------

    public static final String SYMBOL_ERASE_VALUE = "-";

    //----------------------------------------------------------------------------------------
    // DATA SOURCE SPECIFIC SYMBOL CONSTANTS
    //----------------------------------------------------------------------------------------

    public static final String TDA_SYMBOL_PREFIX = "AMER/";

    public static final String MINI_DB_LINE = "M";

    //----------------------------------------------------------------------------------------
    // INDEXERS
    //----------------------------------------------------------------------------------------

    public static final Indexer<Long, Instrument> ID_INDEXER = new IdIndexer();

    /**
     * Keys instruments by numeric instrument id; every instrument still at ID_UNDEFINED gets key
     * 0.
     */
    private static final class IdIndexer extends NumberKeyIndexer<Instrument> implements Serializable {
        private static final long serialVersionUID = 0L;

        IdIndexer() {
        }

        @Override
        public long getNumberKey(Instrument value) {
            return value.getInstrumentId();
        }

        /**
         * Replaces a deserialized indexer with the static constant, so comparing against
         * ID_INDEXER by identity still works after a serialization round trip; the indexers below
         * repeat this pattern.
         */
        private Object readResolve() {
            return Instrument.ID_INDEXER;
        }
    }

    /**
     * The nested indexer classes are private, so these constants are the only instances callers
     * can reach.
     */
    public static final Indexer<String, Instrument> SYMBOL_INDEXER = new SymbolIndexer();

    /**
     * Keys by the current symbol, which setSymbol can change after the instrument has been
     * indexed.
     */
    private static final class SymbolIndexer extends Indexer<String, Instrument> implements Serializable {
        private static final long serialVersionUID = 0L;

        SymbolIndexer() {
        }

        @Override
        public String getObjectKey(Instrument value) {
            return value.getSymbol();
        }

        private Object readResolve() {
            return Instrument.SYMBOL_INDEXER;
        }
    }

    /**
     * Each of these indexers keys by one identifier getter and resolves to its constant on
     * deserialization like the two above.
     */
    public static final Indexer<String, Instrument> CUSIP_INDEXER = new CusipIndexer();
    public static final Indexer<String, Instrument> SSID_INDEXER = new SsidIndexer();
    public static final Indexer<String, Instrument> SUQS_INDEXER = new SuqsIndexer();
    public static final Indexer<String, Instrument> SUS_INDEXER = new SusIndexer();

    /**
     * Keys by cusip; readExternal does not read a cusip for futures and options on futures.
     */
    private static final class CusipIndexer extends Indexer<String, Instrument> implements Serializable {
        private static final long serialVersionUID = 0L;

        CusipIndexer() {
        }

        @Override
        public String getObjectKey(Instrument value) {
            return value.getCusip();
        }

        private Object readResolve() {
            return Instrument.CUSIP_INDEXER;
        }
    }

    /**
     * Keys by the SSID getter.
     */
    private static final class SsidIndexer extends Indexer<String, Instrument> implements Serializable {
        private static final long serialVersionUID = 0L;

        SsidIndexer() {
        }

        @Override
        public String getObjectKey(Instrument value) {
            return value.getSSID();
        }

        private Object readResolve() {
            return Instrument.SSID_INDEXER;
        }
    }

    /**
     * Keys by the SUQS getter.
     */
    private static final class SuqsIndexer extends Indexer<String, Instrument> implements Serializable {
        private static final long serialVersionUID = 0L;

        SuqsIndexer() {
        }

        @Override
        public String getObjectKey(Instrument value) {
            return value.getSUQS();
        }

        private Object readResolve() {
            return Instrument.SUQS_INDEXER;
        }
    }

    /**
     * Keys by the SUS getter.
     */
    private static final class SusIndexer extends Indexer<String, Instrument> implements Serializable {
        private static final long serialVersionUID = 0L;

        SusIndexer() {
        }

        @Override
        public String getObjectKey(Instrument value) {
            return value.getSUS();
        }

        private Object readResolve() {
            return Instrument.SUS_INDEXER;
        }
    }

    /**
     * Subclass with no state of its own; its copy constructor goes through Instrument(Instrument),
     * so it shares the source's parent unless the source is its own parent.
     */
    public static class Historic extends Instrument {
        private static final long serialVersionUID = -7001309028851614143L;

        public Historic() {
        }

        /**
         * Copies properties and prices through the base copy constructor.
         */
        public Historic(Instrument instrument) {
            super(instrument);
        }
    }

    //----------------------------------------------------------------------------------------
    // STATIC FUNCTIONALITY ROUTINES
    //----------------------------------------------------------------------------------------

    public static TosAdditionalUnderlyings parseTosAdditionalUnderlyings(InstrumentType type,
                                                                         String additionalUnderlyings)
    {
        // A null, empty or whitespace-only string counts as no additional underlyings and skips
        // both checks below.
        additionalUnderlyings = StringUtils.trimToNull(additionalUnderlyings);
        if (additionalUnderlyings == null) {
            return null;
        }
        // The length check comes before the type check, so an over-long string on a non-option
        // reports the length problem rather than the type problem.
        if (additionalUnderlyings.length() > MAX_ADDITIONAL_UNDERLYINGS_LENGTH) {
            throw new IllegalArgumentException("Additional underlyings should not be longer than 80 chars.");
        }
        if (!isOption(type)) {
            throw new IllegalArgumentException("Non-options must have no additional underlyings.");
        }
        // Parsing is left to TosAdditionalUnderlyings only after both checks have passed.
        return TosAdditionalUnderlyings.valueOf(additionalUnderlyings);
    }

    /**
     * Returns a reason string when the description is unusable and null when it is acceptable, so
     * callers treat null as valid; an empty string passes.
     */
    public static String isValidDescription(String description) {
        if (description == null) {
            return "description is null";
        }
        if (description.length() > MAX_DESCRIPTION_LENGTH) {
            return "description is too long";
        }
        return null;
    }

    /**
     * Null is accepted, so trading hours are optional; only strings longer than
     * MAX_EXCHANGE_TRADING_HOURS_LENGTH fail.
     */
    public static boolean isValidTradingHours(String tradingHours) {
        return tradingHours == null || tradingHours.length() <= MAX_EXCHANGE_TRADING_HOURS_LENGTH;
    }

    /**
     * Rounds a millisecond time to the nearest day and returns noon of that day, keeping 0 as the
     * no-expiration value. Example: 3 days + 14h gives time 14h, above HALF_DAY, so date becomes 4
     * days and the result is 4 days + 12h; 3 days + 12h exactly stays on day 3 because the test is
     * strictly greater.
     */
    public static long getNormalizedExpiration(long expiration) {
        if (expiration == 0) {
            return 0;
        }
        // Java's % keeps the sign of the dividend, so a time before the epoch leaves a negative
        // remainder that the next step shifts into the 0..FULL_DAY range. Example: -5h gives -5h,
        // then 19h, and date becomes -1 day.
        long time = expiration % FULL_DAY;
        if (time < 0) {
            time += FULL_DAY; // expiration may be before EPOCH, we want it to be nice.
        }
        long date = expiration - time;
        if (time > HALF_DAY) {
            date += FULL_DAY; // next day
        }
        // Continuing the -5h example, 19h rounds date up from -1 day to 0, and that result is
        // mapped to 0 instead of noon of day 0.
        if (date == 0) {
            return 0; // expiration = 0 is reserved for "no expiration"
        }
        return date + HALF_DAY;
    }

    /**
     * Shorthand with decimal precision 0, so the price increment is used unscaled.
     */
    public static DoubleFormat getFormat(DoubleFormatGroup formatGroup, Instrument instrument) {
        return getFormat(formatGroup, instrument, 0);
    }

    /**
     * Picks a format from the instrument's symbol and tick size. A null instrument gets the group
     * default and the STRIKE group ignores the instrument entirely; otherwise style, fractional
     * test and increment are worked out and passed to the five-argument overload.
     */
    public static DoubleFormat getFormat(DoubleFormatGroup formatGroup, Instrument instrument, int decimalPrecision) {
        if (instrument == null) {
            return formatGroup.getFormat();
        }

        if (formatGroup == DoubleFormatGroup.STRIKE) {
            return DoubleFormatGroup.STRIKE.getFormat();
        }

        // Only the symbol shape decides the style: a futures-option symbol gets X64_SUPPORTED even
        // when its increment is decimal.
        DoubleFormatStyle style = SymbolUtil.isFuturesOptionSymbol(instrument.getSymbol()) ?
            DoubleFormatStyle.X64_SUPPORTED : DoubleFormatStyle.DEFAULT;

        boolean isFractional = instrument.hasFractionalIncrement();
        // Decimal-priced instruments in default style use the fixed DoubleFormat.NET_CHANGE for
        // this group and skip the increment lookup, so decimalPrecision has no effect for them.
        if (formatGroup == DoubleFormatGroup.NET_CHANGE &&
            style == DoubleFormatStyle.DEFAULT && !isFractional) {
            return DoubleFormat.NET_CHANGE;
        }

        // Options quoted in half sixty-fourths replace the listed increment with 0.015625 (1/64);
        // all others use their own price increment.
        double increment = instrument.isHalfSixtyFourthQuoted() ? 0.015625 :
            instrument.getPriceIncrements().getPriceIncrement();

        return getFormat(formatGroup, increment, isFractional, style, decimalPrecision);
    }

    /**
     * Only decimal increments are scaled. Example: increment 0.01 with decimalPrecision 2 becomes
     * 0.0001, while a fractional increment such as 0.03125 passes through unchanged at any
     * precision.
     */
    @NotNull
    public static DoubleFormat getFormat(@NotNull DoubleFormatGroup formatGroup, double increment, boolean isFractional, DoubleFormatStyle style, int decimalPrecision) {
        // non-fractional increments are scaled down by the decimal precision
        double correctedIncrement = isFractional ? increment: increment / Math.pow(10.0, decimalPrecision);
        return formatGroup.getFormat(correctedIncrement, style);
    }

    /**
     * Exact == comparison works here because 1/32, 1/64, 1/128 and 1/256 are powers of two and are
     * held exactly in a double; any other increment, such as 0.01, reports false.
     */
    public boolean hasFractionalIncrement() {
        double increment = getPriceIncrements().getPriceIncrement();
        return increment == 0.03125 || increment == 0.015625 || increment == 0.0078125 || increment == 0.00390625;
    }

    /**
     * True only for options whose root symbol is one of the two listed; getRootSymbol goes up two
     * parents, so for an option on a future it compares the future's product symbol.
     */
    public boolean isHalfSixtyFourthQuoted() {
        return this.isOption() && ("/ZF".equals(getRootSymbol()) || "/ZT".equals(getRootSymbol()));
    }

    /**
     * Builds a self-parented, non-option instrument with the default currency for its type; an
     * option type throws IllegalArgumentException from verifyNotOption.
     */
    public static Instrument createRootInstrument(@NotNull InstrumentType type, int instrumentId,
                                                  @NotNull String symbol, String description)
    {
        return buildRoot(type, instrumentId, symbol, description)
            .build();
    }

    public static Builder buildRoot(@NotNull InstrumentType type, int instrumentId,
                                    @NotNull String symbol, String description)
    {
        return buildRoot(type, instrumentId, symbol, description, null);
    }

    /**
     * Same as the overload above, with an OPOL value stored on the instrument.
     */
    public static Instrument createRootInstrument(@NotNull InstrumentType type, int instrumentId,
                                                  @NotNull String symbol, String description, String opol)
    {
        return buildRoot(type, instrumentId, symbol, description, opol)
            .build();
    }

    /**
     * Forex and forex-cash types default to the FX_USD currency symbol and all other types to
     * USD_CURRENCY; the public overload then does the build.
     */
    private static Builder buildRoot(@NotNull InstrumentType type, int instrumentId,
                                     @NotNull String symbol, String description, String opol)
    {
        verifyNotOption(type);
        String currencySymbol = isForexType(type) ? Currency.FX_USD.getSymbol() : USD_CURRENCY;
        return buildRoot(type, instrumentId, symbol, description, opol, currencySymbol);
    }

    private static boolean isForexType(InstrumentType type) {
        return isForex(type) || isForexCurrency(type);
    }

    /**
     * createOwnParent gets the instrument's own symbol, and because the type is neither option nor
     * future, createParent returns null and build() makes the instrument its own parent.
     */
    public static Builder buildRoot(@NotNull InstrumentType type, int instrumentId,
                                    @NotNull String symbol, String description, String opol,
                                    @NotNull String currencySymbol)
    {
        verifyNotOption(type);
        // SPC and DV are both 1, the instrument is not fake and no cusip is set.
        return nonOptionDefaultsBuilder(symbol, type, instrumentId, description, opol, null, 1, 1, false)
            .createOwnParent(symbol)
            .createOwnCurrencyInstrument(currencySymbol);
    }

    private static void verifyNotOption(InstrumentType type) {
        if (isOption(type)) {
            throw new IllegalArgumentException("Options are not root and cannot be created with createRootInstrument method.");
        }
    }

    /**
     * Builds a future flagged fake, with empty description, SPC and DV of 1, and a product parent
     * whose symbol SymbolUtil derives from the future's symbol; its currency is the USD singleton.
     */
    @NotNull
    public static Instrument createFakeFutureInstrument(int instrumentId, @NotNull String symbol) {
        String productSymbol = SymbolUtil.getFuturesRootSymbol(symbol);
        return nonOptionDefaultsBuilder(symbol, InstrumentType.FUTURE, instrumentId, "", null,
            null, 1.0, 1.0, true)
            .createOwnParent(symbol, productSymbol)
            .createOwnCurrencyUsd()
            .build();
    }

    /**
     * Short form that zeroes schedule id, last trading, expiration, first notice and first
     * delivery days and leaves MMY null.
     */
    private static Builder nonOptionDefaultsBuilder(@NotNull String symbol, @NotNull InstrumentType type,
                                                    int instrumentId, String description, String opol,
                                                    String cusip, double spc, double dv, boolean fake)
    {
        return nonOptionDefaultsBuilder(symbol, type,
            instrumentId, description, opol, cusip, spc, dv, 0, 0, 0, null, 0, 0, fake);
    }

    /**
     * Future without a schedule id and without a real expiration day; only last trading, first
     * notice and first delivery days are set.
     */
    @NotNull
    public static Instrument createFutureInstrument(int instrumentId, @NotNull String symbol,
                                                    String productSymbol, String description,
                                                    double multiplier, int lastTradingDay,
                                                    int firstNoticeDay, int firstDeliveryDay)
    {
        return buildFuture(instrumentId, symbol, productSymbol, description, multiplier, lastTradingDay, firstNoticeDay, firstDeliveryDay)
                .build();
    }

    public static Builder buildFuture(int instrumentId, @NotNull String symbol,
                                      String productSymbol, String description,
                                      double multiplier, int lastTradingDay,
                                      int firstNoticeDay, int firstDeliveryDay)
    {
        return buildFuture(instrumentId, symbol, productSymbol, description, multiplier, 0, lastTradingDay,
            0, null, firstNoticeDay, firstDeliveryDay);
    }

    @NotNull
    public static Instrument createFutureInstrument(int instrumentId, @NotNull String symbol,
                                                    String productSymbol, String description,
                                                    double multiplier, int scheduleId,
                                                    int lastTradingDay, int expiration, String mmy,
                                                    int firstNoticeDay, int firstDeliveryDay)
    {
        return buildFuture(instrumentId, symbol, productSymbol, description, multiplier, scheduleId, lastTradingDay,
            expiration, mmy, firstNoticeDay, firstDeliveryDay)
            .build();
    }

    /**
     * The multiplier is passed as both SPC and DV, so getContractSize and getMultiplier of the
     * resulting future return the same value.
     */
    private static Builder buildFuture(int instrumentId, @NotNull String symbol,
                                       String productSymbol, String description,
                                       double multiplier, int scheduleId,
                                       int lastTradingDay, int expiration, String mmy,
                                       int firstNoticeDay, int firstDeliveryDay)
    {
        return nonOptionDefaultsBuilder(symbol, InstrumentType.FUTURE, instrumentId, description, null, null,
                multiplier, multiplier, scheduleId, lastTradingDay, expiration, mmy, firstNoticeDay, firstDeliveryDay, false)
                .createOwnParent(symbol, productSymbol)
                .createOwnCurrencyUsd();
    }

    /**
     * Fills the option-only fields with neutral values: strike NaN, OptionType.UNDEFINED, no
     * expiration style, mini and european false, and no settlement type.
     */
    private static Builder nonOptionDefaultsBuilder(@NotNull String symbol, @NotNull InstrumentType type,
                                                    int instrumentId, String description, String opol,
                                                    String cusip, double spc, double dv,
                                                    int scheduleId, int lastTradingDay, int expiration, String mmy,
                                                    int firstNoticeDay, int firstDeliveryDay, boolean fake)
    {
        return defaultsBuilder(symbol, type, instrumentId, description, opol, cusip, spc, dv, Double.NaN,
            OptionType.UNDEFINED, null, null /*style*/, false /*mini*/, false /*european*/,
            scheduleId, lastTradingDay, expiration, mmy, firstNoticeDay, firstDeliveryDay, null,
            null /*settlementType for non options*/,
            null /*trading hours*/,
            fake);
    }

    /**
     * Builds an option from an explicit option symbol. The underlying becomes a generated parent
     * with ID_UNDEFINED: a future when the option symbol starts with './' or the underlying with
     * '/', otherwise an INDEX root.
     */
    public static Instrument createOptionInstrument(@NotNull String symbol, int instrumentId,
                                                    @NotNull String underlyingSymbol, double spc, double dv,
                                                    double strike, OptionType optionType, String additionalUnderlyings, String opol,
                                                    int lastTradingDay, int expiration, String mmy, ExpirationStyle style,
                                                    SettlementType settlementType, boolean mini)
    {
        return buildOption(symbol, instrumentId, underlyingSymbol, spc, dv, strike, optionType, additionalUnderlyings, opol,
            lastTradingDay, expiration, mmy, style, settlementType, mini)
            .build();
    }

    /**
     * Schedule id stays 0 and european stays false, and the USD singleton is attached as the
     * currency.
     */
    public static Builder buildOption(@NotNull String optionSymbol, int instrumentId,
                                      @NotNull String underlyingSymbol, double spc, double dv,
                                      double strike, OptionType optionType, String additionalUnderlyings, String opol,
                                      int lastTradingDay, int expiration, String mmy, ExpirationStyle expirationStyle,
                                      SettlementType settlementType, boolean mini)
    {
        return optionDefaultsBuilder(optionSymbol, instrumentId, opol, spc, dv, strike, optionType,
            additionalUnderlyings, expirationStyle, mini, false /*european*/,
            0 /*scheduleId*/, lastTradingDay, expiration, mmy, settlementType, false /*fake*/)
            .createOwnParent(underlyingSymbol)
            .createOwnCurrencyUsd();
    }

    /**
     * Options get a null description, no first notice or delivery day and no trading hours; the
     * price increment still comes from SymbolUtil.getTickSize of the option symbol through
     * defaultsBuilder.
     */
    private static Builder optionDefaultsBuilder(@NotNull String symbol, int instrumentId, String opol, double spc, double dv,
                                                 double strike, OptionType optionType, String additionalUnderlyings,
                                                 ExpirationStyle style, boolean mini, boolean european,
                                                 int scheduleId, int lastTradingDay, int expiration, String mmy,
                                                 SettlementType settlementType, boolean fake)
    {
        return defaultsBuilder(symbol, InstrumentType.OPTION, instrumentId, null, opol, null, spc, dv,
            strike, optionType, additionalUnderlyings, style, mini, european, scheduleId, lastTradingDay, expiration,
            mmy, 0, 0, null, settlementType, null /*tradinghours*/, fake);
    }

    public static Instrument createOptionInstrument(String symbol, int instrumentId,
                                                    @NotNull String underlyingSymbol, double spc, double dv,
                                                    double strike, OptionType optionType, String additionalUnderlyings, String opol,
                                                    int lastTradingDay, int expiration, String mmy)
    {
        return buildOption(symbol, instrumentId, underlyingSymbol, spc, dv, strike, optionType,
            additionalUnderlyings, opol, lastTradingDay, expiration, mmy).build();
    }

    /**
     * Expiration style and settlement type default to null and mini to false.
     */
    public static Builder buildOption(String symbol, int instrumentId, @NotNull String underlyingSymbol, double spc, double dv,
                                      double strike, OptionType optionType, String additionalUnderlyings, String opol,
                                      int lastTradingDay, int expiration, String mmy)
    {
        return buildOption(symbol, instrumentId, underlyingSymbol, spc, dv, strike, optionType, additionalUnderlyings, opol,
            lastTradingDay, expiration, mmy, null, null, false);
    }

    @Deprecated
    public static Instrument createOptionInstrument(int instrumentId, @NotNull String underlyingSymbol,
                                                    double spc, double dv, long expiration, double strike, OptionType optionType)
    {
        return buildOption(instrumentId, underlyingSymbol, spc, dv, expiration, strike, optionType)
            .build();
    }

    /**
     * Converts a millisecond expiration to a day id and takes the day before as the last trading
     * day. Example: expiration 3 days + 14h normalizes to 4 days + 12h, integer division by
     * FULL_DAY gives day 4, so the last trading day is 3; an expiration of 0 gives 0 for both.
     */
    @Deprecated
    public static Builder buildOption(int instrumentId, @NotNull String underlyingSymbol, double spc, double dv,
                                      long expiration, double strike, OptionType optionType) {
        int expirationDayId = (int) (getNormalizedExpiration(expiration) / FULL_DAY);
        int lastTradingDay = expirationDayId > 0 ? expirationDayId - 1 : 0;
        return buildOption(instrumentId, underlyingSymbol, spc, dv, strike, optionType,
            null, 0, lastTradingDay, expirationDayId, null, false, false, null);
    }

    /**
     * Generates the option symbol from underlying, expiration, type and strike instead of taking
     * it as input; OPOL and settlement type stay null.
     */
    @Deprecated
    public static Builder buildOption(int instrumentId, @NotNull String underlyingSymbol, double spc, double dv,
                                      double strike, OptionType optionType, String additionalUnderlyings,
                                      int scheduleId, int lastTradingDay, int expiration, String mmy,
                                      boolean isEuropean, boolean mini, ExpirationStyle expirationStyle)
    {
        boolean isFutureOption = isFutureOptionUnderlying(underlyingSymbol);
        // The symbol is derived here, so any change to buildOptionSymbol changes the symbols of
        // instruments built through this method.
        String optionSymbol = buildOptionSymbol(isFutureOption, underlyingSymbol, expiration, optionType, strike);
        return optionDefaultsBuilder(optionSymbol, instrumentId, null, spc, dv, strike, optionType,
            additionalUnderlyings, expirationStyle, mini, isEuropean, scheduleId, lastTradingDay,
            expiration, mmy, null, false)
            .createOwnParent(underlyingSymbol)
            .createOwnCurrencyUsd();
    }

    /**
     * Decides by prefix alone, '/' or './'; a null symbol throws NullPointerException.
     */
    public static boolean isFutureOptionUnderlying(String underlyingSymbol) {
        return underlyingSymbol.startsWith("/") || underlyingSymbol.startsWith("./");
    }

    /**
     * Builds with a symbol generated from the underlying, then replaces it with one generated from
     * optionRoot, so only the symbol differs from the deprecated builder's result. The futures
     * test here is SymbolUtil.isFuturesSymbol on the underlying, not the prefix check that
     * buildOption uses.
     */
    public static Instrument createOptionInstrumentWithCustomRoot(
        int instrumentId, @NotNull String underlyingSymbol, String optionRoot,
        double spc, double dv, double strike, OptionType optionType,
        String additionalUnderlyings, int scheduleId, int lastTradingDay, int expiration,
        String mmy, boolean isEuropean, boolean mini, ExpirationStyle expirationStyle)
    {
        boolean underlyingIsFutures = SymbolUtil.isFuturesSymbol(underlyingSymbol);
        String optionSymbol = buildOptionSymbol(underlyingIsFutures, optionRoot, expiration, optionType, strike);
        return buildOption(instrumentId, underlyingSymbol, spc, dv, strike, optionType, additionalUnderlyings,
            scheduleId, lastTradingDay, expiration, mmy, isEuropean, mini, expirationStyle)
            .withSymbol(optionSymbol)
            .build();
    }

    public static Instrument createFakeOptionInstrument(
        int instrumentId, @NotNull String underlyingSymbol, double spc, double dv,
        double strike, OptionType optionType, String additionalUnderlyings,
        int scheduleId, int lastTradingDay, int expiration, String mmy, ExpirationStyle style,
        boolean isMini)
    {
        return buildFakeOption(instrumentId, underlyingSymbol, spc, dv, strike, optionType,
            additionalUnderlyings, scheduleId, lastTradingDay, expiration, mmy, style, isMini)
            .build();
    }

    /**
     * Same symbol generation as the deprecated builder, but the result is flagged fake and
     * european is fixed to false.
     */
    public static Builder buildFakeOption(int instrumentId, @NotNull String underlyingSymbol, double spc, double dv,
                                          double strike, OptionType optionType, String additionalUnderlyings,
                                          int scheduleId, int lastTradingDay, int expiration, String mmy,
                                          ExpirationStyle expirationStyle, boolean mini)
    {
        boolean isFutureOption = isFutureOptionUnderlying(underlyingSymbol);
        String optionSymbol = buildOptionSymbol(isFutureOption, underlyingSymbol, expiration, optionType, strike);
        return optionDefaultsBuilder(optionSymbol, instrumentId, null, spc, dv, strike, optionType,
            additionalUnderlyings, expirationStyle, mini, false /*european*/, scheduleId, lastTradingDay, expiration,
            mmy, null, true)
            .createOwnParent(underlyingSymbol)
            .createOwnCurrencyUsd();
    }

    /**
     * Produces the symbol that calculateExternalFlag compares with and readExternal rebuilds when
     * the symbol is left out of the stream, so its output has to stay the same between writing and
     * reading for options to round-trip.
     */
    public static String buildOptionSymbol(boolean isFutureOption, String underlyingSymbol,
                                           int expiration, OptionType optionType, double strike)
    {
        // Only one leading '.' is removed, so './XYZ' becomes '/XYZ' before the namespace is split
        // off.
        underlyingSymbol = underlyingSymbol.startsWith(".") ? underlyingSymbol.substring(1) : underlyingSymbol;
        String namespace = SymbolUtil.getNamespace(underlyingSymbol);
        underlyingSymbol = SymbolUtil.dropNamespace(underlyingSymbol, namespace);
        // The futures-option form does not use expiration; only the underlying, the option type
        // character, the formatted strike and the namespace go into it.
        if (isFutureOption)
            return '.' + underlyingSymbol + optionType.charCode() +
                DoubleFormat.STRIKE.format(strike) + namespace;

        // Non-futures options keep the namespace on the underlying part given to OptionSymbol; any
        // option type other than CALL, UNDEFINED included, is treated as a put.
        return new OptionSymbol(underlyingSymbol + namespace, expiration,
            optionType == OptionType.CALL ? CallPut.CALL : CallPut.PUT,
            strike).getOptionSymbol();
    }

    /**
     * Takes every stored field explicitly, including status, price increments, beta and the
     * parent's product symbol, instead of the defaults the other factories use.
     */
    public static Instrument createDatabaseInstrument(@NotNull String symbol, @NotNull InstrumentType type, int instrumentId, @NotNull String underlyingSymbol,
                                                      String description, String cusip, InstrumentStatus status, double spc, double dv,
                                                      double strike, OptionType optionType, String opra, String additionalUnderlyings,
                                                      PriceIncrements priceIncrements, double beta, int industry,
                                                      @Nullable String productSymbol, Tradeability tradeability, String refSymbol, @NotNull String currencySymbol,
                                                      int scheduleId, boolean optionEligible, String opol, int lastTradingDay, int expiration,
                                                      String mmy, InstrumentSubType subType, double interestRate, int firstNoticeDay, int firstDeliveryDay,
                                                      boolean frontEndLoad, boolean isEuropean, ExpirationStyle style, boolean mini, String tags,
                                                      SettlementType settlementType, String tradingHours,
                                                      String sus, String ssid, String suqs, SecurityClassificationLevel1 secClassLvl1,
                                                      SecurityClassificationLevel2 secClassLvl2, SecurityClassificationLevel3 secClassLvl3,
                                                      IssuerClassificationLevel1 issuerClassLvl1, IssuerClassificationLevel2 issuerClassLvl2,
                                                      String iceHedge, CsgCode csgCode, String dxFeedSym, boolean sweepFundInd,
                                                      String convertibleType, int levRate)
    {
        return fullBuilder(symbol, type, instrumentId, description, opol, cusip, spc, dv, status, strike, optionType,
            additionalUnderlyings, style, mini, isEuropean, industry, tradeability, refSymbol, optionEligible, subType,
            interestRate, frontEndLoad, priceIncrements, beta, scheduleId, lastTradingDay, expiration, mmy,
            firstNoticeDay, firstDeliveryDay, tags, settlementType, tradingHours, false, sus, ssid, suqs, secClassLvl1,
            secClassLvl2, secClassLvl3, issuerClassLvl1, issuerClassLvl2, iceHedge, csgCode, dxFeedSym, sweepFundInd,
            convertibleType, levRate)
            .createOwnParent(underlyingSymbol, productSymbol)
            .createOwnCurrencyInstrument(currencySymbol)
            .build();
    }

    /**
     * The cash symbol serves as its own parent and as the currency symbol; since
     * createCurrencyInstrument returns null for a cash type whose symbol equals the currency
     * symbol, no separate currency instrument is attached.
     */
    public static Instrument createCashInstrument(int instrumentId, @NotNull String symbol, String description) {
        return nonOptionDefaultsBuilder(symbol, InstrumentType.CASH, instrumentId, description, null,
            null, 1, 1, false)
            .createOwnParent(symbol)
            .createOwnCurrencyInstrument(symbol)
            .build();
    }

    /**
     * Falls back to the base instrument when it already is the requested currency, so the result
     * is not null.
     */
    public static Instrument createCurrencyInstrument(@NotNull Instrument baseInstrument, int instrumentId,
                                                      @NotNull String currencySymbol, String description)
    {
        Instrument currencyInstrument = createCurrencyInstrument(baseInstrument.getType(), baseInstrument.getSymbol(),
            instrumentId, currencySymbol, description);
        if (currencyInstrument == null) {
            return baseInstrument;
        }
        return currencyInstrument;
    }

    /**
     * Returns null when the base already is that currency, the USD singleton for USD_CURRENCY, and
     * otherwise a new id-less FOREX_CASH instrument for forex bases or CASH for the rest. The
     * first check also ends the recursion of createOwnCurrencyInstrument on the new instrument,
     * whose currency type and matching symbol make it return null; it also runs before the USD
     * check, which matters while USD itself is being created and is still null.
     */
    @Nullable
    public static Instrument createCurrencyInstrument(@NotNull InstrumentType baseType, @NotNull String baseSymbol,
                                                      int instrumentId, @NotNull String currencySymbol, String description)
    {
        if (isCurrency(baseType) && TosMath.equals(baseSymbol, currencySymbol))
            return null;
        if (USD_CURRENCY.equals(currencySymbol)) {
            return USD;
        }
        InstrumentType type;
        if (isForexType(baseType)) {
            type = InstrumentType.FOREX_CASH;
        } else {
            type = InstrumentType.CASH;
        }
        return nonOptionDefaultsBuilder(currencySymbol, type, instrumentId, description, null,
            null, 1, 1, false)
            .createOwnParent(currencySymbol)
            .createOwnCurrencyInstrument(currencySymbol)
            .build();
    }

    /**
     * Fixes the remaining fields for generated instruments: status OPEN, undefined tradeability
     * and subtype, NaN interest rate and beta, no classification fields, and the tick size
     * SymbolUtil reports for the symbol.
     */
    private static Builder defaultsBuilder(@NotNull String symbol, @NotNull InstrumentType type,
                                           int instrumentId, String description, String opol,
                                           String cusip, double spc, double dv, double strike,
                                           OptionType optionType, String additionalUnderlyings,
                                           ExpirationStyle style, boolean mini, boolean european,
                                           int scheduleId, int lastTradingDay, int expiration,
                                           String mmy, int firstNoticeDay, int firstDeliveryDay, String tags,
                                           SettlementType settlementType, String tradingHours,
                                           boolean fake)
    {
        return fullBuilder(symbol, type, instrumentId, description, opol, cusip, spc, dv,
            InstrumentStatus.OPEN, strike, optionType, additionalUnderlyings, style, mini, european,
            0 /*industry*/, Tradeability.UNDEFINED, null /*refSymbol*/, false, InstrumentSubType.UNDEFINED,
            Double.NaN /*interestRate*/, false /*frontEndLoad*/, getDefaultPriceIncrements(symbol),
            Double.NaN /*beta*/, scheduleId, lastTradingDay, expiration,
            mmy, firstNoticeDay, firstDeliveryDay, tags, settlementType, tradingHours, fake,
            null, null, null, null,
            null, null, null, null,
            null, null, null, false, null, 0);
    }

    /**
     * Price increments are derived from the symbol's tick size, so generated instruments with the
     * same symbol get the same increment.
     */
    private static PriceIncrements getDefaultPriceIncrements(String symbol) {
        return PriceIncrements.valueOf(SymbolUtil.getTickSize(symbol));
    }

    /**
     * Every factory path ends here. Type is set first so that Builder.withBeta, which comes later
     * in the chain, can check it, and the Schedule object starts null even when scheduleId is
     * non-zero.
     */
    private static Builder fullBuilder(@NotNull String symbol, @NotNull InstrumentType type,
                                       int instrumentId, String description, String opol,
                                       String cusip, double spc, double dv, InstrumentStatus status,
                                       double strike, OptionType optionType, String additionalUnderlyings,
                                       ExpirationStyle style, boolean mini, boolean isEuropean, int industry,
                                       Tradeability tradeability, String refSymbol, boolean optionEligible,
                                       InstrumentSubType subType, double interestRate, boolean frontEndLoad,
                                       PriceIncrements priceIncrements, double beta, int scheduleId,
                                       int lastTradingDay, int expiration, String mmy, int firstNoticeDay,
                                       int firstDeliveryDay, String tags, SettlementType settlementType,
                                       String tradingHours, boolean fake,
                                       String sus, String ssid, String suqs,
                                       SecurityClassificationLevel1 secClassLvl1, SecurityClassificationLevel2 secClassLvl2,
                                       SecurityClassificationLevel3 secClassLvl3, IssuerClassificationLevel1 issuerClassLvl1,
                                       IssuerClassificationLevel2 issuerClassLvl2, String iceHedge,
                                       CsgCode csgCode, String dxFeedSym, boolean sweepFundInd,
                                       String convertibleType, int levRate) {
        Objects.requireNonNull(type, "type is null");
        Objects.requireNonNull(symbol, "symbol is null");
        return new Builder()
            .withFake(fake)
            .withType(type)
            .withSymbol(symbol)
            .withInstrumentId(instrumentId)
            .withTags(tags)
            .withDescription(description)
            .withCusip(cusip)
            .withStatus(status)
            .withSpc(spc)
            .withDv(dv)
            .withRealExpirationDay(expiration)
            .withLastTradingDay(lastTradingDay)
            .withMmy(mmy)
            .withStrike(strike)
            .withOptionType(optionType)
            .withAdditionalUnderlyings(additionalUnderlyings)
            .withExpirationStyle(style)
            .withMini(mini)
            .withOpol(opol)
            .withTradingScheduleId(scheduleId)
            .withTradingSchedule(null)
            .withPriceIncrements(priceIncrements)
            .withIndustry(industry)
            .withTradeability(tradeability)
            .withRefSymbol(refSymbol)
            .withOptionEligible(optionEligible)
            .withSubType(subType)
            .withInterestRate(interestRate)
            .withFirstNoticeDay(firstNoticeDay)
            .withFirstDeliveryDay(firstDeliveryDay)
            .withFrontEndLoad(frontEndLoad)
            .withEuropean(isEuropean)
            .withSettlementType(settlementType)
            .withExchangeTradingHours(tradingHours)
            .withBeta(beta)
            .withSUS(sus)
            .withSSID(ssid)
            .withSUQS(suqs)
            .withSecClassLvl1(secClassLvl1)
            .withSecClassLvl2(secClassLvl2)
            .withSecClassLvl3(secClassLvl3)
            .withIssuerClassLvl1(issuerClassLvl1)
            .withIssuerClassLvl2(issuerClassLvl2)
            .withIceHedge(iceHedge)
            .withCsgCode(csgCode)
            .withDxfeedSym(dxFeedSym)
            .withSweepFundInd(sweepFundInd)
            .withConvertibleType(convertibleType)
            .withLevRate(levRate);
    }

    /**
     * No type or symbol is set and the builder's parent stays null, so the result is its own
     * parent.
     */
    public static Instrument createEmpty() {
        return new Builder()
            .build();
    }

    public static Instrument createWithSymbol(String symbol) {
        return new Builder()
            .withSymbol(symbol)
            .build();
    }

    /**
     * Externalizable creates objects through this public no-arg constructor before readExternal
     * fills them; the parent field stays null until readExternal or a fill method sets it.
     */
    public Instrument() {
    }

    //----------------------------------------------------------------------------------------
    // CLASS IMPLEMENTATION
    //----------------------------------------------------------------------------------------

    private PricesAndGreeks pricesAndGreeks = new PricesAndGreeks();
    /**
     * Replaced as a whole by every setter; volatile makes each newly built snapshot visible to
     * other threads as a complete object.
     */
    private volatile InstrumentProperties instrumentProperties = new InstrumentProperties();

    /**
     * A null parent makes the instrument its own parent, the convention getUnderlyingInstrument,
     * getRootInstrument and writeExternal depend on. The given PricesAndGreeks object is kept as
     * is, not copied.
     */
    public Instrument(Instrument parent, InstrumentProperties instrumentProperties, PricesAndGreeks pricesAndGreeks) {
        parent = parent == null ? this : parent;
        buildFromDeserialized(parent, instrumentProperties, pricesAndGreeks);
    }

    /**
     * Copies the properties into a new snapshot and the price values into this instance's own
     * PricesAndGreeks. The parent is set first because the builder reads the field: a
     * self-parented source gives a self-parented copy, otherwise source and copy share one parent
     * object.
     */
    public Instrument(Instrument ins) {
        setParentInternal(ins);
        this.instrumentProperties = new InstrumentProperties.Builder(ins.instrumentProperties)
            .withParent(parent)
            .build();
        pricesAndGreeks.copyValues(ins.pricesAndGreeks);
    }

    private void setParentInternal(Instrument source) {
        // A self-parented source must not pass its own object on as parent, or the copy would
        // point at the source; the copy gets itself instead.
        this.parent = source.isSelfParent() ? this : source.parent;
    }

    /**
     * Identity test, which is how self-parenting is represented throughout the class.
     */
    private boolean isSelfParent() {
        return parent == this;
    }

    /**
     * Returns the current snapshot; setters in this class assign a new snapshot instead of
     * changing this one, so a held reference does not see later setter calls.
     */
    public InstrumentProperties getInstumentProperties() {
        return instrumentProperties;
    }

    public PricesAndGreeks getPriceAndGreeks() {
        return pricesAndGreeks;
    }

    /**
     * Each check compares a symbol-shape test with the matching type test using !=, so a mismatch
     * in either direction fails: an option without an option-style symbol and a non-option with
     * one both throw. Checks run in order and only the first failure is reported.
     */
    public void verify() throws InstrumentNotSupportedException {
        String symbol = getSymbol();
        String reason = SymbolUtil.isValidSymbol(symbol);
        if (reason != null)
            throw new InstrumentNotSupportedException("Invalid symbol: " + reason);

        if (SymbolUtil.isOptionSymbol(symbol) != isOption())
            throw new InstrumentNotSupportedException("Option symbols shall start with '.'");

        boolean futorprod = isFuture() || isProduct();
        if (SymbolUtil.isFuturesSymbol(symbol) != futorprod)
            throw new InstrumentNotSupportedException("Futures and futures products symbols shall start with '/'");

        if (SymbolUtil.isForexSymbol(getSymbol()) != isForex())
            throw new InstrumentNotSupportedException("Symbols like '<cur>/<cur>' are reserved for forex");

        if (SymbolUtil.isEquityOptionSymbol(getSymbol()) != isNonFutureOption()) {
            throw new InstrumentNotSupportedException("Incorrect equity option symbol");
        }

        if (SymbolUtil.isFuturesOptionSymbol(getSymbol()) != isFutureOption()) {
            throw new InstrumentNotSupportedException("Incorrect futures option symbol");
        }

    }

    /**
     * Field-by-field copy: the clone shares the parent, the current properties snapshot and the
     * same PricesAndGreeks object. A property setter on either side replaces only that side's
     * snapshot, but price and greek setters change the object both hold.
     */
    @Override
    public Instrument clone() {
        try {
            return (Instrument) super.clone();
        } catch (CloneNotSupportedException e) {
            // Instrument implements Cloneable, so super.clone() does not throw here; the checked
            // exception is turned into InternalError.
            throw new InternalError(e);
        }
    }

    /**
     * Goes through the copy constructor, so prices are copied rather than shared, then resets the
     * id to ID_UNDEFINED, which allows setInstrumentId to assign a new one.
     */
    public Instrument cloneWithoutId() {
        Instrument clone = new Instrument(this);
        clone.instrumentProperties = new InstrumentProperties
            .Builder(clone.instrumentProperties)
            .withInstrumentId(ID_UNDEFINED)
            .build();
        return clone;
    }

    /**
     * For options this is the underlying's symbol, for futures the product's, and for
     * self-parented instruments their own symbol.
     */
    public String getSymbolForParameters() {
        return getParentInstrument().getSymbol();
    }

    @Override
    public InstrumentType getType() {
        return instrumentProperties.getType();
    }

    /**
     * Changes only the stored type; the parent and currency instruments created for the old type
     * stay as they are.
     */
    public void setType(InstrumentType type) {
        instrumentProperties = copyingBuilder()
            .withType(type)
            .build();
    }

    public boolean isFake() {
        return instrumentProperties.isFake();
    }

    @Override
    public int getInstrumentId() {
        return instrumentProperties.getInstrumentId();
    }

    /**
     * Two instruments both at ID_UNDEFINED count as having the same id here.
     */
    public boolean hasSameInstrumentIdWith(Instrument other) {
        return other != null && instrumentProperties.getInstrumentId() == other.getInstrumentId();
    }

    /**
     * Only works once: the current id must still be ID_UNDEFINED, and the new id must not be
     * ID_UNDEFINED.
     */
    public void setInstrumentId(int instrumentId) {
        if (instrumentProperties.getInstrumentId() != ID_UNDEFINED)
            throw new IllegalStateException("instrument id is already defined");
        if (instrumentId == ID_UNDEFINED)
            throw new IllegalArgumentException("instrument id shall be defined");
        instrumentProperties = copyingBuilder()
            .withInstrumentId(instrumentId)
            .build();
    }

    /**
     * Replaces the symbol without calling verify, so the symbol-shape rules are not rechecked
     * here.
     */
    public void setSymbol(String symbol) {
        instrumentProperties = copyingBuilder()
            .withSymbol(symbol)
            .build();
    }

    /**
     * Not null for instruments made by Builder or readExternal, since both turn a missing parent
     * into this.
     */
    @Override
    public Instrument getParentInstrument() {
        return parent;
    }

    /**
     * A future's parent must be a product, an option's symbol starts with './' exactly when its
     * parent is a future, and any other type may only be its own parent. The field and the
     * snapshot's parent are both updated so they hold the same object.
     */
    public void setParentInstrument(@NotNull Instrument parent) {
        if (isFuture() && !parent.isProduct())
            throw new IllegalArgumentException("Futures must have their futures product as parent instrument.");
        if (isOption() && instrumentProperties.getSymbol().startsWith("./") != parent.isFuture())
            throw new IllegalArgumentException("Symbol for options on futures must start with './'.");
        if (!isFuture() && !isOption() && parent != this)
            throw new IllegalArgumentException("Parent for everything but future or option must be ");
        this.parent = parent;
        instrumentProperties = copyingBuilder()
            .withParent(parent)
            .build();
    }

    public Instrument getCurrencyInstrument() {
        return instrumentProperties.getCurrencyInstrument();
    }

    public String getCurrencySymbol() {
        return instrumentProperties.getCurrencySymbol();
    }

    @Override
    public Currency getCurrency() {
        return instrumentProperties.getCurrency();
    }

    /**
     * Unknown symbols map to Currency.UNKNOWN instead of null.
     */
    private static Currency findCurrencyBySymbol(String symbol) {
        return Currency.findBySymbol(symbol, Currency.UNKNOWN);
    }

    /**
     * Null is rejected first. A CASH instrument may only name itself; forex and forex-cash
     * instruments need a FOREX_CASH currency and all others a CASH one. The Currency value is
     * looked up from the currency instrument's symbol in the same snapshot update.
     */
    public void setCurrencyInstrument(Instrument currency) {
        if (currency == null)
            throw new NullPointerException("currency");
        InstrumentType type = getType();
        boolean forex = isForex() || isForexCurrency();
        if (type == InstrumentType.CASH && currency != this)
            throw new IllegalArgumentException("cannot change currency for currency instrument");
        if (forex && currency.getType() != InstrumentType.FOREX_CASH)
            throw new IllegalArgumentException("forex instrument must have FOREX_CASH instrument as currency");
        if (!forex && currency.getType() != InstrumentType.CASH)
            throw new IllegalArgumentException("non-forex instrument must have CASH instrument as currency");
        instrumentProperties = copyingBuilder()
            .withCurrencyInstrument(currency)
            .withCurrency(findCurrencyBySymbol(currency.getSymbol()))
            .build();
    }

    @Override
    public int getTradingScheduleId() {
        return instrumentProperties.getTradingScheduleId();
    }

    /**
     * Sets the id alone and keeps whatever Schedule object is stored; setTradingSchedule sets both
     * together.
     */
    public void setTradingScheduleId(int tradingScheduleId) {
        instrumentProperties = copyingBuilder()
            .withTradingScheduleId(tradingScheduleId)
            .build();
    }

    public Schedule getTradingSchedule() {
        return instrumentProperties.getTradingSchedule();
    }

    /**
     * Keeps id and object together: the id comes from the schedule, or 0 when the schedule is
     * null.
     */
    public void setTradingSchedule(Schedule tradingSchedule) {
        instrumentProperties = copyingBuilder()
            .withTradingSchedule(tradingSchedule)
            .withTradingScheduleId(tradingSchedule == null ? 0 : tradingSchedule.getScheduleId())
            .build();
    }

    public String getExchangeTradingHours() {
        return instrumentProperties.getExchangeTradingHours();
    }

    public void setExchangeTradingHours(String tradingHours) {
        instrumentProperties = copyingBuilder()
            .withExchangeTradingHours(tradingHours)
            .build();
    }

    /**
     * Reads through getUnderlyingInstrument, so a non-option returns its own symbol.
     */
    public String getUnderlyingSymbol() {
        return getUnderlyingInstrument().getSymbol();
    }

    /**
     * For a non-option this is its own DV.
     */
    public double getUnderlyingMultiplier() {
        return getUnderlyingInstrument().getMultiplier();
    }

    public int getUnderlyingId() {
        return getUnderlyingInstrument().getInstrumentId();
    }

    /**
     * Options answer with their parent; every other type, futures included, answers with itself.
     */
    @Override
    public Instrument getUnderlyingInstrument() {
        return isOption() ? parent : this;
    }

    @Override
    public String getRootSymbol() {
        return getRootInstrument().getSymbol();
    }

    /**
     * Two steps up the parent chain. With parents built by the factories here: option on a future
     * → future → product; option on a self-parented underlying → underlying → underlying; future →
     * product → product; a self-parented instrument → itself.
     */
    public Instrument getRootInstrument(){
        return getParentInstrument().getParentInstrument();
    }


    /**
     * Null unless the root is a PRODUCT, so with factory-built chains it is set for futures,
     * options on futures and products.
     */
    public String getProductSymbol() {
        Instrument root = getRootInstrument();
        return root.isProduct() ? root.getSymbol() : null;
    }

    public String getSymbol() {
        return instrumentProperties.getSymbol();
    }

    @Override
    public String getDescription() {
        return instrumentProperties.getDescription();
    }

    public void setDescription(String description) {
        instrumentProperties = copyingBuilder()
            .withDescription(description)
            .build();
    }

    @Override
    public String getCusip() {
        return instrumentProperties.getCusip();
    }

    public String getSUS() {
        return instrumentProperties.getSus();
    }

    public String getSSID() {
        return instrumentProperties.getSsid();
    }

    public String getSUQS() {
        return instrumentProperties.getSuqs();
    }

    public SecurityClassificationLevel1 getSecClassLvl1() {
        return instrumentProperties.getSecClassLvl1();
    }

    public SecurityClassificationLevel2 getSecClassLvl2() {
        return instrumentProperties.getSecClassLvl2();
    }

    public SecurityClassificationLevel3 getSecClassLvl3() {
        return instrumentProperties.getSecClassLvl3();
    }

    public IssuerClassificationLevel1 getIssuerClassLvl1() {
        return instrumentProperties.getIssuerClassLvl1();
    }

    public IssuerClassificationLevel2 getIssuerClassLvl2() {
        return instrumentProperties.getIssuerClassLvl2();
    }

    public String getIceHedge() {
        return instrumentProperties.getIceHedge();
    }

    public CsgCode getCsgCode() {
        return instrumentProperties.getCsgCode();
    }

    public String getDxFeedSym() {
        return instrumentProperties.getDxFeedSym();
    }

    public boolean isSweepFundInd() {
        return instrumentProperties.isSweepFundInd();
    }

    public String getConvertibleType() {
        return instrumentProperties.getConvertibleType();
    }

    public int getlevRate() {
        return instrumentProperties.getLevRate();
    }

    /**
     * This setter and the others below copy the snapshot with one field changed and publish it
     * through the volatile field.
     */
    public void setSecClassLvl1(SecurityClassificationLevel1 secClassLvl1) {
        instrumentProperties = copyingBuilder()
            .withSecClassLvl1(secClassLvl1)
            .build();
    }

    public void setSecClassLvl2(SecurityClassificationLevel2 secClassLvl2) {
        instrumentProperties = copyingBuilder()
            .withSecClassLvl2(secClassLvl2)
            .build();
    }

    public void setSecClassLvl3(SecurityClassificationLevel3 secClassLvl3) {
        instrumentProperties = copyingBuilder()
            .withSecClassLvl3(secClassLvl3)
            .build();
    }

    public void setIssuerClassLvl1(IssuerClassificationLevel1 issuerClassLvl1) {
        instrumentProperties = copyingBuilder()
            .withIssuerClassLvl1(issuerClassLvl1)
            .build();
    }

    public void setIssuerClassLvl2(IssuerClassificationLevel2 issuerClassLvl2) {
        instrumentProperties = copyingBuilder()
            .withIssuerClassLvl2(issuerClassLvl2)
            .build();
    }

    public void setIceHedge(String iceHedge) {
        instrumentProperties = copyingBuilder()
            .withIceHedge(iceHedge)
            .build();
    }

    public void setCsgCode(CsgCode csgCode) {
        instrumentProperties = copyingBuilder()
            .withCsgCode(csgCode)
            .build();
    }

    public void setDxFeedSym(String dxFeedSym) {
        instrumentProperties = copyingBuilder()
            .withDxFeedSym(dxFeedSym)
            .build();
    }

    public void setSweepFundInd(boolean sweepFundInd) {
        instrumentProperties = copyingBuilder()
            .withSweepFundInd(sweepFundInd)
            .build();
    }

    public void setConvertibleType(String convertibleType) {
        instrumentProperties = copyingBuilder()
            .withConvertibleType(convertibleType)
            .build();
    }

    public void setLevRate(int levRate) {
        instrumentProperties = copyingBuilder()
            .withLevRate(levRate)
            .build();
    }

    public void setCusip(String cusip) {
        instrumentProperties = copyingBuilder()
            .withCusip(cusip)
            .build();
    }

    @Override
    public String getOPOL() {
        return instrumentProperties.getOpol();
    }

    /**
     * Treats the OPOL value as a MIC and falls back to Exchange.BEST when no exchange matches, so
     * the result is not null.
     */
    public @NotNull Exchange getListedExchange() {
        Exchange exchange = Exchange.findByMic(getOPOL());
        return exchange != null ? exchange : Exchange.BEST;
    }

    public void setOPOL(String opol) {
        instrumentProperties = copyingBuilder()
            .withOpol(opol)
            .build();
    }

    @Override
    public SettlementType getSettlementType() {
        return instrumentProperties.getSettlementType();
    }

    public void setSettlementType(SettlementType settlementType) {
        instrumentProperties = copyingBuilder()
            .withSettlementType(settlementType)
            .build();
    }

    public String getGUIDescription() {
        return InstrumentFormatters.DEFAULT.appendVerboseInstrumentDescription(new StringBuilder(), this).toString();
    }

    /**
     * Same output as getGUIDescription except that it uses the LOCALIZED_HIDE_NS formatter instead
     * of DEFAULT.
     */
    public String getLocalizedGUIDescription() {
        return InstrumentFormatters.LOCALIZED_HIDE_NS.appendVerboseInstrumentDescription(new StringBuilder(), this).toString();
    }

    @Override
    public InstrumentStatus getStatus() {
        return instrumentProperties.getStatus();
    }

    public void setStatus(InstrumentStatus status) {
        instrumentProperties = copyingBuilder()
            .withStatus(status)
            .build();
    }

    @Override
    public boolean isOptionEligible() {
        return instrumentProperties.isOptionEligible();
    }

    public void setOptionEligible(boolean value) {
        instrumentProperties = copyingBuilder()
            .withOptionEligible(value)
            .build();
    }

    public boolean isFrontEndLoad() {
        return instrumentProperties.isFrontEndLoad();
    }

    public void setFrontEndLoad(boolean frontEndLoad) {
        instrumentProperties = copyingBuilder()
            .withFrontEndLoad(frontEndLoad)
            .build();
    }

    public boolean isTradedStatus() {
        return getStatus().isTraded();
    }

    @Override
    public double getSPC() {
        return instrumentProperties.getSpc();
    }

    /**
     * SPC and DV feed the plain-strike shortcut in getCoercedStrike and getUnderlyingFactor and
     * the SPC/DV code chosen during externalization, so changing either can change all three.
     */
    public void setSPC(double spc) {
        instrumentProperties = copyingBuilder()
            .withSpc(spc)
            .build();
    }

    public void setSUS(String sus) {
        instrumentProperties = copyingBuilder()
            .withSUS(sus)
            .build();
    }

    public void setSUQS(String suqs) {
        instrumentProperties = copyingBuilder()
            .withSUQS(suqs)
            .build();
    }

    public void setSSID(String ssid) {
        instrumentProperties = copyingBuilder()
            .withSSID(ssid)
            .build();
    }

    @Override
    public double getDV() {
        return instrumentProperties.getDv();
    }

    public void setDV(double dv) {
        instrumentProperties = copyingBuilder()
            .withDv(dv)
            .build();
    }

    public double getInterestRate() {
        return instrumentProperties.getInterestRate();
    }

    public void setInterestRate(double interestRate) {
        instrumentProperties = copyingBuilder()
            .withInterestRate(interestRate)
            .build();
    }

    @Override
    public int getRealExpirationDayId() {
        return instrumentProperties.getRealExpirationDayId();
    }

    @Override
    public long getRealExpiration() {
        return instrumentProperties.getRealExpiration();
    }

    /**
     * The real expiration also feeds the rebuilt option symbol and MMY checked when externalizing,
     * so an option whose stored symbol no longer matches the rebuilt one gets its symbol written
     * in full.
     */
    public void setRealExpirationDayId(int realExpiration) {
        instrumentProperties = copyingBuilder()
            .withRealExpiration(realExpiration)
            .build();
    }

    @Override
    public int getLastTradingDayId() {
        return instrumentProperties.getLastTradingDay();
    }

    /**
     * Noon of the last trading day, computed in long because FULL_DAY is long. Example: day 2
     * gives 172800000 + 43200000 = 216000000 ms; day 0 gives HALF_DAY rather than 0.
     */
    public long getLastTradingTime() {
        return getLastTradingDayId() * FULL_DAY + HALF_DAY;
    }

    public void setLastTradingDayId(int lastTradingDay) {
        instrumentProperties = copyingBuilder()
            .withLastTradingDay(lastTradingDay)
            .build();
    }

    protected void checkExpiration(int expirationDayId) {
        instrumentProperties.checkExpiration(expirationDayId);
    }

    @Deprecated
    public int getExpirationDayId() {
        return instrumentProperties.getExpirationDayId();
    }

    @Override
    @Deprecated
    public long getExpiration() {
        return instrumentProperties.getExpiration();
    }

    @Deprecated
    public int daysToExpiration(long currentTime) {
        return PricingParameters.daysToExpiration(getExpiration(), currentTime);
    }

    /**
     * Hands DaysToExpirationUtil the expiration day plus two switches: whether settlement is PM
     * and whether this is an option on a future.
     */
    public long getExpirationForMath() {
        return DaysToExpirationUtil.calculateExpirationForMath(getExpirationDayId(),
            getSettlementType() == SettlementType.PM,
            isFutureOption());
    }

    /**
     * Measured from the math expiration above, not from the deprecated millisecond expiration.
     */
    public double getDaysToExpirationMillis(long currentTime) {
        return DaysToExpirationUtil.calculateDaysToExpirationMillisByTime(getExpirationForMath(), currentTime);
    }

    public int getFirstNoticeDayId() {
        return instrumentProperties.getFirstNoticeDay();
    }

    public void setFirstNoticeDayId(int firstNoticeDayId) {
        instrumentProperties = copyingBuilder()
            .withFirstNoticeDayId(firstNoticeDayId)
            .build();
    }

    /**
     * Unlike getLastTradingTime, day 0 means not set and maps to 0 instead of noon of day 0.
     */
    public long getFirstNoticeTime() {
        return getFirstNoticeDayId() == 0 ? 0 : getFirstNoticeDayId() * FULL_DAY + HALF_DAY;
    }

    public int getFirstDeliveryDay() {
        return instrumentProperties.getFirstDeliveryDay();
    }

    public void setFirstDeliveryDay(int firstDeliveryDay) {
        instrumentProperties = copyingBuilder()
            .withFirstDeliveryDay(firstDeliveryDay)
            .build();
    }

    @Override
    public String getMMY() {
        return instrumentProperties.getMmy();
    }

    public void setMMY(String mmy) {
        instrumentProperties = copyingBuilder()
            .withMmy(mmy)
            .build();
    }

    public double getStrike() {
        return instrumentProperties.getStrike();
    }

    /**
     * The strike is also an input to the option symbol rebuilt during externalization.
     */
    public void setStrike(double strike) {
        instrumentProperties = copyingBuilder()
            .withStrike(strike)
            .build();
    }

    public FrequencyType getFredFrequency() {
        return instrumentProperties.getFredFrequency();
    }

    public Set<Integer> getFredCategories() {
        return instrumentProperties.getFredCategories();
    }

    public String getFredUnits() {
        return instrumentProperties.getFredUnits();
    }

    public String getFredUnitsShort() {
        return instrumentProperties.getFredUnitsShort();
    }

    public SeasonalAdjustmentType getSeasonalAdjustmentType() {
        return instrumentProperties.getSeasonalAdjustmentType();
    }

    public int getFredPopularity() {
        return instrumentProperties.getFredPopularity();
    }

    public long getObservationStartDate() {
        return instrumentProperties.getObservationStartDate();
    }

    public long getObservationEndDate() {
        return instrumentProperties.getObservationEndDate();
    }

    public String getRawTags() {
        return instrumentProperties.getRawTags();
    }

    //----------------------------------------------------------------------------------------

    public void setFredFrequency(FrequencyType fredFrequency) {
        // These tag-based setters write through the copying builder's tag adders instead of a
        // plain field, then publish the new snapshot.
        instrumentProperties = copyingBuilder()
            .addFredFrequencyTag(fredFrequency)
            .build();
    }

    public void setFredUnits(String units) {
        instrumentProperties = copyingBuilder()
            .addFredUnitsTag(units)
            .build();
    }

    public void setFredUnitsShort(String unitsShort) {
        instrumentProperties = copyingBuilder()
            .addFredUnitsShortTag(unitsShort)
            .build();
    }

    public void setFredCategories(Set<Integer> fredCategories) {
        instrumentProperties = copyingBuilder()
            .addFredCategoriesTag(fredCategories)
            .build();
    }

    public void setSeasonalAdjustmentType(SeasonalAdjustmentType seasonalAdjustmentType) {
        instrumentProperties = copyingBuilder()
            .addSeasonalAdjustmentTypeTag(seasonalAdjustmentType)
            .build();
    }

    public void setFredPopularity(int popularity) {
        instrumentProperties = copyingBuilder()
            .addFredPopularityTag(popularity)
            .build();
    }

    public void setObservationStartDate(long date) {
        instrumentProperties = copyingBuilder()
            .addObservationStartDateTag(date)
            .build();
    }

    public void setObservationEndDate(long date) {
        instrumentProperties = copyingBuilder()
            .addObservationEndDateTag(date)
            .build();
    }

    //----------------------------------------------------------------------------------------

    public boolean isSameTags(Instrument other) {
        // Compares only the tags; all other fields are ignored.
        return instrumentProperties.hasSameTags(other.instrumentProperties);
    }

    protected void checkStrike(double strike) {
        instrumentProperties.checkStrike(strike);
    }

    @Override
    public OptionType getOptionType() {
        return instrumentProperties.getOptionType();
    }

    public void setOptionType(OptionType optionType) {
        instrumentProperties = copyingBuilder()
            .withOptionType(optionType)
            .build();
    }

    protected void checkOptionType(OptionType optionType) {
        instrumentProperties.checkOptionType(optionType);
    }

    /**
     * Clamps the raw out-of-the-money distance at zero. Example: a call with coerced strike 100
     * and underlying price 95 has raw 5, so OTM is 5; with the underlying at 105 raw is -5 and OTM
     * is 0. NaN, including the non-option case, passes through.
     */
    public double getOptionOTM(CoercedStrikeCalculator coercedStrikeCalculator) {
        Double internal = getOTMRawValue(coercedStrikeCalculator);
        if (!internal.isNaN()) {
            return internal > 0 ? internal : 0;
        }
        return Double.NaN;
    }

    /**
     * Negates the raw value and clamps the same way, so for the call with the underlying at 105
     * ITM is 5 and OTM is 0; at most one of the two is positive.
     */
    public double getOptionITM(CoercedStrikeCalculator coercedStrikeCalculator) {
        Double internal = -1 * getOTMRawValue(coercedStrikeCalculator);
        if (!internal.isNaN()) {
            return internal > 0 ? internal : 0;
        }
        return Double.NaN;
    }

    /**
     * Calls measure strike minus underlying price and puts the reverse, both against the parent's
     * price; any other option type, and every non-option, gives NaN.
     */
    public Double getOTMRawValue(CoercedStrikeCalculator coercedStrikeCalculator) {
        if (getOptionType() == OptionType.CALL)
            return getCoercedStrike(coercedStrikeCalculator) - getParentInstrument().getPrice();

        if (getOptionType() == OptionType.PUT)
            return getParentInstrument().getPrice() - getCoercedStrike(coercedStrikeCalculator);

        return Double.NaN;
    }

    public boolean isOSIOption() {
        return instrumentProperties.isOSIOption();
    }

    public String getAdditionalUnderlyings() {
        return instrumentProperties.getAdditionalUnderlyings();
    }

    public String getDxCompatibleAdditionalUnderlyings() {
        return instrumentProperties.getTosAdditionalUnderlyings() == null ? null : instrumentProperties.getTosAdditionalUnderlyings().getDxCompatibleText();
    }

    public TosAdditionalUnderlyings getTosAdditionalUnderlyings() {
        return instrumentProperties.getTosAdditionalUnderlyings();
    }

    /**
     * Parsed additional underlyings turn off the plain-strike shortcut in getCoercedStrike and set
     * mask bit 4 when writing.
     */
    public void setTosAdditionalUnderlyings(TosAdditionalUnderlyings tosAdditionalUnderlyings) {
        instrumentProperties = copyingBuilder()
            .withTosAdditionalUnderlyings(tosAdditionalUnderlyings)
            .build();
    }

    public String getAdditionalInfo() {
        return OptionSeriesMonthData.getAdditionalInfo(instrumentProperties.getExpirationStyle(), instrumentProperties.isMini(),
            getAdditionalUnderlyings(), getUnderlyingSymbol(), instrumentProperties.getLastTradingDay());
    }

    @Override
    public ExpirationStyle getExpirationStyle() {
        return instrumentProperties.getExpirationStyle();
    }

    public void setAdditionalUnderlyings(String additionalUnderlyings) {
        instrumentProperties = copyingBuilder()
            .withAdditionalUnderlyings(additionalUnderlyings)
            .build();
    }

    public PriceIncrements getPriceIncrements() {
        return instrumentProperties.getPriceIncrements();
    }

    /**
     * The increment decides hasFractionalIncrement and, through it, the format getFormat picks.
     */
    public void setPriceIncrements(PriceIncrements priceIncrements) {
        instrumentProperties = copyingBuilder()
            .withPriceIncrements(priceIncrements)
            .build();
    }

    /**
     * @deprecated Use {@link #getPriceIncrements()} and {@link PriceIncrements#getPriceIncrement()}
     */
    @Deprecated
    public double getTickSize() {
        return getPriceIncrements().getPriceIncrement();
    }

    @Override
    @Nullable public String getRefSymbol() {
        return instrumentProperties.getRefSymbol();
    }

    public void setRefSymbol(String refSymbol) {
        instrumentProperties = copyingBuilder()
            .withRefSymbol(refSymbol)
            .build();
    }

    public boolean isTdaSourceUnresolved() {
        return instrumentProperties.isTdaSourceUnresolved();
    }

    public void setTdaSourceUnresolved(boolean isUnresolved) {
        instrumentProperties = copyingBuilder()
            .withTdaSourceUnresolved(isUnresolved)
            .build();
    }

    @Override
    public boolean isStandardOption() {
        return isOption() && instrumentProperties.isStandardOption();
    }

    /**
     * A mini option whose SPC and DV are both exactly 10.
     */
    public boolean isStandardMiniOption() {
        return isMiniOption() && getSPC() == 10 && getDV() == 10;
    }

    /**
     * @return <tt>true</tt> if this instrument is an option flagged as mini
     */
    @Override
    public boolean isMiniOption() {
        return isOption() && instrumentProperties.isMini();
    }

    @Override
    public boolean isMini() {
        return instrumentProperties.isMini();
    }

    /**
     * Mini is externalized as the bare mask bit 0x10000 with no payload.
     */
    public void setMini(boolean mini) {
        instrumentProperties = copyingBuilder()
            .withMini(mini)
            .build();
    }

    public void setExpirationStyle(ExpirationStyle expirationStyle) {
        instrumentProperties = copyingBuilder()
            .withExpirationStyle(expirationStyle)
            .build();
    }

    /**
     * Only options can be weekly; a non-option carrying the WEEKLYS style still reports false.
     */
    public boolean isWeekly() {
        return isOption() && getExpirationStyle() == ExpirationStyle.WEEKLYS;
    }

    public boolean isQuarterly() {
        return isOption() && getExpirationStyle() == ExpirationStyle.QUARTERLYS;
    }

    @Override
    public boolean isEuropeanOption() {
        return instrumentProperties.isEuropeanOption();
    }

    public void setEuropean(boolean isEuropean) {
        instrumentProperties = copyingBuilder()
            .withEuropean(isEuropean)
            .build();
    }

    /**
     * @return initial margin reported on this instrument
     */
    public double getInitialMargin() {
        return instrumentProperties.getInitialMargin();
    }

    /**
     * When either margin is set, externalization writes both, in the properties' decimal form.
     */
    public void setInitialMargin(double initialMargin) {
        instrumentProperties = copyingBuilder()
            .withInitialMargin(initialMargin)
            .build();
    }

    /**
     * @return maintenance margin reported on this instrument
     */
    public double getMaintenanceMargin() {
        return instrumentProperties.getMaintenanceMargin();
    }

    public void setMaintenanceMargin(double maintenanceMargin) {
        instrumentProperties = copyingBuilder()
            .withMaintenanceMargin(maintenanceMargin)
            .build();
    }

    /**
     * Beta lives with the prices in PricesAndGreeks, not in the properties snapshot, so instances
     * made by clone() share it.
     */
    public double getBeta() {
        return pricesAndGreeks.getBeta();
    }

    /**
     * NaN means the instrument has no beta of its own, and the caller's quote beta is used
     * instead.
     */
    public double getBeta(double quoteBeta) {
        double beta = getBeta();
        return !Double.isNaN(beta) ? beta : quoteBeta;
    }

    /**
     * Options may only hold NaN beta; any other value throws before anything is stored.
     */
    public void setBeta(double beta) {
        validateBeta(beta, getType());
        pricesAndGreeks.setBeta(beta);
    }

    private static void validateBeta(double beta, InstrumentType type) {
        if (isOption(type) && !Double.isNaN(beta))
            throw new IllegalArgumentException("Options must have no beta.");
    }

    public int getIndustry() {
        return instrumentProperties.getIndustry();
    }

    public void setIndustry(int industry) {
        instrumentProperties = copyingBuilder()
            .withIndustry(industry)
            .build();
    }

    public InstrumentSubType getSubType() {
        return instrumentProperties.getSubType();
    }

    public void setSubType(InstrumentSubType subType) {
        instrumentProperties = copyingBuilder()
            .withSubType(subType)
            .build();
    }

    public Tradeability getTradeability() {
        return instrumentProperties.getTradeability();
    }

    public void setTradeability(Tradeability tradeability) {
        instrumentProperties = copyingBuilder()
            .withTradeability(tradeability)
            .build();
    }

    public double getYesterdayPrice() {
        return pricesAndGreeks.getYesterdayPrice();
    }

    public int getFuturesYesterdayDayId() {
        return pricesAndGreeks.getFuturesYesterdayDayId();
    }

    /**
     * Stores the price together with the day it belongs to; that day is externalized only for
     * futures and options on futures.
     */
    public void setYesterdayPrice(PriceItem price) {
        setYesterdayPrice(price.getPrice());
        setFuturesYesterdayDayId(price.getDayId());
    }

    public void setYesterdayPrice(double yesterdayPrice) {
        pricesAndGreeks.setYesterdayPrice(yesterdayPrice);
    }

    public void setFuturesYesterdayDayId(int yesterdayDayId) {
        pricesAndGreeks.setFuturesYesterdayDayId(yesterdayDayId);
    }

    public double getPrice() {
        return pricesAndGreeks.getPrice();
    }

    public void setPrice(double price) {
        pricesAndGreeks.setPrice(price);
    }

    public double getBidPrice() {
        return pricesAndGreeks.getBidPrice();
    }

    public void setBidPrice(double bidPrice) {
        pricesAndGreeks.setBidPrice(bidPrice);
    }

    public double getAskPrice() {
        return pricesAndGreeks.getAskPrice();
    }

    public void setAskPrice(double askPrice) {
        pricesAndGreeks.setAskPrice(askPrice);
    }

    /**
     * NaN leaves the matching side unchanged, so a one-sided update passes NaN for the other side.
     */
    public void updateBidAskPrices(double bidPrice, double askPrice) {
        if (!Double.isNaN(bidPrice))
            setBidPrice(bidPrice);
        if (!Double.isNaN(askPrice))
            setAskPrice(askPrice);
    }

    public GreekSet getGreeks() {
        return pricesAndGreeks.getGreeks();
    }

    public void setGreeks(GreekSet greeks) {
        pricesAndGreeks.setGreeks(greeks);
    }

    /**
     * Uses the exchange resolved from OPOL, so an equity whose OPOL matches no exchange falls back
     * to BEST and is not OTC.
     */
    public boolean isOTCStock() {
        Exchange exchange = getListedExchange();
        return isEquity() && (exchange == Exchange.OTCBB || exchange == Exchange.OTC_OTHER);
    }

    /**
     * Calculates value of the security using the following formula: PRICE*DV
     *
     * @return the calculated value
     */
    public double getValue() {
        return getPrice() * getDV();
    }

    @Override
    public String toString() {
        return InstrumentFormatters.DEFAULT.appendInstrumentDescription(new StringBuilder(), this).toString();
    }

    /**
     * Options on futures show the listed contract month and then week or style text based on the
     * last trading time; all other instruments show SPC, DV, additional underlyings, style and
     * mini.
     */
    public String getSpcDvAdditionalUnderlyings() {
        if (isFutureOption()) {
            String listedMonth = ExpirationFormatters.LOCALIZED.formatListedMonth(FuturesListedMonthExtractor.getListedMonth(this));
            StringBuilder sb = new StringBuilder();
            InstrumentFormatters.LOCALIZED.appendSpcDvAdditionalUnderlyingsListedMonth(sb, getSPC(), getDV(),
                listedMonth,
                getAdditionalUnderlyings());
            return InstrumentFormatters.LOCALIZED.appendWknOrStyleMini(sb,
                getExpirationStyle(),
                getLastTradingTime(),
                isMini()).toString();
        } else
            return InstrumentFormatters.LOCALIZED.appendSpcDvAdditionalUnderlyingsStyleMini(new StringBuilder(),
                getSPC(),
                getDV(),
                getAdditionalUnderlyings(),
                getExpirationStyle(),
                isMini()).toString();
    }

    /**
     * Zero when no parsed additional underlyings are stored, otherwise their fixed cash amount.
     */
    public double getAdditionalCash() {
        if (instrumentProperties.getTosAdditionalUnderlyings() == null)
            return 0;
        return instrumentProperties.getTosAdditionalUnderlyings().getFixedAmount();
    }

    /**
     * Verifies if option instrument has spreads support, as defined by its underlying type
     * @return true if instrument supports spreads, false otherwise
     */
    public boolean isOptionWithSpreadsSupported() {
        return isOption() && getUnderlyingInstrument().getType().areOptionSpreadsSupported();
    }

    /**
     * Verifies if future instruments support spreads.
     * @return true for future instruments and false for all remaining, including future options
     */
    public boolean isFuturesWithSpreadsSupported() {
        return isFuture();
    }

    /**
     * Extracts additional cash values for string representation of additional underlyings.
     *
     * @param additionalUnderlyings string with additional underlyings
     * @return additional cash value
     */
    public static double getAdditionalCash(String additionalUnderlyings) {
        return TosAdditionalUnderlyings.valueOf(additionalUnderlyings).getFixedAmount();
    }

    /**
     * Verifies ETH support for instrument.
     * @return true if this is a non-futures option on one of the ETH underlyings
     */
    public boolean isEthInstrument() {
        return isOption() && !isFutureOption() && ETH_SYMBOLS.contains(getUnderlyingSymbol());
    }

    /**
     * Options on the underlyings in EXTRA_15_MIN_OPTIONS end at the fixed extended time;
     * everything else, the underlyings themselves included, takes SymbolTimes' end time for the
     * underlying symbol.
     */
    @Deprecated
    public long getEndOfTradingTime() {
        String underlyingSymbol = getUnderlyingSymbol();
        if (isOption() && EXTRA_15_MIN_OPTIONS.contains(underlyingSymbol)) {
            return TimeDef.END_EXTRA_15M_TRADING;
        }
        return SymbolTimes.getEndOfTradingTime(underlyingSymbol);
    }

    /**
     * The instrument's own schedule comes first, then the context's REGULAR_TRADING schedule; the
     * result is that schedule's next end after the given time.
     */
    @Override
    public long getEndOfTradingTime(TimingContext ctx, long time) {
        Schedule schedule = instrumentProperties.getTradingSchedule();
        if (schedule == null)
            schedule = ctx.getSchedule(TimingKey.REGULAR_TRADING);
        return schedule.getNextEndTime(time);
    }

    /**
     * Same schedule choice as above, tested against the current TradingTime millis instead of a
     * passed time.
     */
    public boolean isTradingNow(TimingContext ctx) {
        Schedule schedule = instrumentProperties.getTradingSchedule();
        if (schedule == null)
            schedule = ctx.getSchedule(TimingKey.REGULAR_TRADING);
        return schedule.matches(TradingTime.getMillis());
    }

    /**
     * Checked in the order future, forex, option, and the first match wins. Any option type other
     * than CALL, UNDEFINED included, maps to PUT, and every remaining type maps to STOCK.
     */
    public MarginableInstrumentType getMarginableInstrumentType() {
        if (isFuture())
            return MarginableInstrumentType.FUTURE;
        if (isForex())
            return MarginableInstrumentType.FOREX;
        if (isOption()) {
            return getOptionType() == OptionType.CALL ?
                MarginableInstrumentType.CALL :
                MarginableInstrumentType.PUT;
        }
        return MarginableInstrumentType.STOCK;
    }

    /**
     * Example: SPC 100, DV 100, an underlying whose DV passes hasSingularDv and no additional
     * underlyings return the strike directly; any other combination goes to the calculator.
     */
    public double getCoercedStrike(CoercedStrikeCalculator coercedStrikeCalculator) {
        // do not use expensive call for strike-conforming options
        if (instrumentProperties.isSpcEqualsDv()
            && getUnderlyingInstrument().instrumentProperties.hasSingularDv()
            && instrumentProperties.getTosAdditionalUnderlyings() == null)
        {
            return getStrike();
        }
        return coercedStrikeCalculator.getCoercedStrike(this);
    }

    /**
     * Returns the contract size (SPC).
     */
    public double getContractSize() {
        return getSPC();
    }

    /**
     * @return number to multiply premium or price to get value
     */
    public double getMultiplier() {
        return getDV();
    }

    //----------------------------------------------------------------------------------------
    // Equality
    //----------------------------------------------------------------------------------------

    /**
     * Compares this object with the specified instrument.
     * <br>Uses {@link InstrumentComparators#UNDERLYING_ATTR_COMPARATOR}
     *
     * @see InstrumentComparators
     */
    @Override
    public int compareTo(Instrument other) {
        // Ordering, equals and the sort position of an instrument all come from this one
        // comparator.
        return InstrumentComparators.UNDERLYING_ATTR_COMPARATOR.compare(this, other);
    }

    /**
     * @return true if two instruments are the same
     */
    @Override
    public boolean equals(Object obj) {
        // Equality is whatever UNDERLYING_ATTR_COMPARATOR reports as 0, not identity; for hash
        // collections, hashCode has to give the same value for any two instruments this reports
        // equal.
        return obj instanceof Instrument &&
            compareTo((Instrument) obj) == 0;
    }

    /**
     * Compares the underlying and root symbols, then every stored property through
     * InstrumentProperties.hasSameValues.
     */
    public boolean hasSameValues(Instrument other) {
        return TosMath.equals(this.getUnderlyingSymbol(), other.getUnderlyingSymbol()) &&
            TosMath.equals(this.getRootSymbol(), other.getRootSymbol()) &&
            instrumentProperties.hasSameValues(other.instrumentProperties);
    }

    /**
     * A setter that changes a field covered by customHashCode, or a change to the underlying's
     * symbol, changes the hash of an instrument already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        // the mutable parent instrument is not hashed itself, only the underlying symbol is
        return TosMath.hashCode(getUnderlyingSymbol()) ^ instrumentProperties.customHashCode();
    }

    /**
     * The money-market test comes first, so a money-market fund reports false although FUND is
     * otherwise traded. Instruments matched by none of the tests below end as false.
     */
    public boolean isTradedSymbolType() {
        InstrumentType type = getType();
        if (isMoneyMarket()) {
            return false;
        }
        if (type == InstrumentType.BOND || type == InstrumentType.FUND || type.isEquity() || isNonFutureOption()) {
            return true;
        }
        if (isCurrency()) {
            return false;
        }
        if (type == InstrumentType.FOREX) {
            return true;
        }
        // Read from the root, so for futures and for options on futures this is the product's
        // tradeability.
        Tradeability tradeability = getRootInstrument().getTradeability();
        if (isFuture()) {
            return tradeability.allowFuturesTrade();
        }
        if (isFutureOption()) {
            return tradeability.allowOptionsTrade();
        }
        return false;
    }

    /**
     * Options and futures drop their first character, the leading '.' or '/' ('/XYZ' becomes
     * 'XYZ'); other instruments return the underlying symbol, which for them is their own.
     */
    public String getPensonClearingSymbol() {
        if (isOption() || isFuture()) {
            // We need symbol without leading dot '.' or slash '/'
            return getSymbol().substring(1);
        }
        return getUnderlyingSymbol();
    }

    public DoubleFormat getQuoteFormat() {
        return getFormat(DoubleFormatGroup.QUOTE, this);
    }

    /**
     * Null for non-options.
     */
    @Override
    public String getOptionRoot() {
        if (isOption()) {
            return SymbolUtil.getOptionRoot(getSymbol());
        }
        return null;
    }

    /**
     * Returns a regex mask to look up an instrument.
     */
    @Override
    public String getMask() {
        // Options give a pattern matching their option root followed by anything; others return
        // the parent's symbol.
        if (isOption()) {
            return getOptionRoot() + ".*";
        }
        return getSymbolForParameters();
    }

    /**
     * Non-forex instruments get ForexFeed.UNDEFINED without consulting the symbol.
     */
    public ForexFeed getForexFeed() {
        return isForex() ? ForexFeed.getFeedForSymbol(getSymbol()) : ForexFeed.UNDEFINED;
    }


    /*
    ****************************************************************************************
                               TYPES ROUTINES
    ****************************************************************************************
     */

    @Override
    public boolean isOption() {
        return instrumentProperties.isOption();
    }

    public boolean isBond() {
        return instrumentProperties.isBond();
    }

    private static boolean isBond(InstrumentType type) {
        return type == InstrumentType.BOND;
    }

    public boolean isNonFutureOption() {
        return instrumentProperties.isNonFutureOption();
    }

    /**
     * Decided by the parent's type, not by the symbol.
     */
    public boolean isEquityOption() {
        return isOption() && getParentInstrument().isEquity();
    }

    public boolean isEquity() {
        return getType().isEquity();
    }

    /**
     * Whether an option is on a future comes from the parent's type, which is why readExternal
     * reads the parent before any type-dependent field.
     */
    public boolean isFutureOption() {
        return isOption() && getParentInstrument().isFuture();
    }

    @Override
    public boolean isFuture() {
        return instrumentProperties.isFuture();
    }

    public boolean isFutureOrFutureOption() {
        return isFuture() || isFutureOption();
    }

    public boolean isIceEuro() {
        return getListedExchange() == Exchange.ICE_EU;
    }

    @Override
    public boolean isProduct() {
        return isProduct(getType());
    }

    private boolean isProduct(InstrumentType type) {
        return type == InstrumentType.PRODUCT;
    }

    public boolean isForex() {
        return isForex(getType());
    }

    private static boolean isForex(InstrumentType type) {
        return type == InstrumentType.FOREX;
    }

    public boolean isCrypto() {
        return CRYPTO_SYMBOLS.contains(SymbolUtil.dropNamespace(getSymbol()));
    }

    public boolean isCryptoBig() {
        return CRYPTO_BIG_SYMBOLS.contains(SymbolUtil.dropNamespace(getSymbol()));
    }

    /**
     *  Negative prices are allowed for all symbols that start with a dollar sign,
     *  otherwise the product symbol is checked against {@link #NEGATIVE_PRICE_SYMBOLS}.
     */
    public boolean isNegativePriceAllowed() {
        return getSymbol().startsWith(CURRENCY_SUFFIX) ||
            NEGATIVE_PRICE_SYMBOLS.contains(SymbolUtil.dropNamespace(getProductSymbol()));
    }

    public boolean isForexCurrency() {
        return isForexCurrency(getType());
    }

    private static boolean isForexCurrency(InstrumentType type) {
        return type == InstrumentType.FOREX_CASH;
    }

    /**
     * Returns true if the status is unrealized cash (foreign currency holdings).
     * This is necessary to distinguish it from the realized cash in USD.
     *
     * @return true if the status is unrealized cash (foreign currency)
     */
    public boolean isUnrealizedCash() {
        return isCurrency() && !TosMath.equals(getSymbol(), getCurrencySymbol());
    }

    public boolean isStockLike() {
        // Exactly STOCK or ETF.
        return getType() == InstrumentType.STOCK || getType() == InstrumentType.ETF;
    }

    /**
     * Returns true when other instrument has same stirke, SPC and DV.
     *
     * @param other instrument
     * @return true if other instrument has same strike, SPC and DV
     */
    public boolean isSameStrikeSPCDV(Instrument other) {
        return instrumentProperties.hasSameStrikeSpcDv(other.instrumentProperties);
    }

    /**
     * Returns true if this instrument is currency
     *
     * @return true if this instrument is currency
     */
    public boolean isCurrency() {
        return isCurrency(getType());
    }

    private static boolean isCurrency(InstrumentType type) {
        return type == InstrumentType.CASH || isForexCurrency(type);
    }

    /**
     * Crypto is excluded before the equity and option test, and options on futures do not pass it.
     */
    public boolean isDayTraded() {
        if (isCrypto())
            return false;
        return getType().isEquity() || isNonFutureOption();
    }

    /**
     * Returns true if this instrument is stock-like and its symbol equals its cusip
     *
     * @return true if this instrument is stock-like and its symbol equals its cusip
     */
    public boolean isDelisted() {
        return isStockLike() && instrumentProperties.isSymbolEqualsCusip(this);
    }

    /**
     * @return true if this instrument is a money-market instrument
     */
    public boolean isMoneyMarket() {
        // && binds tighter than ||, so this is the legacy cusip test OR (money-market fund
        // classification AND sweep flag).
        return isMoneyMarketLegacy() || isMoneyMarketFund() && isSweepFundInd();
    }

    public boolean isMoneyMarketFund() {
        return SecurityClassificationLevel3.OEMF_MM.equals(instrumentProperties.getSecClassLvl3());
    }

    /**
     * Case-insensitive prefix match on the cusip; a null cusip does not count as money market.
     */
    private boolean isMoneyMarketLegacy() {
        return instrumentProperties.getCusip() != null && instrumentProperties.getCusip().toUpperCase().startsWith(TDA_MMF_CUSIP_PREFIX);
    }

    /**
     * Returns 1 on the same fast path as getCoercedStrike, otherwise SPC / DV × underlying DV.
     * Example: SPC 100, DV 100, underlying DV 1 gives 1; SPC 150, DV 100, underlying DV 1 gives
     * 1.5.
     */
    public double getUnderlyingFactor() {
        // do not use expensive call for strike-conforming options
        if (instrumentProperties.isSpcEqualsDv()
            && getUnderlyingInstrument().instrumentProperties.hasSingularDv())
        {
            return 1;
        }
        return calcUnderlyingFactor(getSPC(), getDV(),
            getUnderlyingInstrument().getDV());
    }

    /**
     * Plain double arithmetic: a DV of 0 gives infinity, or NaN when SPC is also 0, rather than an
     * exception.
     */
    public static double calcUnderlyingFactor(double spc, double dv, double underlyingDV) {
        return (spc / dv * underlyingDV);
    }


    //----------------------------------------------------------------------------------------
    // Values fill
    //----------------------------------------------------------------------------------------

    public void fillValues(Instrument instrument) {
        // Copies another instrument into this one in place: the parent first, so a self-parented
        // source makes this self-parented, then a properties snapshot bound to that parent, then
        // the price values into the existing PricesAndGreeks object.
        setParentInternal(instrument);
        this.instrumentProperties = new InstrumentProperties(parent, instrument.instrumentProperties);
        pricesAndGreeks.fillValues(instrument.pricesAndGreeks);
    }

    public void fillPricesAndGreeks(PricesAndGreeks pricesAndGreeks) {
        this.pricesAndGreeks.fillValues(pricesAndGreeks);
    }


    /*
    ****************************************************************************************
                               EXTERNALIZATION
    ****************************************************************************************
     */

    public boolean isUsd() {
        // True for the singleton and for any other instance carrying USD's instrument id, such as
        // one deserialized before readResolve replaces it.
        return this == USD || instrumentProperties.hasSameInstrumentId(USD.instrumentProperties);
    }

    /**
     * Builds the presence mask that writeExternal writes and readExternal decodes: a set bit means
     * the matching field follows in the stream, a clear bit means the reader rebuilds the value
     * from the parent or uses a default. Non-options set the symbol, description and OPOL bits
     * unconditionally, since only options can have those rebuilt.
     */
    private int calculateExternalFlag() {
        int extFlag = 0;
        // For options the symbol is left out when it equals the OSI symbol rebuilt from
        // underlying, real expiration, option type and strike.
        if (!isOption() || !buildExpectedOsiSymbol().equals(instrumentProperties.getSymbol()))
            extFlag |= 0x100; // symbol
        // The expected description depends on the parent's type, so the reader has to know the
        // parent before it can rebuild the description.
        String optionDescription = InstrumentProperties.buildExpectedOptionDescription(instrumentProperties.getType(), parent.getType(), instrumentProperties.getSymbol());
        if (!isOption() || !Objects.equals(optionDescription, instrumentProperties.getDescription()))
            extFlag |= 0x200; // description
        // An option whose OPOL equals its parent's leaves it out, and the reader copies
        // parent.getOPOL().
        if (!isOption() || !Objects.equals(instrumentProperties.getOpol(), parent.getOPOL()))
            extFlag |= 0x400; // opol

        // Bit 0x2000 alone means the option uses its parent's schedule and nothing is written;
        // 0x4000 adds an explicit id and Schedule. Non-options with a schedule get both bits, so
        // only options can borrow the parent's schedule.
        if (instrumentProperties.getTradingScheduleId() != 0) {
            extFlag |= 0x2000; // trading schedule
            // 0x4000 is set only inside this branch, so a schedule id of 0 does not produce it.
            if (!isOption() || instrumentProperties.getTradingScheduleId() != parent.getTradingScheduleId())
                extFlag |= 0x4000; // own trading schedule
        }
        // Either margin being defined writes both of them.
        if (!WideDecimal.isNaN(instrumentProperties.getInitialMarginDecimal()) ||
            !WideDecimal.isNaN(instrumentProperties.getMaintenanceMarginDecimal()))
            extFlag |= 1; // margins
        if (instrumentProperties.getTosAdditionalUnderlyings() != null)
            extFlag |= 4; // additional underlyings
        // One bit carries last trading day, real expiration and strike together; when all three
        // are 0 nothing is written and the reader restores zeros.
        if (instrumentProperties.getLastTradingDay() != 0 || instrumentProperties.getStrikeDecimal() != 0
            || instrumentProperties.getRealExpirationDayId() != 0)
            extFlag |= 8; // strike and expiration
        // MMY is written only when it differs from the value rebuilt from the real expiration day.
        if (!Objects.equals(InstrumentProperties.buildExpectedMMY(instrumentProperties.getRealExpirationDayId()), instrumentProperties.getMmy()))
            extFlag |= 0x800; // mmy
        // First notice and first delivery days have separate bits and are written only when
        // non-zero.
        if (instrumentProperties.getFirstNoticeDay() != 0)
            extFlag |= 0x1000; // first notice day
        if (instrumentProperties.getFirstDeliveryDay() != 0)
            extFlag |= 0x100000; // first delivery day

        // 0x30 holds a two-bit code, not two flags: 0x10 means both are 1, 0x20 both are 100, 0x30
        // both written in full; a mixed pair such as SPC 100 with DV 1 takes 0x30.
        if (instrumentProperties.getSpcDecimal() == SeriesCommonProperties.DECIMAL_1
            && instrumentProperties.getDvDecimal() == SeriesCommonProperties.DECIMAL_1)
            extFlag |= 0x10; // SPC and DV are 1
        else
        if (instrumentProperties.getSpcDecimal() == SeriesCommonProperties.DECIMAL_100
            && instrumentProperties.getDvDecimal() == SeriesCommonProperties.DECIMAL_100)
            extFlag |= 0x20; // SPC and DV are 100
        else
            extFlag |= 0x30; // SPC and DV written in full

        // Each nullable field below sets its bit only when present, so a missing value costs
        // nothing in the stream and the reader leaves it unset.
        if (instrumentProperties.isMini())
            extFlag |= 0x10000; // mini
        if (instrumentProperties.getExpirationStyle() != null)
            extFlag |= 0x8000; // expiration style
        if (instrumentProperties.getTags() != null)
            extFlag |= 0x20000; // tags
        if (instrumentProperties.getSettlementType() != null)
            extFlag |= 0x40000; // settlement type
        if (instrumentProperties.getExchangeTradingHours() != null)
            extFlag |= 0x80000; // exchange trading hours
        // One bit covers all three identifiers: when any is non-empty all three are written, and
        // when all are null or empty none is.
        if (StringUtils.isNotEmpty(instrumentProperties.getSus())
            || StringUtils.isNotEmpty(instrumentProperties.getSsid())
            || StringUtils.isNotEmpty(instrumentProperties.getSuqs()))
            extFlag |= 0x800000; // sus, ssid, suqs
        // Any one of the five classification values being non-null writes all five, in the order
        // the reader expects.
        if (instrumentProperties.getSecClassLvl1() != null
            || instrumentProperties.getSecClassLvl2() != null
            || instrumentProperties.getSecClassLvl3() != null
            || instrumentProperties.getIssuerClassLvl1() != null
            || instrumentProperties.getIssuerClassLvl2() != null)
            extFlag |= 0x1000000; // security and issuer classification
        if (StringUtils.isNotEmpty(instrumentProperties.getIceHedge()))
            extFlag |= 0x2000000; // ice hedge
        // Any one of these five values being set writes all five in a fixed order, the sweep flag
        // as a boolean.
        if (instrumentProperties.getCsgCode() != null
            || StringUtils.isNotEmpty(instrumentProperties.getDxFeedSym())
            || instrumentProperties.isSweepFundInd()
            || StringUtils.isNotEmpty(instrumentProperties.getConvertibleType())
            || instrumentProperties.getLevRate() != 0)
            extFlag |= 0x4000000; // csg code, dxfeed symbol, sweep fund, convertible type, lev rate
        if (!WideDecimal.isNaN(pricesAndGreeks.getBetaDecimal()))
            extFlag |= 2; // beta
        // Greeks use a two-bit code in 0xc0: no bits when absent, 0x40 for all zero, 0x80 for
        // delta exactly 1 with the rest zero, 0xc0 for anything else, written as five floats. A
        // NaN delta fails both equality tests and so lands in 0xc0.
        GreekSet greeks = pricesAndGreeks.getGreeks();
        if (greeks == null)
            extFlag |= 0; // greeks undefined
        else if ((greeks.getDelta() != 0.0 && greeks.getDelta() != 1) || greeks.getGamma() != 0.0 || greeks.getTheta() != 0 || greeks.getRho() != 0 || greeks.getVega() != 0)
            extFlag |= 0xc0; // all greeks written
        else
            extFlag |= (greeks.getDelta() == 0 ? 0x40 : 0x80); // zero delta or delta of one
        return extFlag;
    }

    /**
     * Writes the id first so the reader can stop early for USD, then parent and currency
     * references, type flags, cusip, presence mask and the masked fields. Every write here must
     * match readExternal in order, including the unconditional prices and the type-dependent
     * cusip, yesterday day, ref symbol and interest rate.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        int instrumentId = instrumentProperties.getInstrumentId();
        IOUtil.writeCompactInt(out, instrumentId);
        // Only the id goes out for USD; readExternal then takes the singleton's properties and
        // readResolve swaps in the singleton itself.
        if (instrumentId == USD.getInstrumentId()) {
            // do not write anything other for USD instrument, its definition is expected to be "well known"
            return;
        }

        Instrument currencyInstrument = instrumentProperties.getCurrencyInstrument();

        // An id-less instrument cannot be matched by id when read, so its parent and currency are
        // written whenever they are other objects, with null standing for the instrument itself.
        if (instrumentId == ID_UNDEFINED) {
            // instrument without id: parent and currency are always written
            out.writeObject(parent == this ? null : parent);
            out.writeObject(currencyInstrument == this ? null : currencyInstrument);
        } else {
            // instrument with id: parent and currency are written only when they differ by id
            boolean shouldWriteParentInstrument = parent != null && parent.getInstrumentId() != instrumentId;
            // A parent or currency with this instrument's own id goes out as null, which the
            // reader turns back into this.
            out.writeObject(shouldWriteParentInstrument ? parent : null);
            boolean shouldWriteCurrencyInstrument = currencyInstrument != null
                && currencyInstrument.getInstrumentId() != instrumentId;
            out.writeObject(shouldWriteCurrencyInstrument ? currencyInstrument : null);
        }

        // The type flags come before the cusip because the reader needs the type to know whether a
        // cusip follows.
        IOUtil.writeCompactInt(out, instrumentProperties.getFlags());
        // The future and future-option tests here read the parent; readExternal makes the same
        // decision from the decoded type and the parent it has already read.
        if (!isFuture() && !isFutureOption())
            IOUtil.writeUTFString(out, instrumentProperties.getCusip());
        int extFlag = calculateExternalFlag();
        IOUtil.writeCompactInt(out, extFlag);
        if (ExternalizationHelper.extendedFlag(extFlag)) {
            // no extended flags are defined yet
            long extendedExtFlag = 0;
            IOUtil.writeCompactLong(out, extendedExtFlag);
        }
        // day ids are written relative to day 15000
        if ((extFlag & 8) != 0) {
            // Example: last trading day 15010 goes out as 10 and comes back as 10 + 15000; a day
            // of 0 sent alongside a non-zero strike goes out as -15000 and comes back as 0. The
            // same offset applies to every day id below.
            IOUtil.writeCompactInt(out, instrumentProperties.getLastTradingDay() - 15000);
            IOUtil.writeCompactInt(out, instrumentProperties.getRealExpirationDayId() - 15000);
            // The strike goes out in its long decimal form, the form readExternal hands to
            // withStrikeDecimal.
            IOUtil.writeCompactLong(out, instrumentProperties.getStrikeDecimal());
        }
        if ((extFlag & 0x100) != 0) {
            IOUtil.writeUTFString(out, instrumentProperties.getSymbol());
        }
        if ((extFlag & 0x200) != 0) {
            IOUtil.writeUTFString(out, instrumentProperties.getDescription());
        }
        if ((extFlag & 0x400) != 0) {
            // OPOL goes through the Exchange.WELL_KNOWN_MICS table, and the reader has to use the
            // same table.
            ExternalizationHelper.writeWellKnownString(out, Exchange.WELL_KNOWN_MICS, instrumentProperties.getOpol());
        }
        if ((extFlag & 1) != 0) {
            IOUtil.writeCompactLong(out, instrumentProperties.getInitialMarginDecimal());
            IOUtil.writeCompactLong(out, instrumentProperties.getMaintenanceMarginDecimal());
        }
        if ((extFlag & 2) != 0) {
            IOUtil.writeCompactLong(out, pricesAndGreeks.getBetaDecimal());
        }
        if ((extFlag & 4) != 0) {
            // Additional underlyings use Java object serialization rather than the compact
            // helpers.
            out.writeObject(instrumentProperties.getTosAdditionalUnderlyings());
        }
        if ((extFlag & 0x800) != 0) {
            IOUtil.writeUTFString(out, instrumentProperties.getMmy());
        }
        if ((extFlag & 0x1000) != 0) {
            IOUtil.writeCompactInt(out, instrumentProperties.getFirstNoticeDay() - 15000);
        }
        // Only the full 0x30 code writes SPC and DV; 0x10 and 0x20 write nothing here.
        if ((extFlag & 0x30) == 0x30) {
            IOUtil.writeCompactLong(out, instrumentProperties.getSpcDecimal());
            IOUtil.writeCompactLong(out, instrumentProperties.getDvDecimal());
        }
        // Greeks are narrowed to float, so the values read back can differ from the doubles that
        // were written.
        if ((extFlag & 0xc0) == 0xc0) {
            out.writeFloat((float) pricesAndGreeks.getGreeks().getDelta());
            out.writeFloat((float) pricesAndGreeks.getGreeks().getGamma());
            out.writeFloat((float) pricesAndGreeks.getGreeks().getTheta());
            out.writeFloat((float) pricesAndGreeks.getGreeks().getRho());
            out.writeFloat((float) pricesAndGreeks.getGreeks().getVega());
        }
        // Yesterday, last, bid and ask prices are written unconditionally in the long decimal form
        // from PricesAndGreeks.
        IOUtil.writeCompactLong(out, pricesAndGreeks.getYesterdayPriceDecimal());
        // The yesterday day id follows only for futures and options on futures, matching the
        // reader's future/futureOption test.
        if (isFuture() || isFutureOption())
            IOUtil.writeCompactInt(out, pricesAndGreeks.getFuturesYesterdayDayId() - 15000);
        IOUtil.writeCompactLong(out, pricesAndGreeks.getPriceDecimal());
        IOUtil.writeCompactLong(out, pricesAndGreeks.getBidPriceDecimal());
        IOUtil.writeCompactLong(out, pricesAndGreeks.getAskPriceDecimal());
        // Products alone carry a ref symbol and bonds alone an interest rate, both decided by type
        // rather than by a mask bit.
        if (isProduct())
            IOUtil.writeUTFString(out, instrumentProperties.getRefSymbol());

        // A null PriceIncrements is written as a null string through the well-known table; the
        // increments are written for every instrument.
        String pi = getPriceIncrements() == null ? null : getPriceIncrements().getText();
        ExternalizationHelper.writeWellKnownString(out, ExternalizationHelper.PRICE_INCREMENTS, pi);

        // With 0x2000 but not 0x4000 nothing is written, since the reader takes the parent's
        // schedule.
        if ((extFlag & 0x2000) != 0) {
            if ((extFlag & 0x4000) != 0) {
                IOUtil.writeCompactInt(out, instrumentProperties.getTradingScheduleId());
                // The Schedule object itself is serialized with the instrument, not only its id.
                out.writeObject(instrumentProperties.getTradingSchedule());
            }
        }
        if (isBond())
            IOUtil.writeCompactLong(out, instrumentProperties.getInterestRateDecimal());
        if ((extFlag & 0x8000) != 0)
            IOUtil.writeObject(out, instrumentProperties.getExpirationStyle());
        // Tags go out as their raw string and come back through new Tags(String).
        if ((extFlag & 0x20000) != 0)
            IOUtil.writeUTFString(out, instrumentProperties.getRawTags());
        if ((extFlag & 0x40000) != 0)
            IOUtil.writeObject(out, instrumentProperties.getSettlementType());
        if ((extFlag & 0x80000) != 0)
            IOUtil.writeUTFString(out, instrumentProperties.getExchangeTradingHours());
        if ((extFlag & 0x100000) != 0)
            IOUtil.writeCompactInt(out, instrumentProperties.getFirstDeliveryDay() - 15000);
        if ((extFlag & 0x800000) != 0) {
            IOUtil.writeUTFString(out, instrumentProperties.getSus());
            IOUtil.writeUTFString(out, instrumentProperties.getSsid());
            IOUtil.writeUTFString(out, instrumentProperties.getSuqs());
        }
        if ((extFlag & 0x1000000) != 0) {
            IOUtil.writeObject(out, instrumentProperties.getSecClassLvl1());
            IOUtil.writeObject(out, instrumentProperties.getSecClassLvl2());
            IOUtil.writeObject(out, instrumentProperties.getSecClassLvl3());
            IOUtil.writeObject(out, instrumentProperties.getIssuerClassLvl1());
            IOUtil.writeObject(out, instrumentProperties.getIssuerClassLvl2());
        }
        if ((extFlag & 0x2000000) != 0) {
            IOUtil.writeUTFString(out, instrumentProperties.getIceHedge());
        }
        if ((extFlag & 0x4000000) != 0) {
            IOUtil.writeObject(out, instrumentProperties.getCsgCode());
            IOUtil.writeUTFString(out, instrumentProperties.getDxFeedSym());
            out.writeBoolean(instrumentProperties.isSweepFundInd());
            IOUtil.writeUTFString(out, instrumentProperties.getConvertibleType());
            IOUtil.writeCompactInt(out, instrumentProperties.getLevRate());
        }
    }

    /**
     * Reads fields in writeExternal's order into a fresh InstrumentProperties.Builder and assigns
     * the built snapshot once at the end, so on the non-USD path the half-read state is not
     * visible through instrumentProperties. Prices and greeks are set on the existing
     * PricesAndGreeks object as they are read.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int instrumentId = IOUtil.readCompactInt(in);
        // USD's properties object is shared rather than copied, and this object's parent and
        // prices are left as they were; readResolve later returns the singleton in place of this
        // object.
        if (instrumentId == USD.getInstrumentId()) {
            instrumentProperties = USD.getInstumentProperties();
            return;
        }

        // The builder starts empty rather than from the current snapshot; values the stream does
        // not carry in PricesAndGreeks, such as greeks without a mask code or the yesterday day id
        // of a non-future, keep what the object held.
        InstrumentProperties.Builder builder = new InstrumentProperties.Builder()
            .withInstrumentId(instrumentId);

        // The parent is read before anything type-dependent, because the cusip, symbol,
        // description, OPOL and schedule decisions below use its type or values.
        parent = (Instrument) in.readObject();
        if (parent == null)
            parent = this;
        // Mirrors the writer: null or a parent with the same id means this instrument is its own
        // parent; for id-less instruments only null means that.
        if (instrumentId != ID_UNDEFINED && parent.getInstrumentId() == instrumentId)
            parent = this;
        builder.withParent(parent);

        // The currency reference is resolved exactly like the parent.
        Instrument currencyInstrument = (Instrument) in.readObject();
        if (currencyInstrument == null)
            currencyInstrument = this;
        if (instrumentId != ID_UNDEFINED && currencyInstrument.getInstrumentId() == instrumentId)
            currencyInstrument = this;
        builder.withCurrencyInstrument(currencyInstrument);

        // The raw flags go into the builder unchanged; type and option type are both decoded from
        // them.
        int flags = IOUtil.readCompactInt(in);
        builder.setFlags(flags);
        // The type comes from the flags, not from the parent, while the future-option test
        // combines it with the parent's type.
        InstrumentType type = InstrumentProperties.maskType(flags);
        InstrumentType parentType = parent.getType();
        boolean future = isFuture(type);
        boolean futureOption = isFutureOption(type, parentType);

        // cusip is not written for futures and futures options
        if (!future && !futureOption) {
            builder.withCusip(IOUtil.readUTFString(in));
        }

        int extFlag = IOUtil.readCompactInt(in);
        long extendedExtFlag = 0;
        if (ExternalizationHelper.extendedFlag(extFlag))
            extendedExtFlag = IOUtil.readCompactLong(in);

        // Important! define realExpiration before symbol
        int realExpiration;
        long strike;
        // Without bit 8, last trading day, real expiration and strike are restored as 0, matching
        // what the writer skipped.
        if ((extFlag & 8) != 0) {
            builder.withLastTradingDay(IOUtil.readCompactInt(in) + 15000);
            realExpiration = IOUtil.readCompactInt(in) + 15000;
            strike = IOUtil.readCompactLong(in);
        } else {
            builder.withLastTradingDay(0);
            realExpiration = 0;
            strike = 0;
        }
        builder.withRealExpiration(realExpiration);
        builder.withStrikeDecimal(strike);

        String symbol;
        if ((extFlag & 0x100) != 0) {
            symbol = IOUtil.readUTFString(in);
        } else {
            // Rebuilds the omitted option symbol the way calculateExternalFlag checked it: from
            // the parent's underlying symbol, the real expiration read above, the option type in
            // the flags and the strike decoded from its long form.
            symbol = buildOptionSymbol(futureOption, parent.getUnderlyingSymbol(), realExpiration,
                InstrumentProperties.maskOptionType(flags), WideDecimal.toDouble(strike));
        }
        // The symbol goes through the canonical symbol provider, which by default returns it
        // unchanged; the unconverted symbol is still the one used for currency and description
        // below.
        builder.withSymbol(canonicalSymbolProvider.getCanonicalSymbol(symbol));

        // A currency that is this instrument takes its own symbol, and the Currency value is
        // looked up from that symbol.
        String currencySymbol = currencyInstrument == this ? symbol : currencyInstrument.getSymbol();
        builder.withCurrency(findCurrencyBySymbol(currencySymbol));

        String description;
        if ((extFlag & 0x200) != 0) {
            description = IOUtil.readUTFString(in);
        } else {
            description = InstrumentProperties.buildExpectedOptionDescription(type, parentType, symbol);
        }
        builder.withDescription(description);

        String opol;
        if ((extFlag & 0x400) != 0) {
            opol = ExternalizationHelper.readWellKnownString(in, Exchange.WELL_KNOWN_MICS);
        } else {
            // Inherited from the parent read above.
            opol = parent.getOPOL();
        }
        builder.withOpol(opol);

        if ((extFlag & 1) != 0) {
            builder.withInitialMarginDecimal(IOUtil.readCompactLong(in));
            builder.withMaintenanceMarginDecimal(IOUtil.readCompactLong(in));
        }
        // Beta missing from the stream is set to NaN instead of being left at whatever the
        // PricesAndGreeks object held.
        if ((extFlag & 2) != 0) {
            pricesAndGreeks.setBetaDecimal(IOUtil.readCompactLong(in));
        } else {
            pricesAndGreeks.setBeta(Double.NaN);
        }
        if ((extFlag & 4) != 0) {
            builder.withTosAdditionalUnderlyings((TosAdditionalUnderlyings) in.readObject());
        }
        String mmy;
        if ((extFlag & 0x800) != 0) {
            mmy = IOUtil.readUTFString(in);
        } else {
            // A missing MMY is rebuilt from the real expiration, the same call the writer compared
            // against.
            mmy = InstrumentProperties.buildExpectedMMY(realExpiration);
        }
        builder.withMmy(mmy);

        if ((extFlag & 0x1000) != 0) {
            builder.withFirstNoticeDayId(IOUtil.readCompactInt(in) + 15000);
        }
        long spc, dv;
        // Decodes the two-bit SPC/DV code; the writer sets one of the three codes every time, and
        // a code of 0 is rejected as unknown.
        if ((extFlag & 0x30) == 0x10) {
            spc = SeriesCommonProperties.DECIMAL_1;
            dv = SeriesCommonProperties.DECIMAL_1;
        } else if ((extFlag & 0x30) == 0x20) {
            spc = SeriesCommonProperties.DECIMAL_100;
            dv = SeriesCommonProperties.DECIMAL_100;
        } else if ((extFlag & 0x30) == 0x30) {
            spc = IOUtil.readCompactLong(in);
            dv = IOUtil.readCompactLong(in);
        } else
            throw new InvalidObjectException("Unknown SPC/DV format.");
        builder.withSpcDecimal(spc);
        builder.withDvDecimal(dv);
        // Greeks are created only when a greeks code is present: 0x40 leaves a new GreekSet at its
        // initial values, 0x80 sets delta to 1, 0xc0 reads five floats in the writer's order; with
        // no bits the existing greeks stay as they were.
        if ((extFlag & 0xc0) != 0) {
            GreekSet greeks = new GreekSet();
            if ((extFlag & 0xc0) == 0x80)
                greeks.setDelta(1);
            else if ((extFlag & 0xc0) == 0xc0) {
                greeks.setDelta(in.readFloat());
                greeks.setGamma(in.readFloat());
                greeks.setTheta(in.readFloat());
                greeks.setRho(in.readFloat());
                greeks.setVega(in.readFloat());
            }
            pricesAndGreeks.setGreeks(greeks);
        }

        pricesAndGreeks.setYesterdayPriceDecimal(IOUtil.readCompactLong(in));

        if (future || futureOption) {
            // Same 15000 offset as the other day ids, and read only for the types the writer wrote
            // it for.
            int futuresYesterdayDayId = IOUtil.readCompactInt(in) + 15000;
            pricesAndGreeks.setFuturesYesterdayDayId(futuresYesterdayDayId);
        }

        pricesAndGreeks.setPriceDecimal(IOUtil.readCompactLong(in));
        pricesAndGreeks.setBidPriceDecimal(IOUtil.readCompactLong(in));
        pricesAndGreeks.setAskPriceDecimal(IOUtil.readCompactLong(in));
        // Uses the decoded type because isProduct() on this object would read the old snapshot,
        // which is not replaced until the end; the bond test below does the same.
        if (isProduct(type)) {
            builder.withRefSymbol(IOUtil.readUTFString(in));
        }
        // Price increments are present for every instrument and use the same well-known table as
        // the writer.
        String pi = ExternalizationHelper.readWellKnownString(in, ExternalizationHelper.PRICE_INCREMENTS);
        builder.withPriceIncrements(PriceIncrements.valueOf(pi));

        int tradingScheduleId;
        Schedule tradingSchedule;
        // Mirrors the writer: explicit id and object for 0x4000, the parent's id and object for
        // 0x2000 alone, and ID_UNDEFINED with no schedule otherwise.
        if ((extFlag & 0x2000) != 0) {
            if ((extFlag & 0x4000) != 0) {
                tradingScheduleId = IOUtil.readCompactInt(in);
                tradingSchedule = (Schedule) in.readObject();
            } else {
                tradingScheduleId = parent.getTradingScheduleId();
                tradingSchedule = parent.getTradingSchedule();
            }
        } else {
            tradingScheduleId = ID_UNDEFINED;
            tradingSchedule = null;
        }
        builder.withTradingScheduleId(tradingScheduleId);
        builder.withTradingSchedule(tradingSchedule);

        if (isBond(type))
            builder.withInterestRateDecimal(IOUtil.readCompactLong(in));
        if ((extFlag & 0x8000) != 0)
            builder.withExpirationStyle((ExpirationStyle) IOUtil.readObject(in));
        // Mini has no payload; the bit itself is the value.
        builder.withMini((extFlag & 0x10000) != 0);
        if ((extFlag & 0x20000) != 0)
            builder.withTags(new Tags(IOUtil.readUTFString(in)));
        if ((extFlag & 0x40000) != 0)
            builder.withSettlementType((SettlementType) IOUtil.readObject(in));
        if ((extFlag & 0x80000) != 0)
            builder.withExchangeTradingHours(IOUtil.readUTFString(in));
        if ((extFlag & 0x100000) != 0)
            builder.withFirstDeliveryDay(IOUtil.readCompactInt(in) + 15000);
        if ((extFlag & 0x800000) != 0) {
            builder.withSUS(IOUtil.readUTFString(in));
            builder.withSSID(IOUtil.readUTFString(in));
            builder.withSUQS(IOUtil.readUTFString(in));
        }
        if ((extFlag & 0x1000000) != 0) {
            builder.withSecClassLvl1((SecurityClassificationLevel1) IOUtil.readObject(in));
            builder.withSecClassLvl2((SecurityClassificationLevel2) IOUtil.readObject(in));
            builder.withSecClassLvl3((SecurityClassificationLevel3) IOUtil.readObject(in));
            builder.withIssuerClassLvl1((IssuerClassificationLevel1) IOUtil.readObject(in));
            builder.withIssuerClassLvl2((IssuerClassificationLevel2) IOUtil.readObject(in));
        }
        if ((extFlag & 0x2000000) != 0) {
            builder.withIceHedge(IOUtil.readUTFString(in));
        }
        if ((extFlag & 0x4000000) != 0) {
            builder.withCsgCode((CsgCode) IOUtil.readObject(in));
            builder.withDxFeedSym(IOUtil.readUTFString(in));
            builder.withSweepFundInd(in.readBoolean());
            builder.withConvertibleType(IOUtil.readUTFString(in));
            builder.withLevRate(IOUtil.readCompactInt(in));
        }
        instrumentProperties = builder.build();
    }

    /**
     * Uses the real expiration day id, the same input readExternal passes to buildOptionSymbol, so
     * the writer's check and the reader's rebuild agree.
     */
    private String buildExpectedOsiSymbol() {
        return buildOptionSymbol(isFutureOption(), getUnderlyingSymbol(),
            getRealExpirationDayId(), getOptionType(), getStrike());
    }

    /**
     * Assigns the given objects without copying, then lets the properties finish their setup
     * through finishDeserialization with this instance and its parent.
     */
    private void buildFromDeserialized(Instrument parent, InstrumentProperties instrumentProperties, PricesAndGreeks pricesAndGreeks) {
        this.parent = parent;
        this.instrumentProperties = instrumentProperties;
        this.pricesAndGreeks = pricesAndGreeks;
        this.instrumentProperties.finishDeserialization(this, parent);
    }

    /**
     * Parent in the chain, this for self-parented instruments; the snapshot holds the same
     * reference, which is why setParentInstrument updates both.
     */
    private Instrument parent;

    private static boolean isFuture(InstrumentType type) {
        return type == InstrumentType.FUTURE;
    }

    private static boolean isOption(InstrumentType type) {
        return type == InstrumentType.OPTION;
    }

    private static boolean isFutureOption(InstrumentType type, InstrumentType parentType) {
        return isOption(type) && isFuture(parentType);
    }

    /**
     * Installs the provider in InstrumentProperties and in this class; readExternal reads the
     * static field on each call, so instruments read after the change use the new provider.
     */
    public static void setCanonicalSymbolProvider(CanonicalSymbolProvider canonicalSymbolProvider) {
        InstrumentProperties.setCanonicalSymbolProvider(canonicalSymbolProvider);
        Instrument.canonicalSymbolProvider = canonicalSymbolProvider;
    }

    /**
     * Volatile so a provider installed by one thread is seen by threads deserializing in others;
     * the default lambda returns its input.
     */
    private static volatile CanonicalSymbolProvider canonicalSymbolProvider = symbol -> symbol; // by default, does nothing

    //----------------------------------------------------------------------------------------
    // SERIALIZATION
    //----------------------------------------------------------------------------------------

    public Object readResolve() throws ObjectStreamException {
        // Delegates to USD's readResolve(Instrument), so whichever class createUSD built USD as
        // decides how deserialized instruments are resolved.
        return USD.readResolve(this);
    }

    /**
     * Any instance carrying USD's id resolves to the singleton; every other instance is kept.
     */
    protected Instrument readResolve(Instrument instrument) throws ObjectStreamException {
        if (instrument.getInstrumentId() == USD.getInstrumentId()) {
            return USD;
        }
        return instrument;
    }

    /**
     * Protected so the class named in the service resource can supply its own USD. While USD is
     * still null, as during the static initializer, it builds a self-parented CASH root with id 1,
     * symbol and description USD_CURRENCY, price 1 and Currency.USD. The Currency is set
     * explicitly because createOwnCurrencyInstrument attaches nothing to a cash instrument that is
     * its own currency.
     */
    protected Instrument createUSD() {
        if (USD != null) {
            return USD;
        }
        return buildRoot(InstrumentType.CASH, 1, USD_CURRENCY, USD_CURRENCY)
            .withPrice(1)
            .withCurrency(Currency.USD)
            .build();
    }

    /**
     * Starting point of every property setter; it copies the current snapshot so the new one
     * differs only in the fields the caller changes.
     */
    private InstrumentProperties.Builder copyingBuilder() {
        return new InstrumentProperties.Builder(instrumentProperties);
    }

    //----------------------------------------------------------------------------------------
    // STATIC CLASS INITIALIZATION
    //----------------------------------------------------------------------------------------

    static {
        // the Instrument implementation named in META-INF/services, if any, creates USD
        ClassLoader cl = Instrument.class.getClassLoader();
        // Looks for the service resource on this class's class loader; only the first line of the
        // resource is read and taken as a class name.
        InputStream is = cl
            .getResourceAsStream("META-INF/services/com.fenvetro.tos.data.Instrument");
        Instrument instance;
        if (is != null) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String className = br.readLine();
                // The class is created through its no-arg constructor and cast to Instrument, so
                // it has to be a subclass; any listed failure becomes a RuntimeException, which
                // stops class initialization.
                instance = (Instrument) cl
                    .loadClass(className)
                    .newInstance();
            } catch (IOException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unexpected: " + e);
            }
        } else {
            instance = new Instrument();
        }
        // Runs after every static field declared above, including the indexers and
        // canonicalSymbolProvider, so USD creation can use them; code that reads USD during this
        // call sees null.
        USD = instance.createUSD();
    }

    //----------------------------------------------------------------------------------------
    // BUILDERS CLASSES
    //----------------------------------------------------------------------------------------

    public static class Builder {

        /**
         * Null until createOwnParent or withParentInstrument sets it; a null parent at build time
         * makes the instrument its own parent.
         */
        private Instrument parent;
        private final InstrumentProperties.Builder propertiesBuilder = new InstrumentProperties.Builder();
        /**
         * Handed to the built instrument as is, so instruments built twice from one Builder share
         * this PricesAndGreeks object.
         */
        private final PricesAndGreeks pricesAndGreeks = new PricesAndGreeks();

        /**
         * Only type and symbol are set and the parent stays null, so the built currency is its own
         * parent.
         */
        public static Builder createCurrency(@NotNull InstrumentType type, @NotNull String currencySymbol) {
            Objects.requireNonNull(type);
            Objects.requireNonNull(currencySymbol);
            return new Builder()
                .withType(type)
                .withSymbol(currencySymbol);
        }

        public Builder createOwnParent(@NotNull String underlyingSymbol) {
            return createOwnParent(underlyingSymbol, null);
        }

        /**
         * Type and symbol must already be set on this builder, or requireNonNull throws with the
         * shown message; any parent generated here has ID_UNDEFINED.
         */
        public Builder createOwnParent(@NotNull String underlyingSymbol, @Nullable String productSymbol) {
            Objects.requireNonNull(underlyingSymbol, "underlying symbol is null");
            InstrumentType type = Objects.requireNonNull(propertiesBuilder.getType(), "type is null");
            String symbol = Objects.requireNonNull(propertiesBuilder.getSymbol(), "symbol is null");
            parent = createParent(type, symbol, underlyingSymbol, productSymbol);
            return this;
        }

        /**
         * Options get a future parent when their symbol starts with './', a product symbol is
         * given, or the underlying starts with '/'; otherwise an INDEX root. Futures get a PRODUCT
         * root, with the product symbol derived from the underlying when none is given. Other
         * types get null, which build() turns into self-parenting. A future parent is itself built
         * with a product parent, which makes a three-level chain for options on futures.
         */
        private static Instrument createParent(@NotNull InstrumentType childType, @NotNull String childSymbol,
                                               @NotNull String underlyingSymbol, @Nullable String productSymbol)
        {
            if (isOption(childType)) {
                if (childSymbol.startsWith("./") ||
                    productSymbol != null ||
                    underlyingSymbol.startsWith("/"))
                {
                    return Instrument.createFutureInstrument(ID_UNDEFINED, underlyingSymbol,
                        productSymbol, "", 1, 0, 0, 0);
                } else {
                    return Instrument.createRootInstrument(InstrumentType.INDEX, ID_UNDEFINED,
                        underlyingSymbol, "");
                }
            } else if (isFuture(childType)) {
                if (productSymbol == null)
                    productSymbol = SymbolUtil.getFuturesRootSymbol(underlyingSymbol);
                return Instrument.createRootInstrument(InstrumentType.PRODUCT,
                    ID_UNDEFINED, productSymbol, "");
            }
            return null;
        }

        /**
         * Also needs type and symbol set first. When createCurrencyInstrument returns null,
         * because this instrument already is that currency, neither the currency instrument nor
         * the Currency value is set here.
         */
        public Builder createOwnCurrencyInstrument(@NotNull String currencySymbol) {
            Objects.requireNonNull(currencySymbol, "currency symbol is null");
            InstrumentType type = Objects.requireNonNull(propertiesBuilder.getType(), "type is null");
            String symbol = Objects.requireNonNull(propertiesBuilder.getSymbol(), "symbol is null");
            Instrument currencyInstrument = createCurrencyInstrument(type, symbol, ID_UNDEFINED,
                currencySymbol, "");
            if (currencyInstrument != null) {
                propertiesBuilder
                    .withCurrencyInstrument(currencyInstrument)
                    .withCurrency(findCurrencyBySymbol(currencyInstrument.getSymbol()));
            }
            return this;
        }

        public Builder createOwnCurrencyUsd() {
            return createOwnCurrencyInstrument(USD_CURRENCY);
        }

        /**
         * Builds a new properties snapshot on each call; the constructor then attaches it, the
         * parent and this builder's PricesAndGreeks.
         */
        public Instrument build() {
            InstrumentProperties properties = propertiesBuilder.build();
            return new Instrument(parent, properties, pricesAndGreeks);
        }

        //----------------------------------------------------------------------------------------
        // delegating builders methods
        //----------------------------------------------------------------------------------------

        public Builder withParentInstrument(Instrument parent) {
            this.parent = parent;
            return this;
        }

        public Builder withInstrumentId(int instrumentId) {
            propertiesBuilder.withInstrumentId(instrumentId);
            return this;
        }

        /**
         * Has to be called before createOwnParent and createOwnCurrencyInstrument, which read the
         * symbol back from the properties builder.
         */
        public Builder withSymbol(String symbol) {
            propertiesBuilder.withSymbol(symbol);
            return this;
        }

        /**
         * Has to be called before withBeta, createOwnParent and createOwnCurrencyInstrument, which
         * all read the type.
         */
        public Builder withType(InstrumentType type) {
            propertiesBuilder.withType(type);
            return this;
        }

        /**
         * Copies the Currency value from the given instrument, so a null instrument throws
         * NullPointerException here.
         */
        public Builder withCurrencyInstrument(Instrument currencyInstrument) {
            propertiesBuilder.withCurrencyInstrument(currencyInstrument);
            propertiesBuilder.withCurrency(currencyInstrument.getCurrency());
            return this;
        }

        /**
         * Sets only the Currency value; no currency instrument is attached.
         */
        public Builder withCurrency(Currency currency) {
            propertiesBuilder.withCurrency(currency);
            return this;
        }

        public Builder withExpirationStyle(ExpirationStyle expirationStyle) {
            propertiesBuilder.withExpirationStyle(expirationStyle);
            return this;
        }

        public Builder withMini(boolean mini) {
            propertiesBuilder.withMini(mini);
            return this;
        }

        public Builder withSpc(double spc) {
            propertiesBuilder.withSpc(spc);
            return this;
        }

        public Builder withDv(double dv) {
            propertiesBuilder.withDv(dv);
            return this;
        }

        public Builder withStatus(InstrumentStatus status) {
            propertiesBuilder.withStatus(status);
            return this;
        }

        public Builder withOptionType(OptionType optionType) {
            propertiesBuilder.withOptionType(optionType);
            return this;
        }

        public Builder withIndustry(int industry) {
            propertiesBuilder.withIndustry(industry);
            return this;
        }

        public Builder withTradeability(Tradeability tradeability) {
            propertiesBuilder.withTradeability(tradeability);
            return this;
        }

        public Builder withOptionEligible(boolean optionEligible) {
            propertiesBuilder.withOptionEligible(optionEligible);
            return this;
        }

        public Builder withSubType(InstrumentSubType subType) {
            propertiesBuilder.withSubType(subType);
            return this;
        }

        public Builder withFrontEndLoad(boolean frontEndLoad) {
            propertiesBuilder.withFrontEndLoad(frontEndLoad);
            return this;
        }

        public Builder withTdaSourceUnresolved(boolean tdaSourceUnresolved) {
            propertiesBuilder.withTdaSourceUnresolved(tdaSourceUnresolved);
            return this;
        }

        public Builder withFirstNoticeDay(int firstNoticeDay) {
            propertiesBuilder.withFirstNoticeDayId(firstNoticeDay);
            return this;
        }

        public Builder withFirstDeliveryDay(int firstDeliveryDay) {
            propertiesBuilder.withFirstDeliveryDay(firstDeliveryDay);
            return this;
        }

        public Builder withMmy(String mmy) {
            propertiesBuilder.withMmy(mmy);
            return this;
        }

        public Builder withStrike(double strike) {
            propertiesBuilder.withStrike(strike);
            return this;
        }

        public Builder withDescription(String description) {
            propertiesBuilder.withDescription(description);
            return this;
        }

        /**
         * Takes a day id; the deprecated millisecond builder converts through
         * getNormalizedExpiration before it gets here.
         */
        public Builder withRealExpirationDay(int realExpirationDayId) {
            propertiesBuilder.withRealExpiration(realExpirationDayId);
            return this;
        }

        public Builder withLastTradingDay(int lastTradingDay) {
            propertiesBuilder.withLastTradingDay(lastTradingDay);
            return this;
        }

        public Builder withSettlementType(SettlementType settlementType) {
            propertiesBuilder.withSettlementType(settlementType);
            return this;
        }

        public Builder withEuropean(boolean european) {
            propertiesBuilder.withEuropean(european);
            return this;
        }

        public Builder withCusip(String cusip) {
            propertiesBuilder.withCusip(cusip);
            return this;
        }

        public Builder withOpol(String opol) {
            propertiesBuilder.withOpol(opol);
            return this;
        }

        public Builder withTradingScheduleId(int tradingScheduleId) {
            propertiesBuilder.withTradingScheduleId(tradingScheduleId);
            return this;
        }

        /**
         * Does not set the id; pair it with withTradingScheduleId, as fullBuilder does.
         */
        public Builder withTradingSchedule(Schedule tradingSchedule) {
            propertiesBuilder.withTradingSchedule(tradingSchedule);
            return this;
        }

        public Builder withAdditionalUnderlyings(String additionalUnderlyings) {
            propertiesBuilder.withAdditionalUnderlyings(additionalUnderlyings);
            return this;
        }

        public Builder withPriceIncrements(PriceIncrements priceIncrements) {
            propertiesBuilder.withPriceIncrements(priceIncrements);
            return this;
        }

        public Builder withInitialMargin(double initialMargin) {
            propertiesBuilder.withInitialMargin(initialMargin);
            return this;
        }

        public Builder withMaintenanceMargin(double maintenanceMargin) {
            propertiesBuilder.withMaintenanceMargin(maintenanceMargin);
            return this;
        }

        public Builder withRefSymbol(String refSymbol) {
            propertiesBuilder.withRefSymbol(refSymbol);
            return this;
        }

        public Builder withExchangeTradingHours(String exchangeTradingHours) {
            propertiesBuilder.withExchangeTradingHours(exchangeTradingHours);
            return this;
        }

        public Builder withInterestRate(double interestRate) {
            propertiesBuilder.withInterestRate(interestRate);
            return this;
        }

        public Builder withFake(boolean fake) {
            propertiesBuilder.withFake(fake);
            return this;
        }

        /**
         * Null keeps any tags already in the builder rather than clearing them.
         */
        public Builder withTags(String tags) {
            if (tags != null)
                propertiesBuilder.withTags(new Tags(tags));
            return this;
        }

        /**
         * Each tag adder sets one field on the Tags object that getTagsOrCreate returns and hands
         * back this builder for chaining.
         */
        public Builder addFredFrequencyTag(FrequencyType fredFrequency) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setFredFrequency(fredFrequency);
            return this;
        }

        public Builder addFredUnitsTag(String fredUnits) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setFredUnits(fredUnits);
            return this;
        }

        public Builder addFredUnitsShortTag(String fredUnitsShort) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setFredUnitsShort(fredUnitsShort);
            return this;
        }

        public Builder addFredCategoriesTag(Set<Integer> fredCategories) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setFredCategories(fredCategories);
            return this;
        }

        public Builder addSeasonalAdjustmentTypeTag(SeasonalAdjustmentType seasonalAdjustmentType) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setSeasonalAdjustmentType(seasonalAdjustmentType);
            return this;
        }

        public Builder addFredPopularityTag(int fredPopularity) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setPopularity(fredPopularity);
            return this;
        }

        public Builder addObservationStartDateTag(long observationStartDate) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setObservationStartDate(observationStartDate);
            return this;
        }

        public Builder addObservationEndDateTag(long observationEndDate) {
            Tags tags = propertiesBuilder.getTagsOrCreate();
            tags.setObservationEndDate(observationEndDate);
            return this;
        }

        /**
         * Price setters write straight into the PricesAndGreeks that build() hands over.
         */
        public Builder withAskPrice(double askPrice) {
            pricesAndGreeks.setAskPrice(askPrice);
            return this;
        }

        public Builder withBidPrice(double bidPrice) {
            pricesAndGreeks.setBidPrice(bidPrice);
            return this;
        }

        public Builder withPrice(double price) {
            pricesAndGreeks.setPrice(price);
            return this;
        }

        public Builder withYesterdayPrice(double yesterdayPrice) {
            pricesAndGreeks.setYesterdayPrice(yesterdayPrice);
            return this;
        }

        /**
         * Validates against the type already set on this builder; with no type set, isOption(null)
         * is false and an option's non-NaN beta passes unchecked, so withType has to come first.
         */
        public Builder withBeta(double beta) {
            InstrumentType type = propertiesBuilder.getType();
            validateBeta(beta, type);
            pricesAndGreeks.setBeta(beta);
            return this;
        }

        public Builder withSUS(String sus) {
            propertiesBuilder.withSUS(sus);
            return this;
        }

        public Builder withSSID(String ssid) {
            propertiesBuilder.withSSID(ssid);
            return this;
        }

        public Builder withSUQS(String suqs) {
            propertiesBuilder.withSUQS(suqs);
            return this;
        }

        public Builder withSecClassLvl1(SecurityClassificationLevel1 secClassLvl1) {
            propertiesBuilder.withSecClassLvl1(secClassLvl1);
            return this;
        }

        public Builder withSecClassLvl2(SecurityClassificationLevel2 secClassLvl2) {
            propertiesBuilder.withSecClassLvl2(secClassLvl2);
            return this;
        }

        public Builder withSecClassLvl3(SecurityClassificationLevel3 secClassLvl3) {
            propertiesBuilder.withSecClassLvl3(secClassLvl3);
            return this;
        }

        public Builder withIssuerClassLvl1(IssuerClassificationLevel1 issuerClassLvl1) {
            propertiesBuilder.withIssuerClassLvl1(issuerClassLvl1);
            return this;
        }

        public Builder withIssuerClassLvl2(IssuerClassificationLevel2 issuerClassLvl2) {
            propertiesBuilder.withIssuerClassLvl2(issuerClassLvl2);
            return this;
        }

        public Builder withIceHedge(String iceHedge) {
            propertiesBuilder.withIceHedge(iceHedge);
            return this;
        }

        public Builder withCsgCode(CsgCode csgCode) {
            propertiesBuilder.withCsgCode(csgCode);
            return this;
        }

        public Builder withDxfeedSym(String dxFeedSym) {
            propertiesBuilder.withDxFeedSym(dxFeedSym);
            return this;
        }

        public Builder withSweepFundInd(boolean sweepFundInd) {
            propertiesBuilder.withSweepFundInd(sweepFundInd);
            return this;
        }

        public Builder withConvertibleType(String convertibleType) {
            propertiesBuilder.withConvertibleType(convertibleType);
            return this;
        }

        public Builder withLevRate(int levRate) {
            propertiesBuilder.withLevRate(levRate);
            return this;
        }

    }
}
