/*
 * Holds every global setting as text in one string-to-string property map, and turns those strings
 * into typed values on demand. Typed getters either parse on each call or parse once into
 * transient cache fields, and they fall back to a default when a key is absent or will not parse.
 * Setters format the value back into the same map and then either clear the matching cache or
 * replace it, so the next read reflects the write. Per-firm keys are built by joining a
 * clearing-firm enum name with a suffix. The keyed constructor signs the support phone numbers
 * with RSA before copying the map. Equality and hashing depend only on the map, so version and
 * cache fields never affect them.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.kit.MarginingParametersFactory;
import com.fenvetro.tos.chat.GlobalNewsRssProperty;
import com.fenvetro.tos.data.cfg.ConfigurationVersion;
import com.fenvetro.tos.data.futuresnow.FuturesNowTimeFrame;
import com.fenvetro.tos.data.futuresnow.FuturesNowTimeScheduleEncoder;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.data.supportdepartment.SupportDepartmentDataEncoder;
import com.fenvetro.tos.data.transitiongroup.TransitionGroupDateEncoder;
import com.fenvetro.tos.enums.CNBCMode;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.OnAirMode;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.TransitionGroup;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.MarkAndVolatilityCodec;
import com.fenvetro.tos.util.UmdrOffsetGroupCodec;
import com.fenvetro.tos.util.tda.InstrumentUtil;
import com.fenvetro.util.TosStringUtil;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jcip.annotations.NotThreadSafe;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances built by the map-taking constructors wrap their properties in an unmodifiable map, so
 * every setter called on them throws UnsupportedOperationException. Only the no-arg constructor
 * yields a writable instance, and the static preset factory relies on that.
 */
@NotThreadSafe // does not use concurrent collections
public class GlobalParameters implements Serializable, GlobalNewsRssProperty {

    private static final long serialVersionUID = 76236452154212324L;
    private static final Logging log = Logging.getLogging(GlobalParameters.class);

    /**
     * Built from an empty map with no key, so no signing step runs. isClientMuxOn tests for this
     * exact instance by identity, not by equals, so a separate instance with the same empty
     * properties does not get the same lenient treatment.
     */
    public static final GlobalParameters DEFAULT = new GlobalParameters(Collections.emptyMap(), ConfigurationVersion.ZERO_VERSION);
    /**
     * Built through the no-arg constructor, so unlike DEFAULT its map stays writable. It carries
     * only the platform data-center entry written by the factory.
     */
    public static final GlobalParameters SCHWAB_DEFAULT = setUpDefaultSchwabGP();
    /**
     * Sentinel returned by getTdauCapRatio when the key is unset. Double.MAX_VALUE is not a whole
     * number under setDouble's check, so writing it stores "1.7976931348623157E308", and that text
     * parses back to exactly the same double.
     */
    public static final double NULL_RATIO = Double.MAX_VALUE;
    /**
     * Sentinel returned by both TDAU time-offset getters when their keys are unset. setLong writes
     * it as plain decimal digits, and those digits parse back exactly.
     */
    public static final long NULL_TIME = Long.MAX_VALUE;
    /**
     * Fallback for getNewsFeedSourceUpdateInterval, which its javadoc gives in milliseconds: 60000
     * ms is one minute.
     */
    public static final long DEFAULT_NEWS_FEED_UPDATE_INTERVAL = 60000;
    /**
     * Both RSS period getters return this value in two cases: when the key is missing or
     * unparsable, and when the stored value is zero or negative.
     */
    private static final int DEFAULT_RSS_NEWSFEED_PARSING_PERIOD = 14;
    private static final int DEFAULT_EQUITY_SETTLEMENT_DAYS = 3;
    private static final int DEFAULT_MANDATORY_AUTO_LOCK_DEFAULT_TIMEOUT = 24 * 60; //24h = 1440 min
    /**
     * fetchDefaultTimeout maps each named timeout key to one of these constants. Only the HK key
     * gets the shorter 30-minute fallback, and any unrecognised key falls through to the OTH
     * value.
     */
    private static final int DEFAULT_MANDATORY_AUTO_LOCK_HK_DEFAULT_TIMEOUT = 30; //30 min
    private static final int DEFAULT_MANDATORY_AUTO_LOCK_SG_DEFAULT_TIMEOUT = 24 * 60; //24h = 1440 min
    private static final int DEFAULT_MANDATORY_AUTO_LOCK_CA_DEFAULT_TIMEOUT = 24 * 60; //24h = 1440 min
    private static final int DEFAULT_MANDATORY_AUTO_LOCK_OTH_DEFAULT_TIMEOUT = 24 * 60; //24h = 1440 min

    /**
     * Returned by getExtoSymbols only when the EXTO_SYMBOLS key is absent altogether. A stored
     * empty value gives an empty set instead. The set is unmodifiable, so callers cannot alter
     * this shared default.
     */
    public static final Set<String> DEFAULT_EXTO_SYMBOLS =
        Collections.unmodifiableSet(Arrays.stream("FXI,SPY,EEM,GLD,USO,TLT,QQQ,AAPL,FB".split(",")).collect(Collectors.toSet()));

    public static final String DEFAULT_PUBLISH_EXECUTIONS_SCHEDULE = "0 6 t * * * 780";

    /**
     * Each key constant's string value is the literal text stored in the map. Changing a value
     * here therefore stops reading data already stored under the old text, even though the
     * constant's name stays the same.
     */
    private static final String INTEREST_RATE = "INTEREST_RATE";
    private static final String TRADE_DESK_LIMIT = "TRADE_DESK_LIMIT";
    private static final String QUOTE_DELAY = "QUOTE_DELAY";
    private static final String CHART_DELAY = "CHART_DELAY";
    private static final String FUTURES_QUOTE_DELAY = "FUTURES_QUOTE_DELAY";
    private static final String FUTURES_CHART_DELAY = "FUTURES_CHART_DELAY";
    private static final String FOREX_QUOTE_DELAY = "FOREX_QUOTE_DELAY";
    private static final String FOREX_CHART_DELAY = "FOREX_CHART_DELAY";
    private static final String OPTIONS_QUOTE_DELAY = "OPTIONS_QUOTE_DELAY";
    private static final String OPTIONS_CHART_DELAY = "OPTIONS_CHART_DELAY";
    private static final String CNBC_MODE = "CNBC_MODE";
    private static final String ON_AIR_MODE = "ON_AIR_MODE";
    private static final String ALLOW_OVERNIGHT_FUNDS = "ALLOW_OVERNIGHT_FUNDS";
    private static final String GLOBAL_NEWS_RSS_FEED_PARSING_ENABLED = "GLOBAL_NEWS_RSS_FEED_PARSING_ENABLED";
    private static final String GLOBAL_NEWS_RSS_FEED_PARSING_PERIOD = "GLOBAL_NEWS_RSS_FEED_PARSING_PERIOD";
    private static final String FUTURES_NOW_SCHEDULE = "FUTURES_NOW_SCHEDULE";
    private static final String SYMBOL_MAPPINGS = "SYMBOL_MAPPINGS";

    // -- Loaded content version
    private final ConfigurationVersion version;
    /**
     * Backing store for every setting. It is a plain HashMap only when built by the no-arg
     * constructor, and an unmodifiable copy otherwise. HashMap accepts null values, so a setter
     * given null leaves the key present with a null value. containsKey-based getters then treat
     * the key as set, not absent.
     */
    private final Map<String, String> properties;

    /**
     * If value is in range [0; 1000] (inclusive), then return that value,
     * if value is out of that range then return the nearest bound.
     */
    public static double fixValue(double value) {
        // The test is written as !(value >= 0) instead of value < 0 so that NaN also fails it and
        // becomes 0. Traces: -5 gives 0, 1500 gives 1000, NaN gives 0, and 250.5 is returned
        // unchanged.
        if (!(value >= 0))
            value = 0;
        // Reached with NaN already replaced, so at this point only values above 1000 are clamped
        // down to 1000.
        if (!(value <= 1000))
            value = 1000;
        return value;
    }

    // -- Lazily parsed and cached paresed values
    private ConfigurationVersion ngOmsVersion = ConfigurationVersion.ZERO_VERSION;
    /**
     * These two fields and ngOmsVersion are not transient, so they travel with serialization. They
     * are not part of properties, so equals and hashCode ignore them. The parameters stay null
     * until getNgOmsVolatilityParameters borrows the shared ones or the setter supplies its own.
     */
    private VolatilityParametersImpl ngOmsVolatilityParameters;

    // cached parsed USA margining parameters
    private transient MarginingParameters usaMarginingParameters;

    // cached parsed values
    private transient Double interestRate;
    /**
     * Every cache field here is transient. After deserialization they are therefore null, and each
     * getter rebuilds its value from properties on first use; null always means not parsed yet.
     * This map is filled one firm at a time by getSystemFeeRates, and setSystemFeeRates replaces
     * it as a whole.
     */
    private transient Map<ClearingFirm, SystemFeeRates> systemFeeRates; // cached parsed fee rates
    /**
     * Cached Boolean flags use the wrapper type so that null can mark "not yet read", distinct
     * from a parsed false.
     */
    private transient Boolean finraRestrictionsActivated;
    private transient Boolean futuresDTBP;
    private transient Boolean allowFallbackToEdge;
    private transient Boolean futuresMarkValueInBPAllowed;
    private transient Map<ClearingFirm, Boolean> autoPositionEffectEnabled;
    private transient VolatilityParametersImpl volatilityParameters;
    private transient UmdrOffsetParameters umdrOffsetParameters;
    private transient SymbolIconsParameters symbolIconsParameters;
    /**
     * Only these two caches are volatile. Their getters copy the field into a local once, so a
     * setter clearing it between the null check and the return cannot make the getter return null.
     */
    private transient volatile Set<String> extoSymbols;
    private transient volatile Set<String> topKeywords;
    /**
     * Holds whatever SymbolMapping.decode returned on first use, or the exact map object last
     * passed to setSymbolMappings.
     */
    private transient Map<String, String> symbolMappings;

    /**
     * The only constructor that leaves properties writable. It does not sign anything, because it
     * takes no input map or key.
     */
    public GlobalParameters() {
        properties = new HashMap<>();
        version = ConfigurationVersion.getCurrentVersion(0);
    }

    /**
     * Passes a null key, so signPhoneNumbers returns the given map untouched and any signatures
     * already in it are kept as supplied.
     */
    public GlobalParameters(Map<String, String> properties, ConfigurationVersion version) {
        this(properties, version, null);
    }

    /**
     * Signing runs on the caller's map before the copy is made. When that map holds
     * SUPPORT_PHONE_NUMBERS and key is non-null, the caller's map must accept put, and the
     * caller's own map ends up holding the signatures too.
     */
    public GlobalParameters(Map<String, String> properties, ConfigurationVersion version, byte[] key) {
        Map<String, String> propertiesWithSignatures = signPhoneNumbers(properties, key);
        // Copying decouples the instance from later changes to the caller's map. Wrapping the copy
        // makes this instance read-only.
        this.properties = Collections.unmodifiableMap(new HashMap<>(propertiesWithSignatures));
        this.version = version;
    }

    public int getTradeDayId(Instrument instrument, TimingContext timingContext, long time) {
        // An instrument counts as exto only on an exact, case-sensitive match of its symbol
        // against getExtoSymbols. Those may be the built-in defaults when the key was never
        // stored.
        return InstrumentUtil.getTradeDayId(instrument, timingContext, time, getExtoSymbols().contains(instrument.getSymbol()));
    }

    public Map<ClearingFirm, Integer> getMarginProfileIdByClearing() {
        // The result has one entry for every firm in ClearingFirm.VALUES, with 0 for any firm that
        // has no stored or parsable profile id.
        Map<ClearingFirm, Integer> result = new EnumMap<>(ClearingFirm.class);
        for (ClearingFirm firm : ClearingFirm.VALUES)
            result.put(firm, getClearingFirmMarginProfileId(firm));
        return result;
    }

    public boolean isDefaultMarginProfileId(int profileId) {
        // Matches against all per-firm ids, including the 0 placeholders. So 0 counts as a default
        // profile whenever at least one firm has no profile stored.
        return getMarginProfileIdByClearing().containsValue(profileId);
    }

    public Map<ClearingFirm, Integer> getFuturesMarginProfileIdByClearing() {
        Map<ClearingFirm, Integer> result = new EnumMap<>(ClearingFirm.class);
        for (ClearingFirm firm : ClearingFirm.VALUES)
            result.put(firm, getClearingFirmFutureMarginProfileId(firm));
        return result;
    }

    /**
     * Returns true if the profile is the global futures profile
     * or one of the default futures profiles by clearing firm.
     */
    public boolean isDefaultFuturesMarginProfileId(int profileId) {
        // The global futures profile is checked first, and the per-firm map is built only when
        // that check fails.
        return getGlobalFuturesMarginProfileId() == profileId || getFuturesMarginProfileIdByClearing().containsValue(profileId);
    }

    /**
     * Reads the FIRM_MRP value as a long and narrows it to int, so values outside int range wrap.
     * For example, 4294967297 becomes 1. A missing or non-numeric value gives 0.
     */
    private int getClearingFirmMarginProfileId(ClearingFirm firm) {
        // assume 0 is no profile
        return (int) getLong(getClearingMarginProfileKey(firm), 0L);
    }

    private static String getClearingMarginProfileKey(ClearingFirm firm) {
        // Uses the raw enum name with no space replacement, unlike getClearingFirmPropertyKey. A
        // firm named FIRM maps to the key FIRM_MRP.
        return firm.name() + "_MRP";
    }

    /**
     * Same narrowing and 0 fallback as the stock margin profile lookup, but read from the
     * FIRM_FMRP key.
     */
    private int getClearingFirmFutureMarginProfileId(ClearingFirm firm) {
        // assume 0 is no profile
        return (int) getLong(getClearingFuturesMarginProfileKey(firm), 0L);
    }

    private static String getClearingFuturesMarginProfileKey(ClearingFirm firm) {
        return firm.name() + "_FMRP";
    }

    public void setMarginProfileIdByClearing(Map<ClearingFirm, Integer> values) {
        // Overwrites the entry for every firm, not only those present in values. A firm missing
        // from values is stored as "0", which the getters read back as no profile. No cache needs
        // clearing, because the getters reread the map on every call.
        for (ClearingFirm firm : ClearingFirm.VALUES)
            properties.put(getClearingMarginProfileKey(firm), Integer.toString(values.getOrDefault(firm, 0)));
    }

    public void setFuturesMarginProfileIdByClearing(Map<ClearingFirm, Integer> values) {
        // Writes FIRM_FMRP for every firm, with the same "0" for firms absent from values.
        for (ClearingFirm firm : ClearingFirm.VALUES)
            properties.put(getClearingFuturesMarginProfileKey(firm), Integer.toString(values.getOrDefault(firm, 0)));
    }

    @Deprecated
    public MarginingParameters getMarginingParameters() {
        // Parses the USA keys once. Later reads reuse the same object until setMarginingParameters
        // clears the cache.
        if (usaMarginingParameters == null)
            usaMarginingParameters = getMarginingParameters(USA_MARGIN);
        return usaMarginingParameters;
    }

    @Deprecated
    public void setMarginingParameters(MarginingParameters parameters) {
        // The nine values are written first and the cache is dropped afterwards, so the next
        // getMarginingParameters call reparses exactly what was just stored.
        setMarginingParameters(USA_MARGIN, parameters);
        usaMarginingParameters = null;
    }

    public double getInterestRate() {
        // The fallback of 0.04 also applies to an unparsable stored value, and that fallback is
        // then cached like a real value until setInterestRate clears it.
        if (interestRate == null)
            // 0.04 is default interest rate
            interestRate = getDouble(INTEREST_RATE, 0.04);
        return interestRate;
    }

    public void setInterestRate(double rate) {
        // setDouble stores whole rates without a fraction, so 2.0 is written as "2".
        setDouble(INTEREST_RATE, rate);
        interestRate = null;
    }

    public int getGlobalFuturesMarginProfileId() {
        // Returns 0 both when the key is absent and when its text is not a valid int.
        return getInteger(GLOBAL_FUTURES_MARGIN_PROFILE, 0);
    }

    public void setGlobalFuturesMarginProfileId(int profileId) {
        setInteger(GLOBAL_FUTURES_MARGIN_PROFILE, profileId);
    }

    public double getFuturesIntradayMarginMinimum() {
        // Read afresh on every call, with no cache; the fallback comes from the library's default
        // limits.
        return getDouble(FUTURES_INTRADAY_MARGIN_MINIMUM, TosMarginLimits.DEFAULT.getFuturesIntradayMarginMinimum());
    }

    public void setFuturesIntradayMarginMinimum(double futuresIntradayMarginMinimum) {
        setDouble(FUTURES_INTRADAY_MARGIN_MINIMUM, futuresIntradayMarginMinimum);
    }

    public double getFuturesIntradayNetLiqReqMinimum() {
        return getDouble(FUTURES_INTRADAY_NETLIQ_REQ_MINIMUM, TosMarginLimits.DEFAULT.getFuturesIntradayNetLiqReqMinimum());
    }

    public void setFuturesIntradayNetLiqReqMinimum(double futuresIntradayNetLiqReqMinimum) {
        setDouble(FUTURES_INTRADAY_NETLIQ_REQ_MINIMUM, futuresIntradayNetLiqReqMinimum);
    }

    public Set<String> getExtoSymbols() {
        // A single read of the volatile field. All later logic works on this local copy.
        Set<String> currentExtoSymbols = this.extoSymbols;
        if (currentExtoSymbols == null) {
            // containsKey separates two cases. An absent key means use the built-in defaults,
            // while a present key, even with an empty or null value, means use exactly what is
            // stored.
            if (properties.containsKey(EXTO_SYMBOLS)) {
                String symbols = properties.get(EXTO_SYMBOLS);
                if (symbols == null) {
                    symbols = "";
                }
                // Splits on commas and drops blank pieces, without trimming the rest. For example,
                // "SPY, ,QQQ" gives {SPY, QQQ}, but "SPY, QQQ" keeps " QQQ" with its leading
                // space.
                currentExtoSymbols = this.extoSymbols = Collections.unmodifiableSet(
                        Arrays.stream(symbols.split(","))
                                .filter(StringUtils::isNotBlank)
                                .collect(Collectors.toSet()));
            } else {
                // The default set is not cached, so every call repeats the containsKey check until
                // a value is stored under the key.
                currentExtoSymbols = DEFAULT_EXTO_SYMBOLS;
            }
        }
        return currentExtoSymbols;
    }

    public Set<String> getTopNewsKeywords() {
        Set<String> currentTopNewsKeywords = this.topKeywords;
        if (currentTopNewsKeywords == null) {
            // Follows the same absent-versus-present rule as getExtoSymbols, but for the top-news
            // keyword key.
            if (properties.containsKey(TOP_NEWS_KEYWORDS)) {
                String keywords = properties.get(TOP_NEWS_KEYWORDS);
                if (keywords == null) {
                    keywords = "";
                }
                currentTopNewsKeywords = this.topKeywords = Collections.unmodifiableSet(
                        Arrays.stream(keywords.split(","))
                                .filter(StringUtils::isNotBlank)
                                .collect(Collectors.toSet()));
            } else {
                // When the key is absent, the result is a one-element set holding the empty
                // string, not an empty set. The stored-value branch drops blank pieces, so its
                // result never contains the empty string.
                currentTopNewsKeywords = Collections.singleton("");
            }
        }
        return currentTopNewsKeywords;
    }

    public void setExtoSymbols(Set<String> symbols) {
        // A null or empty set is stored as an empty value rather than by removing the key. The
        // getter then returns an empty set instead of the built-in defaults.
        if (CollectionUtils.isEmpty(symbols)) {
            properties.put(EXTO_SYMBOLS, "");
        } else {
            // Joined in the set's own iteration order. A symbol that itself contains a comma would
            // come back as separate entries on the next read.
            properties.put(EXTO_SYMBOLS, symbols.stream().collect(Collectors.joining(",")));
        }
        // Cleared after the write so the next getExtoSymbols call reparses the new text.
        this.extoSymbols = null;
    }

    public UmdrOffsetParameters getUmdrCalculationOffsetSymbols() {
        if (umdrOffsetParameters == null) {
            // Decoded on first use only. The codec's result is what every later call returns until
            // the setter replaces it.
            umdrOffsetParameters = UmdrOffsetGroupCodec.decodeUmdrOffsetParameters(properties.get(UMDR_CALCULATION_OFFSET_SYMBOLS));
        }
        return umdrOffsetParameters;
    }

    public void setUmdrCalculationOffsetSymbols(UmdrOffsetParameters parameters) {
        // The cache takes the caller's object directly, and the encoded form is written
        // afterwards. Getter and map therefore agree only as far as the codec round-trips.
        umdrOffsetParameters = parameters;
        properties.put(UMDR_CALCULATION_OFFSET_SYMBOLS, UmdrOffsetGroupCodec.encodeUmdrOffsetParameters(parameters));
    }

    public void setTopNewsKeywords(Set<String> keywords) {
        if (CollectionUtils.isEmpty(keywords)) {
            properties.put(TOP_NEWS_KEYWORDS, "");
        } else {
            properties.put(TOP_NEWS_KEYWORDS, keywords.stream().collect(Collectors.joining(",")));
        }
        this.topKeywords = null;
    }

    public TosMarginLimits getMarginLimits() {
        // Both limits are read afresh, so the result reflects the stored values, or
        // TosMarginLimits.DEFAULT for any missing one.
        TosMarginLimits.Builder builder = new TosMarginLimits.Builder();
        builder.setFuturesIntradayMarginMinimum(getFuturesIntradayMarginMinimum());
        builder.setFuturesIntradayNetLiqReqMinimum(getFuturesIntradayNetLiqReqMinimum());
        return builder.build();
    }

    public boolean isFINRAUnbalancedRestrictionsAllowed() {
        // Read once and cached; an absent key gives false. setFINRAUnbalancedRestrictionsAllowed
        // clears the cache.
        if (finraRestrictionsActivated == null)
            finraRestrictionsActivated = getBoolean(FINRA_UNBALANCED_ALLOWED, false);
        return finraRestrictionsActivated;
    }

    public void setFINRAUnbalancedRestrictionsAllowed(boolean value) {
        // The cache is cleared rather than set, so the next read reparses the stored text.
        setBoolean(FINRA_UNBALANCED_ALLOWED, value);
        finraRestrictionsActivated = null;
    }

    public boolean isRssNewsFeedParsingEnabled() {
        // This flag and isGlobalNewsRssFeedParsingEnabled read the same key, and the two setters
        // write it. A change through either name shows up in both getters.
        return getBoolean(GLOBAL_NEWS_RSS_FEED_PARSING_ENABLED, false);
    }

    public void setRssNewsFeedParsingEnabled(boolean value) {
        setBoolean(GLOBAL_NEWS_RSS_FEED_PARSING_ENABLED, value);
    }

    public int getRssNewsFeedParsingPeriod() {
        // Parsing failures already yield 14 through getInteger. The check below also maps stored
        // values of zero or less to 14, so "0" and "-3" both give 14.
        int value = getInteger(GLOBAL_NEWS_RSS_FEED_PARSING_PERIOD, DEFAULT_RSS_NEWSFEED_PARSING_PERIOD);
        if (value <= 0)
            value = DEFAULT_RSS_NEWSFEED_PARSING_PERIOD;
        return value;
    }

    public void setRssNewsFeedParsingPeriod(int value) {
        setInteger(GLOBAL_NEWS_RSS_FEED_PARSING_PERIOD, value);
    }

    public boolean isGlobalNewsRssFeedParsingEnabled() {
        return getBoolean(GLOBAL_NEWS_RSS_FEED_PARSING_ENABLED, false);
    }

    public void setGlobalNewsRssFeedParsingEnabled(boolean value) {
        setBoolean(GLOBAL_NEWS_RSS_FEED_PARSING_ENABLED, value);
    }

    public int getGlobalNewsRssFeedParsingPeriod() {
        // Same key and clamping as getRssNewsFeedParsingPeriod, so both return the same number.
        int value = getInteger(GLOBAL_NEWS_RSS_FEED_PARSING_PERIOD, DEFAULT_RSS_NEWSFEED_PARSING_PERIOD);
        if (value <= 0)
            value = DEFAULT_RSS_NEWSFEED_PARSING_PERIOD;
        return value;
    }

    public void setGlobalNewsRssFeedParsingPeriod(int value) {
        setInteger(GLOBAL_NEWS_RSS_FEED_PARSING_PERIOD, value);
    }

    public SystemFeeRates getSystemFeeRates(ClearingFirm clearingFirm) {
        // The map is created on first use so that a freshly deserialized instance, whose transient
        // field is null, works without extra setup.
        if (systemFeeRates == null)
            systemFeeRates = new EnumMap<>(ClearingFirm.class);
        // Each firm's rates are built once. A later setDouble on a rate key does not refresh them;
        // only setSystemFeeRates changes what is cached.
        if (!systemFeeRates.containsKey(clearingFirm)) {
            // 0.0 is default feeRates
            java.util.Map<SystemFeeRates.RateNames, Double> rates = new EnumMap<>(SystemFeeRates.RateNames.class);
            // One entry per RateNames constant, read from the FIRM_rateProperty key. A missing or
            // unparsable rate becomes 0.0, and the firm name has any spaces replaced by
            // underscores.
            Stream.of(SystemFeeRates.RateNames.values()).forEach(
                rate -> rates.put(rate, getDouble(getClearingFirmPropertyKey(clearingFirm, rate.propertyName), 0.0)));
            SystemFeeRates feeRates = new SystemFeeRates(rates);
            systemFeeRates.put(clearingFirm, feeRates);
        }

        return systemFeeRates.get(clearingFirm);
    }

    public Collection<FuturesNowTimeFrame> getFuturesNowSchedule() {
        // Decoded on every call, with no caching. What an absent key produces depends on
        // FuturesNowTimeScheduleEncoder.decode.
        return FuturesNowTimeScheduleEncoder.decode(properties.get(FUTURES_NOW_SCHEDULE));
    }

    public void setFuturesNowSchedule(Collection<FuturesNowTimeFrame> collection) {
        // Stores the encoder's text form. No cache exists, so the next get decodes it again.
        properties.put(FUTURES_NOW_SCHEDULE, FuturesNowTimeScheduleEncoder.encode(collection));
    }

    public void setSupportPhoneNumbers(Map<SupportDepartment, String> map) {
        // Signatures are computed only by the keyed constructor. This setter leaves the stored
        // signature entry exactly as it was.
        properties.put(SUPPORT_PHONE_NUMBERS, SupportDepartmentDataEncoder.encode(map));
    }

    public Map<SupportDepartment, String> getAllSupportPhoneNumbers() {
        // Decoded fresh on each call from the same encoding the setter writes.
        return SupportDepartmentDataEncoder.decode(properties.get(SUPPORT_PHONE_NUMBERS));
    }

    public void setSchwabIntegrationUrls(Map<SupportDepartment, String> map) {
        // Uses the same department-keyed encoder as the phone numbers, under its own key.
        properties.put(SCHWAB_INTEGRATION_URLS, SupportDepartmentDataEncoder.encode(map));
    }

    public Map<SupportDepartment, String> getSchwabIntegrationUrls() {
        return SupportDepartmentDataEncoder.decode(properties.get(SCHWAB_INTEGRATION_URLS));
    }

    public Map<com.fenvetro.tos.enums.SupportDepartment, byte[]> getPhoneSignatures() {
        // An absent signature entry yields an empty immutable map rather than null.
        String encodedSignatures = properties.get(SUPPORT_PHONE_SIGNATURES);
        if (encodedSignatures == null)
            return Collections.emptyMap();
        Map<SupportDepartment, String> signatureMap = SupportDepartmentDataEncoder.decode(encodedSignatures);
        // Each department's Base64 text is decoded to raw signature bytes. Malformed Base64 makes
        // the decoder throw IllegalArgumentException out of this method.
        return signatureMap.keySet().stream().collect(Collectors.toMap(Function.identity(), sd -> getDecodedSignature(signatureMap.get(sd))));
    }

    public Map<ClearingFirm, SystemFeeRates> getAllSystemFeeRates() {
        // After this loop every firm has an entry, so the wrapper covers all firms. It is a view
        // over the cache map current at the time of the call, and a later setSystemFeeRates swaps
        // the field, which leaves this view showing the old map.
        for (ClearingFirm clearingFirm : ClearingFirm.VALUES)
            getSystemFeeRates(clearingFirm);
        return Collections.unmodifiableMap(systemFeeRates);
    }

    public Map<ClearingFirm, Boolean> getAutoPositionEffectEnabledMap() {
        // Returns the same mutable map object on every call until setAutoPositionEffectEnabled
        // clears it.
        if (autoPositionEffectEnabled != null)
            return autoPositionEffectEnabled;

        Map<ClearingFirm, Boolean> result = new HashMap<>();
        for (ClearingFirm firm : ClearingFirm.VALUES) {
            // The key is FIRM_AUTO_POSITION_EFFECT, with spaces in the firm name replaced, and an
            // absent entry means false.
            boolean value = getBoolean(getClearingFirmPropertyKey(firm, AUTO_POSITION_EFFECT), false);
            result.put(firm, value);
        }
        autoPositionEffectEnabled = result;
        return result;
    }

    public boolean isAutoPositionEffectEnabled(ClearingFirm clearingFirm) {
        // Unboxes the map entry, which holds a value for each firm in ClearingFirm.VALUES.
        return getAutoPositionEffectEnabledMap().get(clearingFirm);
    }

    public void setAutoPositionEffectEnabled(Map<ClearingFirm, Boolean> values) {
        // Only the firms present in values are written; every other firm keeps whatever was stored
        // before.
        for (Map.Entry<ClearingFirm, Boolean> e : values.entrySet())
            setBoolean(getClearingFirmPropertyKey(e.getKey(), AUTO_POSITION_EFFECT), e.getValue());
        autoPositionEffectEnabled = null; // Set to null to force reading new values
    }

    public VolatilityParametersImpl getVolatilityParameters() {
        // Decoded once and shared. getNgOmsVolatilityParameters may hand out this very object.
        if (volatilityParameters == null)
            volatilityParameters = MarkAndVolatilityCodec.decodeVolatilityParameters(properties.get(VOLATILITY_PARAMETERS));
        return volatilityParameters;
    }

    public void setVolatilityParameters(VolatilityParametersImpl volatilityParameters) {
        // The cache takes the caller's object, and the encoded text is stored alongside it.
        this.volatilityParameters = volatilityParameters;
        properties.put(VOLATILITY_PARAMETERS, MarkAndVolatilityCodec.encodeVolatilityParameters(volatilityParameters));
    }

    public VolatilityParametersImpl getNgOmsVolatilityParameters() {
        // Until a dedicated value is set, this falls back to the shared volatility parameters and
        // keeps that same object reference. A later setVolatilityParameters does not change what
        // this returns once it has been filled.
        if (ngOmsVolatilityParameters == null)
            ngOmsVolatilityParameters = getVolatilityParameters();
        return ngOmsVolatilityParameters;
    }

    public void setNgOmsVolatilityParameters(VolatilityParametersImpl volatilityParameters) {
        // Stored only in fields, not in properties, so the value is neither encoded into the map
        // nor part of equality. The version is then marked LATEST_VERSION.
        this.ngOmsVolatilityParameters = volatilityParameters;
        this.ngOmsVersion = ConfigurationVersion.LATEST_VERSION;
    }

    public Map<String, String> getSymbolMappings() {
        // Decoded on first use and then reused until setSymbolMappings replaces it.
        if (symbolMappings == null)
            symbolMappings = SymbolMapping.decode(properties.get(SYMBOL_MAPPINGS));
        return symbolMappings;
    }

    public void setSymbolMappings(Map<String, String> mappings) {
        // The caller's map object becomes the cache itself, so later changes the caller makes to
        // it are seen by getSymbolMappings but not by the encoded text.
        this.symbolMappings = mappings;
        properties.put(SYMBOL_MAPPINGS, SymbolMapping.encode(mappings));
    }

    @Deprecated
    public SystemFeeRates getSystemFeeRates() {
        // Returns the rates of one fixed firm constant through the same lazy per-firm path.
        return getSystemFeeRates(ClearingFirm.PENSON);
    }

    public void setSystemFeeRates(Map<ClearingFirm, SystemFeeRates> systemFeeRates) {
        // The caller's map becomes the cache itself. Later getSystemFeeRates calls for firms
        // missing from it will put into that map, so it must be writable.
        this.systemFeeRates = systemFeeRates;
        for (ClearingFirm clearingFirm : systemFeeRates.keySet()) {
            SystemFeeRates rates = systemFeeRates.get(clearingFirm);
            // Every RateNames constant is written for each supplied firm, using each rate's
            // property name.
            EnumSet.allOf(SystemFeeRates.RateNames.class).forEach(
                rateName -> setDouble(getClearingFirmPropertyKey(clearingFirm, rateName.getPropertyName()), rates.getRate(rateName)));
        }
    }

    /**
     * Builds FIRM_suffix; a firm named FIRM with suffix AUTO_POSITION_EFFECT gives
     * FIRM_AUTO_POSITION_EFFECT.
     */
    private static String getClearingFirmPropertyKey(ClearingFirm firm, String propertyKey) {
        // Enum names may contain spaces, they are replaced with underscores
        return firm.name().replace(' ', '_') + "_" + propertyKey;
    }

    @Deprecated
    public boolean isAllowOvernightFunds() {
        // An absent key or any text other than "true" (case-insensitive) reads as false.
        return getBoolean(ALLOW_OVERNIGHT_FUNDS, false);
    }

    @Deprecated
    public void setAllowOvernightFunds(boolean allow) {
        setBoolean(ALLOW_OVERNIGHT_FUNDS, allow);
    }

    /**
     * Quote delay in ms
     */
    public long getQuoteDelay() {
        // Parsed as a double and then cast, so fractions are dropped toward zero: a stored
        // "1500.9" yields 1500. The fallback is 1000.
        return (long) getDouble(QUOTE_DELAY, 1000);
    }

    /**
     * Quote delay in ms
     */
    public void setQuoteDelay(long delay) {
        // The long is widened to double, and setDouble stores whole numbers without a fraction, so
        // 250 is written as "250".
        setDouble(QUOTE_DELAY, delay);
    }

    /**
     * Chart delay in ms
     */
    public long getChartDelay() {
        return (long) getDouble(CHART_DELAY, 1000);
    }

    /**
     * Chart delay in ms
     */
    public void setChartDelay(long delay) {
        setDouble(CHART_DELAY, delay);
    }

    public void setFinancingApproveTime(long approveTime) {
        // Stored as a plain decimal long, matching getLong's parse.
        setLong(FINANCING_APPROVE_TIME, approveTime);
    }

    /**
     * Time when frozen financing must be applied
     */
    public long getFinancingApproveTime() {
        // 0 is returned both for an absent key and for text that is not a valid long.
        return getLong(FINANCING_APPROVE_TIME, 0L);
    }

    /**
     * Quote delay for futures in ms
     */
    public long getFuturesQuoteDelay() {
        // Futures fall back to 100 rather than the general 1000.
        return (long) getDouble(FUTURES_QUOTE_DELAY, 100);
    }

    /**
     * Quote delay for futures in ms
     */
    public void setFuturesQuoteDelay(long delay) {
        setDouble(FUTURES_QUOTE_DELAY, delay);
    }

    /**
     * Chart delay for futures in ms
     */
    public long getFuturesChartDelay() {
        // Futures chart delay falls back to 500.
        return (long) getDouble(FUTURES_CHART_DELAY, 500);
    }

    /**
     * Chart delay for futures in ms
     */
    public void setFuturesChartDelay(long delay) {
        setDouble(FUTURES_CHART_DELAY, delay);
    }

    /**
     * Quote delay for forex in ms
     */
    public long getForexQuoteDelay() {
        // Forex quote delay falls back to the general quote delay, which itself falls back to
        // 1000. For example, with only QUOTE_DELAY "800" stored, the forex quote delay is 800.
        return (long) getDouble(FOREX_QUOTE_DELAY, getQuoteDelay());
    }

    /**
     * Quote delay for forex in ms
     */
    public void setForexQuoteDelay(long delay) {
        setDouble(FOREX_QUOTE_DELAY, delay);
    }

    /**
     * Chart delay for forex in ms
     */
    public long getForexChartDelay() {
        // Forex chart delay chains to getChartDelay in the same way, ending at 1000.
        return (long) getDouble(FOREX_CHART_DELAY, getChartDelay());
    }

    /**
     * Chart delay for forex in ms
     */
    public void setForexChartDelay(long delay) {
        setDouble(FOREX_CHART_DELAY, delay);
    }

    /**
     * Quote delay for options in ms
     */
    public long getOptionsQuoteDelay() {
        // Options use their own key and do not chain to the general delay; the fallback is 1000.
        return (long) getDouble(OPTIONS_QUOTE_DELAY, 1000);
    }

    /**
     * Quote delay for options in ms
     */
    public void setOptionsQuoteDelay(long delay) {
        setDouble(OPTIONS_QUOTE_DELAY, delay);
    }

    /**
     * Chart delay for options in ms
     */
    public long getOptionsChartDelay() {
        // Options chart delay has its own key with a 1000 fallback.
        return (long) getDouble(OPTIONS_CHART_DELAY, 1000);
    }

    /**
     * Chart delay for options in ms
     */
    public void setOptionsChartDelay(long delay) {
        setDouble(OPTIONS_CHART_DELAY, delay);
    }

    public CNBCMode getCNBCMode() {
        // Resolves the stored name through the enum's find, with ON as the fallback value.
        return CNBCMode.find(properties.get(CNBC_MODE), CNBCMode.ON);
    }

    /**
     * Get On Air mode.
     */
    public OnAirMode getOnAirMode() {
        // Resolves the stored name through OnAirMode.find, with OFF as the fallback value.
        return OnAirMode.find(properties.get(ON_AIR_MODE), OnAirMode.OFF);
    }

    /**
     * Set On Air mode.
     */
    public void setOnAirMode(OnAirMode mode) {
        // Stores the enum constant's name. A null mode fails with NullPointerException before
        // anything is written.
        properties.put(ON_AIR_MODE, mode.name());
    }

    /**
     * Set update interval (ms) for top news sources.
     */
    public void setNewsFeedSourceUpdateInterval(long updateIntervalMillis) {
        // Stored as a long; the value is in milliseconds according to the getter's javadoc.
        setLong(NEWS_FEED_UPDATE_INTERVAL, updateIntervalMillis);
    }

    /**
     * Get update interval (ms) for top news sources.
     */
    public long getNewsFeedSourceUpdateInterval() {
        // An absent or unparsable value gives 60000.
        return getLong(NEWS_FEED_UPDATE_INTERVAL, DEFAULT_NEWS_FEED_UPDATE_INTERVAL);
    }

    public ConfigurationVersion getVersion() {
        // Fixed at construction and not part of equals or hashCode.
        return version;
    }

    public ConfigurationVersion getNgOmsVersion() {
        // ZERO_VERSION until setNgOmsVolatilityParameters marks it LATEST_VERSION.
        return ngOmsVersion;
    }

    public Map<String, String> getRawProperties() {
        // A read-only view rather than a copy, so on a writable instance it shows later setter
        // writes.
        return Collections.unmodifiableMap(properties);
    }

    // -- support for Object contract --

    @Override
    public int hashCode() {
        // Hashes only the properties map, consistent with equals.
        return this.properties.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances with equal maps are equal even when their versions or cached ngOms values
        // differ.
        return obj instanceof GlobalParameters &&
                properties.equals(((GlobalParameters) obj).properties);
    }

    @Override
    public String toString() {
        // Calling getInterestRate here fills the interest-rate cache as a side effect of printing.
        return "GlobalParameters[version=" + getVersion() + ", IR=" + getInterestRate() + ", " + properties + "]";
    }

    // -- internal
    private double getDouble(String key, double defValue) {
        // A missing key and an unparsable value both give defValue. Double.parseDouble trims
        // surrounding whitespace, so " 5" parses as 5.0 here, unlike in the long and int readers.
        String value = properties.get(key);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /**
     * Traces: 1000.0 is stored as "1000", 0.04 as "0.04", and NaN as "NaN", because (long) NaN is
     * 0 and does not equal NaN.
     */
    private void setDouble(String key, double value) {
        // Write out double values that are integers as integer values to get rid of scientific
        // notation and fractional zeros.
        properties.put(key, value == (long) value ? Long.toString((long) value) : Double.toString(value));
    }

    private boolean getBoolean(String key, boolean defValue) {
        String value = properties.get(key);
        // Boolean.parseBoolean accepts only "true" in any letter case. A stored "yes" or "1"
        // therefore reads as false, even where the default is true.
        return (value != null) ? Boolean.parseBoolean(value) : defValue;
    }

    private void setBoolean(String key, boolean value) {
        properties.put(key, Boolean.toString(value));
    }

    /**
     * Long.parseLong does not trim, so " 5" falls back to defValue.
     */
    private long getLong(String key, long defValue) {
        String value = properties.get(key);
        if (value != null) {
            try {
                // Any parse failure, including text like "5.0" or a value beyond long range,
                // returns defValue.
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    private void setLong(String key, long value) {
        properties.put(key, Long.toString(value));
    }

    private int getInteger(String key, int defaultValue) {
        String value = properties.get(key);
        if (value != null) {
            try {
                // Integer.parseInt also rejects surrounding whitespace and values outside int
                // range, which makes "3000000000" fall back to the default.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private void setInteger(String key, int value) {
        properties.put(key, Integer.toString(value));
    }

    // -- margin parameters --

    private static final String MARGIN_INITIAL = "MARGIN_INITIAL";
    private static final String MARGIN_MAINTENANCE = "MARGIN_MAINTENANCE";
    private static final String MARGIN_PRICE_A = "MARGIN_PRICE_A";
    private static final String MARGIN_PRICE_B = "MARGIN_PRICE_B";
    private static final String MARGIN_FIXED_A = "MARGIN_FIXED_A";
    private static final String MARGIN_FIXED_B = "MARGIN_FIXED_B";
    private static final String MARGIN_OPTION_A = "MARGIN_OPTION_A";
    private static final String MARGIN_OPTION_B = "MARGIN_OPTION_B";
    private static final String MARGIN_OPTION_FIXED = "MARGIN_OPTION_FIXED";
    /**
     * With this prefix the keys are the bare MARGIN_* names, while CANADA_MARGIN prefixes each key
     * with CANADA_.
     */
    private static final String USA_MARGIN = "";
    private static final String CANADA_MARGIN = "CANADA_";

    /**
     * Each field falls back to the factory's own default when its prefixed key is missing or
     * unparsable. So a partially stored set keeps factory values for the keys that are absent.
     */
    private MarginingParameters getMarginingParameters(String prefix) {
        MarginingParametersFactory mpf = new MarginingParametersFactory();
        // The Canadian flag is set before the field values are read. It is true only when the
        // prefix is exactly CANADA_MARGIN.
        mpf.setCanadian(CANADA_MARGIN.equals(prefix));
        mpf.setStockInitialPercentage(getDouble(prefix + MARGIN_INITIAL, mpf.getStockInitialPercentage()));
        mpf.setStockMaintenancePercentage(getDouble(prefix + MARGIN_MAINTENANCE, mpf.getStockMaintenancePercentage()));
        mpf.setStockPriceA(getDouble(prefix + MARGIN_PRICE_A, mpf.getStockPriceA()));
        mpf.setStockPriceB(getDouble(prefix + MARGIN_PRICE_B, mpf.getStockPriceB()));
        mpf.setStockFixedA(getDouble(prefix + MARGIN_FIXED_A, mpf.getStockFixedA()));
        mpf.setStockFixedB(getDouble(prefix + MARGIN_FIXED_B, mpf.getStockFixedB()));
        mpf.setOptionPercentageA(getDouble(prefix + MARGIN_OPTION_A, mpf.getOptionPercentageA()));
        mpf.setOptionPercentageB(getDouble(prefix + MARGIN_OPTION_B, mpf.getOptionPercentageB()));
        mpf.setOptionFixed(getDouble(prefix + MARGIN_OPTION_FIXED, mpf.getOptionFixed()));

        // The result comes from the factory, built from the defaults merged with the stored
        // overrides.
        return mpf.value();
    }

    private void setMarginingParameters(String prefix, MarginingParameters mp) {
        // All nine values are written through setDouble, so whole numbers are stored without a
        // fractional part.
        setDouble(prefix + MARGIN_INITIAL, mp.getStockInitialPercentage());
        setDouble(prefix + MARGIN_MAINTENANCE, mp.getStockMaintenancePercentage());
        setDouble(prefix + MARGIN_PRICE_A, mp.getStockPriceA());
        setDouble(prefix + MARGIN_PRICE_B, mp.getStockPriceB());
        setDouble(prefix + MARGIN_FIXED_A, mp.getStockFixedA());
        setDouble(prefix + MARGIN_FIXED_B, mp.getStockFixedB());
        setDouble(prefix + MARGIN_OPTION_A, mp.getOptionPercentageA());
        setDouble(prefix + MARGIN_OPTION_B, mp.getOptionPercentageB());
        setDouble(prefix + MARGIN_OPTION_FIXED, mp.getOptionFixed());
    }

    // -- support phone number signatures --
    private static final String KEY_ALGORITHM = "RSA";
    /**
     * SHA256withRSA pairs with the RSA key factory above. Signatures made by this class need an
     * RSA public key of the matching pair to verify.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final String UI_STATS_COLLECTING = "UI_STATS_COLLECTING";
    private static final String UI_STATS_SERVER_URL = "UI_STATS_SERVER_URL";
    private static final String UI_STATS_REPORT_SUITE = "UI_STATS_REPORT_SUITE";
    private static final String UI_STATS_LOCATION_PROVIDER_URL = "UI_STATS_LOCATION_PROVIDER_URL";

    private static final String FINANCING_SNAPSHOT_TIME_PATTERN = "FINANCING_SNAPSHOT_TIME_PATTERN";
    private static final String ACCOUNT_SNAPSHOT_TIME_PATTERN = "ACCOUNT_SNAPSHOT_TIME_PATTERN";
    private static final String MARKET_QUOTES_SNAPSHOT_TIME_PATTERN = "MARKET_QUOTES_SNAPSHOT_TIME_PATTERN";

    private static final String FINANCING_APPROVE_TIME = "FINANCING_APPROVE_TIME";
    private static final String DEFAULT_EPR_VALUES = "DEFAULT_EPR_VALUES";

    private static final String EQUITY_SETTLEMENT_DAYS = "EQUITY_SETTLEMENT_DAYS";
    private static final String MPV_EQUITY_ENABLED = "MPV_EQUITY_ENABLED";
    private static final String MANDATORY_AUTO_LOCK_DEFAULT_TIMEOUT = "MANDATORY_AUTO_LOCK_DEFAULT_TIMEOUT";
    private static final String MANDATORY_AUTO_LOCK_HK_DEFAULT_TIMEOUT = "MANDATORY_AUTO_LOCK_HK_DEFAULT_TIMEOUT";
    private static final String MANDATORY_AUTO_LOCK_SG_DEFAULT_TIMEOUT = "MANDATORY_AUTO_LOCK_SG_DEFAULT_TIMEOUT";
    private static final String MANDATORY_AUTO_LOCK_CA_DEFAULT_TIMEOUT = "MANDATORY_AUTO_LOCK_CA_DEFAULT_TIMEOUT";

    private static final String NEWS_FEED_UPDATE_INTERVAL = "NEWS_FEED_UPDATE_INTERVAL";
    private static final String EXTO_SYMBOLS = "EXTO_SYMBOLS";
    private static final String TOP_NEWS_KEYWORDS = "TOP_NEWS_KEYWORDS";
    private static final String CACHE_MESSAGES_SEPARATE_ENABLED = "CACHE_MESSAGES_SEPARATE_ENABLED";
    private static final String LEARNING_CENTER_URL = "LEARNING_CENTER_URL";
    private static final String CONTACT_US_URL = "CONTACT_US_URL";
    private static final String SUPPORT_FAQS_URL = "SUPPORT_FAQS_URL";
    private static final String PORTFOLIO_MARGIN_FAQ_URL = "PORTFOLIO_MARGIN_FAQ_URL";
    private static final String NON_TRADABLE_ACCOUNTS_FAQ_URL = "NON_TRADABLE_ACCOUNTS_FAQ_URL";

    private static final String DESKTOP_LMS_MODE = "DESKTOP_LMS_MODE";
    private static final String DESKTOP_LMS_URI = "DESKTOP_LMS_URI";
    private static final String SCHWAB_LMS_INACTIVE_URI = "SCHWAB_LMS_INACTIVE_URI";
    private static final String DESKTOP_GUEST_PASS_LMS_URI = "DESKTOP_GUEST_PASS_LMS_URI";
    private static final String DESKTOP_INACTIVE_GUEST_PASS_LMS_URI = "DESKTOP_INACTIVE_GUEST_PASS_LMS_URI";
    private static final String FORGOT_PASSWORD_URI = "FORGOT_PASSWORD_URI";
    private static final String DESKTOP_WORKFORCE_AUTH_URI = "DESKTOP_WORKFORCE_AUTH_URI";
    private static final String DESKTOP_EAS_URI = "DESKTOP_EAS_URI";
    private static final String DESKTOP_LMS_CLIENT_ID = "DESKTOP_LMS_CLIENT_ID";
    private static final String DESKTOP_GUEST_PASS_CLIENT_ID = "DESKTOP_GUEST_PASS_CLIENT_ID";
    private static final String CHART_DESCRIPTION_PARTS_LIMIT = "CHART_DESCRIPTION_PARTS_LIMIT";
    private static final String DESKTOP_SCHWAB_CONVERSION_URI = "DESKTOP_SCHWAB_CONVERSION_URI";
    private static final String DESKTOP_SCHWAB_CONNECTION_STRING = "DESKTOP_SCHWAB_CONNECTION_STRING";
    private static final String DESKTOP_SCHWAB_UPDATER_SERVER = "DESKTOP_SCHWAB_UPDATER_SERVER";
    private static final String INVALID_CREDENTIALS_FLOW = "INVALID_CREDENTIALS_FLOW";
    private static final String CREDENTIALS_CREATION_SUCCESS_URI = "CREDENTIALS_CREATION_SUCCESS_URI";
    private static final String CREDENTIALS_CREATION_CANCEL_URI = "CREDENTIALS_CREATION_CANCEL_URI";

    private static final String BOOKMAP_DEMO_SYMBOLS = "BOOKMAP_DEMO_SYMBOLS";
    private static final String BOOKMAP_LANDING_TLC_PAGE_URL = "BOOKMAP_LANDING_TLC_PAGE_URL";
    private static final String BOOKMAP_LANDING_SYSTEM_REQUIREMENTS_TEXT = "BOOKMAP_LANDING_SYSTEM_REQUIREMENTS_TEXT";
    private static final String BOOKMAP_LANDING_NOTE_TEXT = "BOOKMAP_LANDING_NOTE_TEXT";
    private static final String BOOKMAP_RECOMMENDED_MEMORY_GB = "BOOKMAP_RECOMMENDED_MEMORY_GB";
    private static final String BOOKMAP_SUBSCRIPTION_BAR_LEFT_TEXT = "BOOKMAP_SUBSCRIPTION_BAR_LEFT_TEXT";
    private static final String BOOKMAP_SUBSCRIPTION_BAR_PRICE_TEXT = "BOOKMAP_SUBSCRIPTION_BAR_PRICE_TEXT";
    private static final String BOOKMAP_SUBSCRIPTION_BAR_RIGHT_TEXT = "BOOKMAP_SUBSCRIPTION_BAR_RIGHT_TEXT";
    private static final String BOOKMAP_DISCLOSURE_LEFT_TEXT = "BOOKMAP_DISCLOSURE_LEFT_TEXT";
    private static final String BOOKMAP_DISCLOSURE_RIGHT_TEXT = "BOOKMAP_DISCLOSURE_RIGHT_TEXT";
    private static final String BOOKMAP_UNSUBSCRIBE_MAIN_TEXT = "BOOKMAP_UNSUBSCRIBE_MAIN_TEXT";
    private static final String BOOKMAP_UNSUBSCRIBE_PHONE_TEXT = "BOOKMAP_UNSUBSCRIBE_PHONE_TEXT";
    private static final String FUTURES_MARK_VALUE_IN_BP_ALLOWED = "FUTURES_MARK_VALUE_IN_BP_ALLOWED";

    /**
     * Fallback for getBookmapRecommendedMemoryGb when its key is absent or unparsable.
     */
    private static final double BOOKMAP_RECOMMENDED_MEMORY_GB_DEFAULT = 2.;

    private static final String LOADBALANCER_URL = "LOADBALANCER_URL";
    private static final String LOADBALANCER_ENABLED = "LOADBALANCER_ENABLED";

    private static final String SCHWAB_AFFILIATED_SYMBOLS = "SCHWAB_AFFILIATED_SYMBOLS";
    private static final String SCHWAB_AFFILIATED_SYMBOLS_DEFAULT = "SCHW,SCHWpC,SCHWpD";
    private static final String WATCHLIST_EXPORT_DELAY = "WATCHLIST_EXPORT_DELAY";
    /**
     * Stored as int and widened to 1.0 by getWatchlistExportDelay.
     */
    private static final int WATCHLIST_EXPORT_DELAY_DEFAULT = 1;
    private static final String SCHWAB_TRANSITION_GROUP_DATES = "SCHWAB_TRANSITION_GROUP_DATES";
    private static final String SCHWAB_TRANSITION_GROUP_WARNING = "SCHWAB_TRANSITION_GROUP_WARNING";
    private static final String DEFAULT_SCHWAB_TRANSITION_GROUP_WARNING = "Your accounts have been migrated. Access to Thinkorswim is restricted";
    private static final String ENABLE_ACCOUNTS_MIGRATION_MESSAGE = "ENABLE_ACCOUNTS_MIGRATION_MESSAGE";
    private static final String SCHWAB_ACCOUNTS_MIGRATION_MESSAGE = "SCHWAB_ACCOUNTS_MIGRATION_MESSAGE";
    private static final String SCHWAB_MIGRATION_INFO_URL = "SCHWAB_MIGRATION_INFO_URL";
    private static final String SCHWAB_EDUCATION_CENTER_NAVIGATION = "SCHWAB_EDUCATION_CENTER_NAVIGATION";
    private static final String SCHWAB_EDUCATION_CENTER_TIMEOUT_URL = "SCHWAB_EDUCATION_CENTER_TIMEOUT_URL";
    private static final String SCHWAB_EDUCATION_CENTER_ERROR = "SCHWAB_EDUCATION_CENTER_ERROR";
    private static final String PLATFORM_DC = "PLATFORM_DC";
    private static final String UMDR_CALCULATION_OFFSET_SYMBOLS = "UMDR_CALCULATION_OFFSET_SYMBOLS";
    private static final String END_DATE_FOR_32_BIT_TOS_SUPPORT = "END_DATE_FOR_32_BIT_TOS_SUPPORT";
    private static final String TEXT_MESSAGE_FOR_32_BIT_TOS_SUPPORT = "TEXT_MESSAGE_FOR_32_BIT_TOS_SUPPORT";
    private static final String URL_FOR_32_BIT_TOS_SUPPORT = "URL_FOR_32_BIT_TOS_SUPPORT";
    private static final String ENABLE_64_BIT_MIGRATION = "ENABLE_64_BIT_MIGRATION";
    private static final String ENABLE_LEGACY_REGT_SPECIAL_RULE_SELECTION = "ENABLE_LEGACY_REGT_RULE_SELECTION";
    private static final String ENABLE_SSE_WORKSPACE = "ENABLE_SSE_WORKSPACE";
    private static final String ENABLE_SCHWAB_NETWORK_TV = "ENABLE_SCHWAB_NETWORK_TV_LOGO";

    private static final String SCHWAB_ACCOUNT_SUMMARY_URL = "SCHWAB_ACCOUNT_SUMMARY_URL";

    private static final String DAYS_BEFORE_CD1_DATE = "DAYS_BEFORE_CD1_DATE";
    private static final String DAYS_BETWEEN_REMINDER = "DAYS_BETWEEN_REMINDER";
    private static final String ENABLE_CREDENTIAL_MIGRATION_LOGIC = "ENABLE_CREDENTIAL_MIGRATION_LOGIC";

    /**
     * Kept as strings because their getters return text, not numbers.
     */
    private static final String DEFAULT_DAYS_BEFORE_CD1_DATE = "35";
    private static final String DEFAULT_DAYS_BETWEEN_REMINDER = "7";

    public SymbolIconsParameters getSymbolIconsParameters() {
        // Decoded on first use, then reused until the setter replaces the cached object.
        if (symbolIconsParameters == null)
            symbolIconsParameters = SymbolIconsParameters.decode(properties.get(SYMBOL_ICONS_PARAMETERS));
        return symbolIconsParameters;
    }

    public void setSymbolIconsParameters(SymbolIconsParameters symbolIconsParameters) {
        this.symbolIconsParameters = symbolIconsParameters;
        // The cache takes the caller's object, and its encoded form is written to the map.
        properties.put(SYMBOL_ICONS_PARAMETERS, SymbolIconsParameters.encode(symbolIconsParameters));
    }

    private static final String SYMBOL_ICONS_PARAMETERS = "SYMBOL_ICONS_PARAMETERS";

    public boolean isStockLoanMessagesOn(ClearingFirm clearingFirm) {
        // One specific firm constant uses STOCK_LOAN_MESSAGES_ON, and every other firm shares
        // TDW_STOCK_LOAN_MESSAGES_ON. An absent key means on.
        return getBoolean(clearingFirm == ClearingFirm.TDA ? STOCK_LOAN_MESSAGES_ON : TDW_STOCK_LOAN_MESSAGES_ON, true);
    }

    public void setStockLoanMessagesOn(ClearingFirm clearingFirm, boolean flag) {
        // Setting any firm other than that one constant changes the shared flag for all the
        // others.
        setBoolean(clearingFirm == ClearingFirm.TDA ? STOCK_LOAN_MESSAGES_ON : TDW_STOCK_LOAN_MESSAGES_ON, flag);
    }

    private static final String STOCK_LOAN_MESSAGES_ON = "STOCK_LOAN_MESSAGES_ON";
    private static final String TDW_STOCK_LOAN_MESSAGES_ON = "TDW_STOCK_LOAN_MESSAGES_ON";

    public Boolean isClientMuxOn() {
        // Returns a parsed Boolean only when TosStringUtil considers the stored text non-empty.
        String value = properties.get(CLIENTMUX_ON);
        if (!TosStringUtil.isEmpty(value))
            return Boolean.valueOf(value);
        else if (this != DEFAULT)
            throw new IllegalStateException("CLIENTMUX_ON" + " not defined");
        // Reached only by the DEFAULT instance when the value is not set; every other instance
        // throws IllegalStateException in that case.
        return null;
    }

    public void setClientMuxOn(boolean flag) {
        setBoolean(CLIENTMUX_ON, flag);
    }

    private static final String CLIENTMUX_ON = "CLIENTMUX_ON";

    public String getClientMuxAddress() {
        // Raw text as stored, or null when the key is absent.
        return properties.get(CLIENTMUX_ADDRESS);
    }

    public void setClientMuxAddress(String address) {
        properties.put(CLIENTMUX_ADDRESS, address);
    }

    private static final String CLIENTMUX_ADDRESS = "CLIENTMUX_ADDRESS";

    public boolean getTdauNonstandardOption() {
        // Defaults to true when absent. Any stored text other than "true" disables it.
        return getBoolean(TDAU_NONSTANDARD_OPTION_ENABLED, true);
    }

    public void setTdauNonstandardOption(boolean enabled) {
        setBoolean(TDAU_NONSTANDARD_OPTION_ENABLED, enabled);
    }

    private static final String TDAU_NONSTANDARD_OPTION_ENABLED = "TDAU_NONSTANDARD_OPTION";

    public double getTdauCapRatio() {
        // NULL_RATIO is returned when the key is unset or unparsable, so callers detect the unset
        // case by comparing against NULL_RATIO.
        return getDouble(TDAU_TRADING_CAP_RATIO, NULL_RATIO);
    }

    public void setTdauCapRatio(double ratio) {
        setDouble(TDAU_TRADING_CAP_RATIO, ratio);
    }

    private static final String TDAU_TRADING_CAP_RATIO = "TDAU_TRADING_CAP_RATIO";

    public long getTdauStartTimeOffset() {
        // setTdauStartTime writes the same key, and an unset key returns NULL_TIME.
        return getLong(TDAU_START_TIME, NULL_TIME);
    }

    public void setTdauStartTime(long time) {
        setLong(TDAU_START_TIME, time);
    }

    private static final String TDAU_START_TIME = "TDAU_START_TIME";

    public long getTdauEndTimeOffset() {
        // The end offset is stored under its own key, and unset gives NULL_TIME.
        return getLong(TDAU_END_TIME, NULL_TIME);
    }

    private static final String SCRIPT_CALC_DEFAULT_SUBSCRIPTION_LIMIT = "SCRIPT_CALC_DEFAULT_SUBSCRIPTION_LIMIT";
    private static final String SCRIPT_CALC_MAX_SUBSCRIPTION_LIMIT = "SCRIPT_CALC_MAX_SUBSCRIPTION_LIMIT";

    public void setScriptCalculatorDefaultLimit(int value) {
        setInteger(SCRIPT_CALC_DEFAULT_SUBSCRIPTION_LIMIT, value);
    }

    public int getScriptCalculatorDefaultLimit() {
        // An absent or unparsable value gives 1000.
        return getInteger(SCRIPT_CALC_DEFAULT_SUBSCRIPTION_LIMIT, 1000);
    }

    public void setScriptCalculatorMaxLimit(int value) {
        setInteger(SCRIPT_CALC_MAX_SUBSCRIPTION_LIMIT, value);
    }

    public int getScriptCalculatorMaxLimit() {
        // An absent or unparsable value gives 2000.
        return getInteger(SCRIPT_CALC_MAX_SUBSCRIPTION_LIMIT, 2000);
    }

    public void setTdauEndTime(long time) {
        setLong(TDAU_END_TIME, time);
    }

    private static final String TDAU_END_TIME = "TDAU_END_TIME";

    public void setUIStatsCollecting(boolean isOn) {
        setBoolean(UI_STATS_COLLECTING, isOn);
    }

    public boolean isUIStatsCollectingOn() {
        return getBoolean(UI_STATS_COLLECTING, false);
    }

    public void setUiStatsServerUrl(String serverUrl) {
        properties.put(UI_STATS_SERVER_URL, serverUrl);
    }

    public String getUiStatsServerUrl() {
        // A missing or null value is returned as an empty string, so callers never receive null.
        return StringUtils.defaultString(properties.get(UI_STATS_SERVER_URL), "");
    }

    public void setUiStatsReportSuite(String suiteId) {
        properties.put(UI_STATS_REPORT_SUITE, suiteId);
    }

    public String getUiStatsReportSuite() {
        return StringUtils.defaultString(properties.get(UI_STATS_REPORT_SUITE), "");
    }

    public void setUiStatsLocationProviderUrl(String locationProviderUrl) {
        properties.put(UI_STATS_LOCATION_PROVIDER_URL, locationProviderUrl);
    }

    public String getUiStatsLocationProviderUrl() {
        return StringUtils.defaultString(properties.get(UI_STATS_LOCATION_PROVIDER_URL), "");
    }

    public double getWatchlistExportDelay() {
        // The int default of 1 is widened, so an absent key returns 1.0.
        return getDouble(WATCHLIST_EXPORT_DELAY, WATCHLIST_EXPORT_DELAY_DEFAULT);
    }

    public void setWatchlistExportDelay(double newValue) {
        setDouble(WATCHLIST_EXPORT_DELAY, newValue);
    }

    public static String getPhoneSignature(byte[] key, String phoneNumber) {
        try {
            // The key bytes must be a PKCS#8-encoded RSA private key. Other formats raise a
            // GeneralSecurityException, which is wrapped below.
            PrivateKey privateKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(key));
            Signature dsa = Signature.getInstance(SIGNATURE_ALGORITHM);

            dsa.initSign(privateKey);
            // getBytes() uses the platform default charset, so a verifier must encode the same
            // number with the same charset to match.
            dsa.update(phoneNumber.getBytes());

            // The raw signature is returned as a Base64 string, the same form signPhoneNumbers
            // stores.
            return new String(Base64.getEncoder().encode(dsa.sign()));
        } catch (GeneralSecurityException e) {
            // Checked JCA failures become an unchecked SecurityException that carries the cause.
            throw new SecurityException("Exception during signing data", e);
        }
    }

    public static byte[] getDecodedSignature(String encodedSignature) {
        // Uses the basic Base64 decoder, which rejects line breaks and other non-alphabet
        // characters with IllegalArgumentException.
        return Base64.getDecoder().decode(encodedSignature);
    }

    private Map<String, String> signPhoneNumbers(Map<String, String> parameters, byte[] key) {
        // Signing happens only when phone numbers are present and a key is given; otherwise the
        // map passes through untouched.
        if (parameters.containsKey(SUPPORT_PHONE_NUMBERS) && (key != null)) {
            Map<SupportDepartment, String> phoneSignatures = new EnumMap<>(SupportDepartment.class);

            try {
                PrivateKey privateKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(key));
                Map<SupportDepartment, String> phones = SupportDepartmentDataEncoder.decode(parameters.get(SUPPORT_PHONE_NUMBERS));
                Signature dsa = Signature.getInstance(SIGNATURE_ALGORITHM);
                // The Signature is initialised once for the whole loop. Each sign() resets it to
                // that state, so every number is signed over its own bytes only.
                dsa.initSign(privateKey);

                for (Map.Entry<SupportDepartment, String> entry : phones.entrySet()) {
                    dsa.update(entry.getValue().getBytes());
                    phoneSignatures.put(entry.getKey(), new String(Base64.getEncoder().encode(dsa.sign())));
                }

                // Written into the caller's map, replacing any existing signature entry, before
                // the constructor copies the map.
                parameters.put(SUPPORT_PHONE_SIGNATURES, SupportDepartmentDataEncoder.encode(phoneSignatures));

            } catch (GeneralSecurityException e) {
                throw new SecurityException("Execption during signing data", e);
            }
        }

        // Returns the same map object it received, now possibly with the signature entry added.
        return parameters;
    }

    private static final String SUPPORT_PHONE_NUMBERS = "SUPPORT_PHONE_NUMBERS";
    private static final String SUPPORT_PHONE_SIGNATURES = "SUPPORT_PHONE_SIGNATURES";
    private static final String SCHWAB_INTEGRATION_URLS = "SCHWAB_INTEGRATION_URLS";

    public boolean isFuturesDTBPAllowed() {
        // Cached on first read; an absent key gives false.
        if (futuresDTBP == null)
            futuresDTBP = getBoolean(FUTURES_DTBP_ALLOWED, false);
        return futuresDTBP;
    }

    public void setFuturesDTBPAllowed(boolean futuresDTBPAllowed) {
        setBoolean(FUTURES_DTBP_ALLOWED, futuresDTBPAllowed);
        // Writes the value and caches the same value directly, so no reparse is needed.
        this.futuresDTBP = futuresDTBPAllowed;
    }

    private static final String IRA_FUTURES_MIN_NETLIQ = "INTRADAY_FUTURES_MIN_NETLIQ";
    private static final String IRA_FUTURES_MARGIN_PERCENTAGE = "IRA_FUTURES_MARGIN_PERCENTAGE";
    private static final String FINRA_UNBALANCED_ALLOWED = "FINRA_UNBALANCED_ALLOWED";
    private static final String FUTURES_DTBP_ALLOWED = "FUTURES_DTBP_ALLOWED";
    private static final String ALLOW_FALLBACK_TO_EDGE = "ALLOW_FALLBACK_TO_EDGE";
    private static final String AUTO_POSITION_EFFECT = "AUTO_POSITION_EFFECT";
    private static final String VOLATILITY_PARAMETERS = "VOLATILITY_PARAMETERS";
    private static final String GLOBAL_FUTURES_MARGIN_PROFILE = "GLOBAL_FUTURES_MARGIN_PROFILE";
    private static final String FUTURES_INTRADAY_MARGIN_MINIMUM = "FUTURES_INTRADAY_MARGIN_MINIMUM";
    private static final String FUTURES_INTRADAY_NETLIQ_REQ_MINIMUM = "FUTURES_INTRADAY_NETLIQ_REQ_MINIMUM";

    public boolean isAllowFallbackToEdge() {
        // Cached on first read, with false when absent.
        if (allowFallbackToEdge == null)
            allowFallbackToEdge = getBoolean(ALLOW_FALLBACK_TO_EDGE, false);
        return allowFallbackToEdge;
    }

    public boolean isFuturesMarkValueInBPAllowed() {
        if (futuresMarkValueInBPAllowed == null)
            futuresMarkValueInBPAllowed = getBoolean(FUTURES_MARK_VALUE_IN_BP_ALLOWED, false);
        return futuresMarkValueInBPAllowed;
    }

    public void setFuturesMarkValueInBPAllowed(boolean futuresMarkValueInBPAllowed) {
        setBoolean(FUTURES_MARK_VALUE_IN_BP_ALLOWED, futuresMarkValueInBPAllowed);
        // Writes the value and caches it directly, in the same way as the DTBP flag.
        this.futuresMarkValueInBPAllowed = futuresMarkValueInBPAllowed;
    }

    public String getFinancingSnapshotTimePattern() {
        final String pattern = properties.get(FINANCING_SNAPSHOT_TIME_PATTERN);
        // The default pattern is used only when the key is absent or null. A stored empty string
        // is returned as it is.
        return pattern != null ? pattern : "00 16 t * * 1-5";
    }

    public String getMarketQuotesSnapshotTimePattern() {
        final String pattern = properties.get(MARKET_QUOTES_SNAPSHOT_TIME_PATTERN);
        // Same rule: only a missing value falls back to the default pattern.
        return pattern != null ? pattern : "00 16 * * * *";
    }

    public String getAccountSnapshotTimePattern() {
        final String pattern = properties.get(ACCOUNT_SNAPSHOT_TIME_PATTERN);
        return pattern != null ? pattern : "00 16 * * * *";
    }

    /**
     * Returns map of default EPR values. If property is absent or smth goes wrong empty map will be returned.
     *
     * @return map of default EPR values
     */
    @NotNull
    public Map<ExpectedPriceRange.DefaultEprType, ExpectedPriceRange> getDefaultEprValues() {
        // A fresh mutable EnumMap is returned for an absent or empty value, so callers may add to
        // it without affecting stored data.
        String rawStr = properties.get(DEFAULT_EPR_VALUES);
        final Map<ExpectedPriceRange.DefaultEprType, ExpectedPriceRange> emptyResult =
            new EnumMap<>(ExpectedPriceRange.DefaultEprType.class);
        if (rawStr == null || rawStr.isEmpty())
            return emptyResult;

        try {
            // Any exception from parsing is logged together with the raw text, and the empty map
            // is returned rather than propagating the failure.
            return ExpectedPriceRange.DefaultEprType.parseDefaultEprValues(rawStr);
        } catch (Exception e) {
            log.error("Error occured during parsing default epr values string: " + rawStr, e);
        }
        return emptyResult;
    }

    /**
     * Sets map of default EPR values. Values can be empty.
     *
     * @param values map of default EPR values
     */
    public void setDefaultEprValues(final Map<ExpectedPriceRange.DefaultEprType, ExpectedPriceRange> values) {
        String rawStr = ExpectedPriceRange.toStringDefaultEprValues(values);
        // Whatever text toStringDefaultEprValues produces is stored verbatim, including for an
        // empty map.
        properties.put(DEFAULT_EPR_VALUES, rawStr);
    }

    /**
     * Return a value which defines whether equity should be validated.
     */
    public boolean getMPVValidateEquity() {
        return getBoolean(MPV_EQUITY_ENABLED, false);
    }

    /**
     * Sets a value which defines whether equity should be validated.
     */
    public void setMPVValidateEquity(boolean enabled) {
        setBoolean(MPV_EQUITY_ENABLED, enabled);
    }

    /**
     * Return a value as number of minutes by mandatory auto lock key
     */
    public int getMandatoryAutoLockDefaultTimeout(String key) {
        // The caller's key is used as the property key itself. Its fallback comes from
        // fetchDefaultTimeout, which runs first, so a null key throws NullPointerException from
        // the String switch.
        return getInteger(key, fetchDefaultTimeout(key));
    }

    private int fetchDefaultTimeout(String key) {
        int defaultValue;
        // Example: an absent MANDATORY_AUTO_LOCK_HK_DEFAULT_TIMEOUT value gives 30, while an
        // unrecognised key such as "X" gives 1440.
        switch (key) {
            case MANDATORY_AUTO_LOCK_DEFAULT_TIMEOUT:
                defaultValue = DEFAULT_MANDATORY_AUTO_LOCK_DEFAULT_TIMEOUT;
                break;
            case MANDATORY_AUTO_LOCK_HK_DEFAULT_TIMEOUT:
                defaultValue = DEFAULT_MANDATORY_AUTO_LOCK_HK_DEFAULT_TIMEOUT;
                break;
            case MANDATORY_AUTO_LOCK_SG_DEFAULT_TIMEOUT:
                defaultValue = DEFAULT_MANDATORY_AUTO_LOCK_SG_DEFAULT_TIMEOUT;
                break;
            case MANDATORY_AUTO_LOCK_CA_DEFAULT_TIMEOUT:
                defaultValue = DEFAULT_MANDATORY_AUTO_LOCK_CA_DEFAULT_TIMEOUT;
                break;
            default:
                defaultValue = DEFAULT_MANDATORY_AUTO_LOCK_OTH_DEFAULT_TIMEOUT;
                break;
        }
        return defaultValue;
    }

    /**
     * Sets a value as number of minutes by mandatory auto lock key
     */
    public void setMandatoryAutoLockDefaultTimeout(String key, int value) {
        // Writes under whatever key is passed. It reads back with the right fallback only if it is
        // one of the named timeout keys.
        setInteger(key, value);
    }

    /**
     * Sets equity settlement days value.
     */
    public void setEquitySettlementDays(int numDays) {
        setInteger(EQUITY_SETTLEMENT_DAYS, numDays);
    }

    /**
     * Returns equity settlement days value.
     */
    public int getEquitySettlementDays() {
        // An absent or unparsable value gives 3.
        return getInteger(EQUITY_SETTLEMENT_DAYS, DEFAULT_EQUITY_SETTLEMENT_DAYS);
    }

    /**
     * Enables / disables Cache Messages Separate flag
     */
    public void setCacheMessagesSeparateEnabled(boolean enabled) {
        setBoolean(CACHE_MESSAGES_SEPARATE_ENABLED, enabled);
    }

    /**
     * Returns Cache Messages Separate flag value
     */
    public boolean isCacheMessagesSeparateEnabled() {
        return getBoolean(CACHE_MESSAGES_SEPARATE_ENABLED, false);
    }

    public String getLearningCenterUrl() {
        String tlcUrl = properties.get(LEARNING_CENTER_URL);
        // Null, empty and whitespace-only values all fall back to DEFAULT_TLC_URL.
        return StringUtils.isBlank(tlcUrl) ? DEFAULT_TLC_URL : tlcUrl;
    }

    public void setLearningCenterUrl(String url) {
        properties.put(LEARNING_CENTER_URL, url);
    }

    private static final String DEFAULT_TLC_URL = "https://learning.example";

    public String getPortfolioMarginFaqUrl() {
        return properties.get(PORTFOLIO_MARGIN_FAQ_URL);
    }

    public void setPortfolioMarginFaqUrl(String url) {
        properties.put(PORTFOLIO_MARGIN_FAQ_URL, url);
    }

    public String getContactUsUrl() {
        return properties.get(CONTACT_US_URL);
    }

    public void setContactUsUrl(String url) {
        properties.put(CONTACT_US_URL, url);
    }

    public String getSupportFaqsUrl() {
        return properties.get(SUPPORT_FAQS_URL);
    }

    public void setSupportFaqsUrl(String url) {
        properties.put(SUPPORT_FAQS_URL, url);
    }

    public String getNonTradableAccountsFaqUrl() {
        return properties.get(NON_TRADABLE_ACCOUNTS_FAQ_URL);
    }

    public String setNonTradableAccountsFaqUrl(String url) {
        // Returns whatever was stored under the key before this call, or null, following Map.put.
        return properties.put(NON_TRADABLE_ACCOUNTS_FAQ_URL, url);
    }

    /**
     * Get LMS mode as string
     */
    @Nullable
    public String getDesktopLmsMode() {
        return properties.get(DESKTOP_LMS_MODE);
    }

    public void setDesktopLmsMode(@Nullable String mode) {
        // Accepts null, which stores a null value while leaving the key present.
        properties.put(DESKTOP_LMS_MODE, mode);
    }

    /**
     * Get LMS URI as string
     */
    @Nullable
    public String getDesktopLmsUri() {
        return properties.get(DESKTOP_LMS_URI);
    }

    public void setDesktopLmsUri(@Nullable String uri) {
        properties.put(DESKTOP_LMS_URI, uri);
    }

    /**
     * Get guest mode LMS URI as string
     */
    @Nullable
    public String getDesktopGuestPassLmsUri() {
        return properties.get(DESKTOP_GUEST_PASS_LMS_URI);
    }

    public void setDesktopGuestPassLmsUri(@Nullable String uri) {
        properties.put(DESKTOP_GUEST_PASS_LMS_URI, uri);
    }

    /**
     * Get LMS URI for inactive users as string
     */
    @Nullable
    public String getSchwabLmsInactiveUri() {
        return properties.get(SCHWAB_LMS_INACTIVE_URI);
    }

    /**
     * Sets LMS URI for inactive users
     */
    public void setSchwabLmsInactiveUri(@Nullable String uri) {
        properties.put(SCHWAB_LMS_INACTIVE_URI, uri);
    }

    /**
     * Get guest mode inactive LMS URI as string
     */
    @Nullable
    public String getDesktopInactiveGuestPassLmsUri() {
        return properties.get(DESKTOP_INACTIVE_GUEST_PASS_LMS_URI);
    }

    public void setDesktopInactiveGuestPassLmsUri(@Nullable String uri) {
        properties.put(DESKTOP_INACTIVE_GUEST_PASS_LMS_URI, uri);
    }

    @Nullable
    public String getForgotPasswordUri() {
        return properties.get(FORGOT_PASSWORD_URI);
    }

    public void setForgotPasswordUri(@Nullable String uri) {
        properties.put(FORGOT_PASSWORD_URI, uri);
    }

    /**
     * Get workforce auth uri as string
     */
    @Nullable
    public String getWorkforceAuthUri() {
        return properties.get(DESKTOP_WORKFORCE_AUTH_URI);
    }

    public void setWorkforceAuthUri(@Nullable String uri) {
        properties.put(DESKTOP_WORKFORCE_AUTH_URI, uri);
    }

    /**
     * Get EAS uri as string
     */
    @Nullable
    public String getDesktopEasUri() {
        return properties.get(DESKTOP_EAS_URI);
    }

    public void setDesktopEasUri(@Nullable String uri) {
        properties.put(DESKTOP_EAS_URI, uri);
    }

    /**
     * Get LMS client id
     */
    @Nullable
    public String getDesktopLmsClientId() {
        return properties.get(DESKTOP_LMS_CLIENT_ID);
    }

    public void setDesktopLmsClientId(@Nullable String id) {
        properties.put(DESKTOP_LMS_CLIENT_ID, id);
    }

    /**
     * Get Guest Pass LMS client id
     */
    @Nullable
    public String getDesktopGuestPassClientId() {
        return properties.get(DESKTOP_GUEST_PASS_CLIENT_ID);
    }

    public void setDesktopGuestPassClientId(@Nullable String id) {
        properties.put(DESKTOP_GUEST_PASS_CLIENT_ID, id);
    }

    @Nullable
    public String getDesktopSchwabConversionUri() {
        return properties.get(DESKTOP_SCHWAB_CONVERSION_URI);
    }

    public void setDesktopSchwabConversionUri(@Nullable String uri) {
        properties.put(DESKTOP_SCHWAB_CONVERSION_URI, uri);
    }

    @Nullable
    public String getDesktopSchwabConnectionString() {
        return properties.get(DESKTOP_SCHWAB_CONNECTION_STRING);
    }

    public void setDesktopSchwabConnectionString(@Nullable String value) {
        properties.put(DESKTOP_SCHWAB_CONNECTION_STRING, value);
    }

    @Nullable
    public String getDesktopSchwabUpdaterServer() {
        return properties.get(DESKTOP_SCHWAB_UPDATER_SERVER);
    }

    public void setDesktopSchwabUpdaterServer(@Nullable String value) {
        properties.put(DESKTOP_SCHWAB_UPDATER_SERVER, value);
    }

    @Nullable
    public String getInvalidCredentialsFlow() {
        return properties.get(INVALID_CREDENTIALS_FLOW);
    }

    public void setInvalidCredentialsFlow(@Nullable String value) {
        properties.put(INVALID_CREDENTIALS_FLOW, value);
    }

    @Nullable
    public String getCredentialsCreationSuccessUri() {
        return properties.get(CREDENTIALS_CREATION_SUCCESS_URI);
    }

    public void setCredentialsCreationSuccessUri(@Nullable String value) {
        properties.put(CREDENTIALS_CREATION_SUCCESS_URI, value);
    }

    @Nullable
    public String getCredentialsCreationCancelUri() {
        return properties.get(CREDENTIALS_CREATION_CANCEL_URI);
    }

    public void setCredentialsCreationCancelUri(@Nullable String value) {
        properties.put(CREDENTIALS_CREATION_CANCEL_URI, value);
    }

    public int getChartDescriptionPartsLimit() {
        // Falls back to 5 parts when absent or unparsable.
        return getInteger(CHART_DESCRIPTION_PARTS_LIMIT, 5);
    }

    public void setChartDescriptionPartsLimit(int limit) {
        setInteger(CHART_DESCRIPTION_PARTS_LIMIT, limit);
    }

    public String getBookmapDemoSymbols() {
        return properties.get(BOOKMAP_DEMO_SYMBOLS);
    }

    public void setBookmapDemoSymbols(String value) {
        properties.put(BOOKMAP_DEMO_SYMBOLS, value);
    }

    public String getBookmapSubscriptionBarLeftText() {
        return properties.get(BOOKMAP_SUBSCRIPTION_BAR_LEFT_TEXT);
    }

    public void setBookmapSubscriptionBarLeftText(String value) {
        properties.put(BOOKMAP_SUBSCRIPTION_BAR_LEFT_TEXT, value);
    }

    public String getBookmapSubscriptionBarPriceText() {
        return properties.get(BOOKMAP_SUBSCRIPTION_BAR_PRICE_TEXT);
    }

    public void setBookmapSubscriptionBarPriceText(String value) {
        properties.put(BOOKMAP_SUBSCRIPTION_BAR_PRICE_TEXT, value);
    }

    public String getBookmapSubscriptionBarRightText() {
        return properties.get(BOOKMAP_SUBSCRIPTION_BAR_RIGHT_TEXT);
    }

    public void setBookmapSubscriptionBarRightText(String value) {
        properties.put(BOOKMAP_SUBSCRIPTION_BAR_RIGHT_TEXT, value);
    }

    public String getBookmapDisclosureLeftText() {
        return properties.get(BOOKMAP_DISCLOSURE_LEFT_TEXT);
    }

    public void setBookmapDisclosureLeftText(String value) {
        properties.put(BOOKMAP_DISCLOSURE_LEFT_TEXT, value);
    }

    public String getBookmapDisclosureRightText() {
        return properties.get(BOOKMAP_DISCLOSURE_RIGHT_TEXT);
    }

    public void setBookmapDisclosureRightText(String value) {
        properties.put(BOOKMAP_DISCLOSURE_RIGHT_TEXT, value);
    }

    public String getBookmapUnsubscribeMainText() {
        return properties.get(BOOKMAP_UNSUBSCRIBE_MAIN_TEXT);
    }

    public void setBookmapUnsubscribeMainText(String value) {
        properties.put(BOOKMAP_UNSUBSCRIBE_MAIN_TEXT, value);
    }

    public String getBookmapUnsubscribePhoneText() {
        return properties.get(BOOKMAP_UNSUBSCRIBE_PHONE_TEXT);
    }

    public void setBookmapUnsubscribePhoneText(String value) {
        properties.put(BOOKMAP_UNSUBSCRIBE_PHONE_TEXT, value);
    }

    public String getBookmapLandingTlcPageUrl() {
        return properties.get(BOOKMAP_LANDING_TLC_PAGE_URL);
    }

    public void setBookmapLandingTlcPageUrl(String value) {
        properties.put(BOOKMAP_LANDING_TLC_PAGE_URL, value);
    }

    public String getBookmapLandingSystemRequirementsText() {
        return properties.get(BOOKMAP_LANDING_SYSTEM_REQUIREMENTS_TEXT);
    }

    public void setBookmapLandingSystemRequirementsText(String value) {
        properties.put(BOOKMAP_LANDING_SYSTEM_REQUIREMENTS_TEXT, value);
    }

    public String getBookmapLandingNoteText() {
        return properties.get(BOOKMAP_LANDING_NOTE_TEXT);
    }

    public void setBookmapLandingNoteText(String value) {
        properties.put(BOOKMAP_LANDING_NOTE_TEXT, value);
    }

    public double getBookmapRecommendedMemoryGb() {
        // Falls back to 2.0 GB when absent or unparsable.
        return getDouble(BOOKMAP_RECOMMENDED_MEMORY_GB, BOOKMAP_RECOMMENDED_MEMORY_GB_DEFAULT);
    }

    public void setBookmapRecommendedMemoryGb(double value) {
        setDouble(BOOKMAP_RECOMMENDED_MEMORY_GB, value);
    }

    public boolean isLoadbalancerEnabled() {
        // An absent key or any text other than "true" reads as disabled.
        return getBoolean(LOADBALANCER_ENABLED, false);
    }

    /**
     * Sets whether loadbalancer is enabled
     */
    public void setLoadbalancerEnabled(boolean enabled) {
        setBoolean(LOADBALANCER_ENABLED, enabled);
    }

    public String getLoadbalancerUrl() {
        return properties.get(LOADBALANCER_URL);
    }

    /**
     * Sets loadbalancer url, normalized and without trailing slash
     */
    public void setLoadbalancerUrl(String url) {
        // A null url makes the URI constructor throw NullPointerException, which is not caught
        // here.
        try {
            // normalize() resolves "." and ".." segments, then one trailing slash is stripped:
            // "a/./b/" becomes "a/b".
            url = StringUtils.removeEnd(new URI(url).normalize().toString(), "/");
            properties.put(LOADBALANCER_URL, url);
        } catch (URISyntaxException e) {
            // On a syntax error the failure is logged and the previously stored URL is left
            // unchanged.
            log.error("Error occurred while setting loadbalancer url: " + url, e);
        }
    }

    @Nullable
    public String getSchwabAffiliatedSymbols() {
        // Only a missing key yields the built-in default. A key present with a null value returns
        // null.
        if (!properties.containsKey(SCHWAB_AFFILIATED_SYMBOLS))
            return SCHWAB_AFFILIATED_SYMBOLS_DEFAULT;
        return properties.get(SCHWAB_AFFILIATED_SYMBOLS);
    }


    public List<String> getSchwabAffiliatedSymbolsAsList() {
        String symbols = getSchwabAffiliatedSymbols();
        // Null, empty or whitespace-only text gives an empty list.
        if (StringUtils.isBlank(symbols))
            return Collections.emptyList();

        // StringUtils.split drops empty tokens, so " A,,B " gives [A, B]. Pieces are not trimmed
        // individually, so "A, B" keeps " B". The result is a fixed-size list.
        return Arrays.asList(StringUtils.split(symbols.trim(), ','));
    }

    public void setSchwabAffiliatedSymbols(@Nullable String symbols) {
        // Passing null stores a present-but-null value, which makes getSchwabAffiliatedSymbols
        // return null instead of the default.
        properties.put(SCHWAB_AFFILIATED_SYMBOLS, symbols);
    }

    @Nullable
    public Map<TransitionGroup, String> getSchwabTransitionGroupDates() {
        // Decodes the stored text on every call; the setter takes raw text in the encoder's own
        // format, not a map.
        return TransitionGroupDateEncoder.decode(properties.get(SCHWAB_TRANSITION_GROUP_DATES));
    }

    public void setSchwabTransitionGroupDates(@Nullable String transitionGroupDates) {
        properties.put(SCHWAB_TRANSITION_GROUP_DATES, transitionGroupDates);
    }

    public String getSchwabTransitionGroupWarning() {
        // An absent key, a null value and an empty string all give the default warning.
        // Whitespace-only text is returned as stored.
        if (!properties.containsKey(SCHWAB_TRANSITION_GROUP_WARNING))
            return DEFAULT_SCHWAB_TRANSITION_GROUP_WARNING;
        if (properties.get(SCHWAB_TRANSITION_GROUP_WARNING) == null || properties.get(SCHWAB_TRANSITION_GROUP_WARNING)
            .equals(""))
            return DEFAULT_SCHWAB_TRANSITION_GROUP_WARNING;
        return properties.get(SCHWAB_TRANSITION_GROUP_WARNING);
    }

    public void setSchwabTransitionGroupWarning(@Nullable String transitionGroupWarning) {
        properties.put(SCHWAB_TRANSITION_GROUP_WARNING, transitionGroupWarning);
    }

    public boolean getEnableAccountsMigrationMessage() {
        return getBoolean(ENABLE_ACCOUNTS_MIGRATION_MESSAGE, false);
    }

    public void setEnableAccountsMigrationMessage(boolean enableAccountsMigrationMessage) {
        setBoolean(ENABLE_ACCOUNTS_MIGRATION_MESSAGE, enableAccountsMigrationMessage);
    }

    public String getSchwabAccountsMigrationMessage() {
        return properties.get(SCHWAB_ACCOUNTS_MIGRATION_MESSAGE);
    }

    public void setSchwabAccountsMigrationMessage(String accountsMigrationMessage) {
        properties.put(SCHWAB_ACCOUNTS_MIGRATION_MESSAGE, accountsMigrationMessage);
    }

    public String getSchwabMigrationInfoUrl() {
        return properties.get(SCHWAB_MIGRATION_INFO_URL);
    }

    public void setSchwabMigrationInfoUrl(String schwabMigrationInfoUrl) {
        properties.put(SCHWAB_MIGRATION_INFO_URL, schwabMigrationInfoUrl);
    }

    public String getSchwabEducationCenterNavigation() {
        return properties.get(SCHWAB_EDUCATION_CENTER_NAVIGATION);
    }

    public void setSchwabEducationCenterNavigation(String schwabEducationCenterNavigation) {
        properties.put(SCHWAB_EDUCATION_CENTER_NAVIGATION, schwabEducationCenterNavigation);
    }

    public String getSchwabEducationCenterTimeoutUrl() {
        return properties.get(SCHWAB_EDUCATION_CENTER_TIMEOUT_URL);
    }

    public void setSchwabEducationCenterTimeoutUrl(String schwabEducationCenterTimeoutUrl) {
        properties.put(SCHWAB_EDUCATION_CENTER_TIMEOUT_URL, schwabEducationCenterTimeoutUrl);
    }

    public String getSchwabEducationCenterError() {
        return properties.get(SCHWAB_EDUCATION_CENTER_ERROR);
    }

    public void setSchwabEducationCenterError(String schwabEducationCenterError) {
        properties.put(SCHWAB_EDUCATION_CENTER_ERROR, schwabEducationCenterError);
    }

    public void setPlatformDc(PlatformDcType platformDc) {
        // Stores the constant's name, which getPlatformDc parses back with valueOf.
        properties.put(PLATFORM_DC, platformDc.name());
    }

    @Nullable
    public PlatformDcType getPlatformDc() {
        String curPlatformDc = properties.get(PLATFORM_DC);
        // Null, empty or whitespace-only values give null rather than an exception.
        if (StringUtils.isBlank(curPlatformDc))
            return null;
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name that
        // matches no constant.
        return PlatformDcType.valueOf(curPlatformDc);
    }

    public void setEndDateFor32BitTosSupport(String endDateFor32BitTosSupport) {
        properties.put(END_DATE_FOR_32_BIT_TOS_SUPPORT, endDateFor32BitTosSupport);
    }

    public void setTextMessageFor32BitTosSupport(String messageFor32BitTosSupport) {
        properties.put(TEXT_MESSAGE_FOR_32_BIT_TOS_SUPPORT, messageFor32BitTosSupport);
    }

    public void setUrlValueFor32BitTosSupport(String urlValueFor32BitTosSupport) {
        properties.put(URL_FOR_32_BIT_TOS_SUPPORT, urlValueFor32BitTosSupport);
    }

    public String getTextMessageFor32BitTosSupport() {
        return properties.get(TEXT_MESSAGE_FOR_32_BIT_TOS_SUPPORT);
    }

    public String getUrlFor32BitTosSupport() {
        return properties.get(URL_FOR_32_BIT_TOS_SUPPORT);
    }

    public String getEndDateFor32BitTosSupport() {
        return properties.get(END_DATE_FOR_32_BIT_TOS_SUPPORT);
    }

    public boolean getEnable64BitMigration() {
        // An absent key gives false.
        return getBoolean(ENABLE_64_BIT_MIGRATION, false);
    }

    public void setEnable64BitMigration(boolean enabled) {
        setBoolean(ENABLE_64_BIT_MIGRATION, enabled);
    }

    private static GlobalParameters setUpDefaultSchwabGP() {
        // Default parameters with the platform type / dc preset
        GlobalParameters globalParameters = new GlobalParameters();
        // Runs during static initialisation of SCHWAB_DEFAULT. The no-arg constructor's HashMap is
        // what lets this put succeed.
        globalParameters.setPlatformDc(PlatformDcType.SCHW);
        return globalParameters;
    }

    public boolean getEnableSchwabNetworkTv() {
        // An absent key gives false.
        return getBoolean(ENABLE_SCHWAB_NETWORK_TV, false);
    }

    public void setEnableSchwabNetworkTv(boolean enabled) {
        setBoolean(ENABLE_SCHWAB_NETWORK_TV, enabled);
    }

    public boolean isLegacyRegTSpecialRuleSelectionEnabled() {
        // The flag is stored under the text "ENABLE_LEGACY_REGT_RULE_SELECTION", which is what
        // existing data must use.
        return getBoolean(ENABLE_LEGACY_REGT_SPECIAL_RULE_SELECTION, false);
    }

    public void setEnableLegacyRegTSpecialRuleSelection(boolean enabled) {
        setBoolean(ENABLE_LEGACY_REGT_SPECIAL_RULE_SELECTION, enabled);
    }

    public void setEnableSseWorkspace(boolean enabled) {
        setBoolean(ENABLE_SSE_WORKSPACE, enabled);
    }

    public boolean getEnableSseWorkspace() {
        // An absent key gives false.
        return getBoolean(ENABLE_SSE_WORKSPACE, false);
    }

    public String getSchwabAccountSummaryUrl() {
        return properties.get(SCHWAB_ACCOUNT_SUMMARY_URL);
    }

    public void setSchwabAccountSummaryUrl(String url) {
        properties.put(SCHWAB_ACCOUNT_SUMMARY_URL, url);
    }

    public String getDaysBeforeCD1Date() {
        String daysBeforeCD1Date = properties.get(DAYS_BEFORE_CD1_DATE);
        // Blank values give "35". The result stays a string, so callers parse it themselves.
        return StringUtils.isBlank(daysBeforeCD1Date) ? DEFAULT_DAYS_BEFORE_CD1_DATE : daysBeforeCD1Date;
    }

    /**
     * Set number of days before CD1 date.
     */
    public void setDaysBeforeCD1Date(String daysBeforeCD1Date) {
        properties.put(DAYS_BEFORE_CD1_DATE, daysBeforeCD1Date);
    }

    public String getDaysBetweenReminder() {
        String daysBetweenReminder = properties.get(DAYS_BETWEEN_REMINDER);
        // Blank values give "7", also returned as text.
        return StringUtils.isBlank(daysBetweenReminder) ? DEFAULT_DAYS_BETWEEN_REMINDER : daysBetweenReminder;
    }

    /**
     * Set number of days between reminders.
     */
    public void setDaysBetweenReminder(String daysBetweenReminder) {
        properties.put(DAYS_BETWEEN_REMINDER, daysBetweenReminder);
    }

    public boolean getEnableCredentialMigrationLogic() {
        // Unlike most flags here, an absent key means enabled; only stored text other than "true"
        // disables it.
        return getBoolean(ENABLE_CREDENTIAL_MIGRATION_LOGIC, true);
    }

    /**
     * Enables/Disables credential migration logic.
     */
    public void setEnableCredentialMigrationLogic(boolean enableCredentialMigrationLogic) {
        setBoolean(ENABLE_CREDENTIAL_MIGRATION_LOGIC, enableCredentialMigrationLogic);
    }
}
