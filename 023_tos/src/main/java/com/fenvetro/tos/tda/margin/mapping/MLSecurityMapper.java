/*
 * Converts platform Instrument objects into margin-service Security objects: options, futures
 * options, mutual funds, fixed income, forex, futures and equities. Each result is cached by
 * symbol so later requests reuse the same object. createSecurity picks a builder by instrument
 * type, then applies the common fields: expected price ranges, CUSIP, close price, marginability,
 * expiration and a market quote. Option builders call createSecurity recursively for every
 * underlying, so underlyings are built and cached before the option itself. updateSecurityQuote
 * and updateEpr refresh a cached security in place, recomputing volatility values from the
 * margining context for options that need them.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.AbstractOption;
import com.ameritrade.jasom.margins.service.domain.DeliverableSecurity;
import com.ameritrade.jasom.margins.service.domain.Equity;
import com.ameritrade.jasom.margins.service.domain.FixedIncome;
import com.ameritrade.jasom.margins.service.domain.Forex;
import com.ameritrade.jasom.margins.service.domain.Futures;
import com.ameritrade.jasom.margins.service.domain.FuturesOption;
import com.ameritrade.jasom.margins.service.domain.MarketQuote;
import com.ameritrade.jasom.margins.service.domain.MarketQuoteInterface;
import com.ameritrade.jasom.margins.service.domain.MutualFund;
import com.ameritrade.jasom.margins.service.domain.Option;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.Underlying;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.VolatilityValues;
import com.fenvetro.tos.data.forex.util.ForexUtil;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.REGTSpecialRuleType;
import com.fenvetro.tos.data.nsod.AdditionalUnderlyingRecord;
import com.fenvetro.tos.data.nsod.TosAdditionalUnderlyings;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentSubType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.math.ClosePriceProvider;
import com.fenvetro.tos.math.IndividualVolatilityCalculator;
import com.fenvetro.tos.math.InstrumentMapper;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.TosScenarioBasedVolatilityCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.tda.margin.TDAMarginHelper;
import com.fenvetro.tos.tda.margin.mapping.price.TosClosePriceProvider;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.functional.FunctionalUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Creates Merril Lynch's Security-s for the corresponding TD Ameritrade Instrument-s.
 * Note: there are two types of symbols used: TOS symbols and TDA symbols. TOS symbols should be used for TOS requests.
 * TDA symbols should be used for TDA requests and TDA DXE.
 */
public class MLSecurityMapper {
    /**
     * Type labels written through setType by the builders below; futures get TYPE_FUTURE only when
     * the instrument reports isFuture.
     */
    public static final String TYPE_EQUITY = "Equity";
    public static final String TYPE_OPTION = "Option";
    public static final String TYPE_MUTUAL_FUND = "MutualFund";
    public static final String TYPE_FIXED_INCOME = "FixedIncome";
    public static final String TYPE_FOREX = "Forex";
    public static final String TYPE_FUTURE = "Futures";

    /**
     * Sub-type label set together with TYPE_FUTURE in buildFutures.
     */
    private static final String SUB_TYPE_FUTURE = "Standard";

    private static final String MORNING_EXPIRATION_TIME_UNDERLYING = "SPX,DJX,RUT,VIX,NDX";

    /*
    * If true then volatility should be calculated for all options instruments.
    *
    * If false, then volatility should be calculated for portfolio margining accounts only.
    *
    */
    private static volatile boolean awaysCalculateVolatility = false;

    /**
     * Source of the RegT special rules, EPRs, volatility parameters, interest rate and platform
     * parameters used throughout the mapping.
     */
    protected final TosMarginingContext marginingContext;
    private final CurrencyConverter currencyConverter;
    private final AccountSummary tosAccount;
    /**
     * Holds the proxy built in the constructor rather than the pricing object passed in;
     * getInstrumentPricing returns this proxy.
     */
    private final InstrumentPricing pricing;
    /**
     * Consulted first by createSecurity and filled only after a security is fully built, so later
     * requests for a symbol return the same object even when prices have changed since.
     */
    private final Map<String, Security> tosSymbolToSecurity; // map of securities by tos-symbol key
    /**
     * Filled in the same step as tosSymbolToSecurity and keyed by the security's symbol, which
     * createSecurity sets to the instrument symbol; findInstrument returns null for any symbol not
     * yet passed through createSecurity.
     */
    private final Map<String, Instrument> tdaSymbolToInstrument; // reverse map of instruments by tda-symbol key
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    private final ClosePriceProvider closePriceProvider;
    /**
     * Supplies the current time used for days to expiration in calculateVolatilityValues.
     */
    protected final TimeProvider timeProvider;

    public MLSecurityMapper(@NotNull TosMarginingContext marginingContext, @NotNull AccountSummary tosAccount,
                            @NotNull InstrumentPricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
                            CurrencyConverter currencyConverter)
    {
        // Delegates with a TosClosePriceProvider for closing prices and TradingTime::getMillis as
        // the clock.
        this(marginingContext, tosAccount, pricing, coercedStrikeCalculator, currencyConverter,
            new TosClosePriceProvider(), TradingTime::getMillis
        );
    }

    public MLSecurityMapper(@NotNull TosMarginingContext marginingContext, @NotNull AccountSummary tosAccount,
                            @NotNull InstrumentPricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
                            CurrencyConverter currencyConverter, ClosePriceProvider closePriceProvider, TimeProvider timeProvider)
    {
        this.marginingContext = marginingContext;
        this.currencyConverter = currencyConverter;
        this.tosAccount = tosAccount;
        // Wraps the given pricing through InstrumentMapper so every price lookup in this class
        // goes through the proxy.
        this.pricing = InstrumentMapper.proxyInstrumentPricing(marginingContext, pricing);
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.closePriceProvider = closePriceProvider;
        this.timeProvider = timeProvider;
        tosSymbolToSecurity = new HashMap<>();
        tdaSymbolToInstrument = new HashMap<>();
    }

    /**
     * Synchronized on the mapper like createSecurity, so it never reads the map while a build is
     * adding entries.
     */
    public synchronized Instrument findInstrument(String tdaSymbol) {
        return tdaSymbolToInstrument.get(tdaSymbol); // requires the security to be created before -- this guarantees that we have the corresponding instrument
    }

    /**
     * Java monitors are reentrant, so option builders can call back into createSecurity for their
     * underlyings on the same thread without blocking.
     */
    public synchronized Security createSecurity(Instrument instrument) {
        // check if we already have corresponding security
        Security security = tosSymbolToSecurity.get(instrument.getSymbol());
        // A cached security is returned unchanged; its EPR and quote change only through separate
        // calls to updateEpr and updateSecurityQuote.
        if (security != null)
            return security;

        final Instrument underlyingInstrument = instrument.getUnderlyingInstrument();
        final Security mlSecurity;
        // Dispatch order matters. Options split into futures options and the rest, and a fund
        // counts as a mutual fund only if it is not money market. Anything unmatched, including
        // money market funds and stocks, becomes an Equity with an ETF multiplier looked up from
        // the underlying's RegT rules.
        if (instrument.getType() == InstrumentType.OPTION) {
            if (instrument.isFutureOption()) {
                mlSecurity = buildFuturesOption(instrument);
            } else {
                mlSecurity = buildOption(instrument);
            }
        } else if (instrument.getType() == InstrumentType.FUND && !instrument.isMoneyMarket())
            mlSecurity = buildMutualFund();
        else if (instrument.getType() == InstrumentType.BOND)
            mlSecurity = buildFixedIncome(instrument);
        else if (instrument.getType() == InstrumentType.FOREX)
            mlSecurity = createForex(instrument);
        else if (instrument.getType() == InstrumentType.FUTURE)
            mlSecurity = buildFutures(instrument);
        else
            mlSecurity = buildEquity(instrument, findEtfMultiplier(underlyingInstrument));
        // Common fields are applied after the type-specific builder, so symbol, CUSIP and close
        // price override anything the builder set.
        updateEpr(mlSecurity, instrument);
        mlSecurity.setSymbol(instrument.getSymbol());
        mlSecurity.setCusip(getMLCusip(instrument));
        // A NaN close price is stored as 0 through normalize.
        mlSecurity.setClosingPrice(normalize(closePriceProvider.getClosePrice(instrument)));
        // Forex, futures and futures options skip this check; every other type gets its marginable
        // flag from TDAMarginHelper.
        if (instrument.getType() != InstrumentType.FOREX && !instrument.isFutureOrFutureOption())
            mlSecurity.setMarginable(TDAMarginHelper.isMarginable(marginingContext, tosAccount, instrument));
        updateExpiration(mlSecurity, instrument);
        // The instrument's own price fills bid, ask and last, while the underlying's price feeds
        // the volatility calculation.
        updateSecurityQuote(mlSecurity, instrument, pricing.getPrice(instrument), pricing.getPrice(underlyingInstrument));
        // Caching comes last, so if a step above throws, nothing is cached under this symbol,
        // though underlyings built recursively stay cached.
        tosSymbolToSecurity.put(instrument.getSymbol(), mlSecurity);
        tdaSymbolToInstrument.put(mlSecurity.getSymbol(), instrument); // requires the security to be created before -- this guarantees that we have the corresponding instrument
        return mlSecurity;
    }

    /**
     * Returns the ETF multiplier from RegT special rules for the underlying symbol. Account-level
     * rule types are searched first, then the global CUSIP rule. Each findValue call receives the
     * rule types, a per-type lookup, the multiplier getter, a not-NaN filter and a default.
     */
    private double findEtfMultiplier(Instrument underlyingInstrument) {
        double accountEtf = FunctionalUtils.findValue(
                type -> marginingContext.getRegTSpecialRule(tosAccount, type, underlyingInstrument.getSymbol()),
                Arrays.asList(REGTSpecialRuleType.REGT_ACCT_CUSIP, REGTSpecialRuleType.REGT_SHORTFALL_ACCT_CUSIP),
                REGTSpecialRule::getEtfMultiplier,
                v -> !Double.isNaN(v), Double.NaN);
        // An account multiplier of 0 is treated as absent and falls through to the global lookup.
        // That lookup's default is the account value itself, so with no global rule an account 0
        // comes back as 0 and NaN stays NaN. buildEquity then stores 0 but skips NaN.
        if (!Double.isNaN(accountEtf) && accountEtf != 0) // account-specific ETF multiplier found
            return accountEtf;
        // if account-specific ETF multiplier not found, use global ETF multiplier
        return FunctionalUtils.findValue(
                type -> marginingContext.getRegTSpecialRule(tosAccount, type, underlyingInstrument.getSymbol()),
                Collections.singletonList(REGTSpecialRuleType.CUSIP),
                REGTSpecialRule::getEtfMultiplier,
                v -> !Double.isNaN(v), accountEtf);
    }

    /**
     * Futures use their last trading day id and other instruments their real expiration day id; a
     * day id of 0 leaves the expiration unset. The millis stored always come from
     * getExpirationForMath, whichever day id was checked.
     */
    private static void updateExpiration(Security security, Instrument instrument) {
        // futures expire on their last trading day
        int expirationDay = instrument.isFuture() ? instrument.getLastTradingDayId() : instrument.getRealExpirationDayId();
        if (expirationDay != 0)
            security.setExpirationDateMillis(instrument.getExpirationForMath());
    }

    /**
     * Updates EPR values in the given security.
     * @param security to update
     * @param instrument in TD Ameritrade to get EPR from
     * @return true if EPR-s were updated for the security, false otherwise
     */
    public boolean updateEpr(Security security, Instrument instrument) {
        // A null EPR from the context leaves the security untouched and reports no update.
        ExpectedPriceRange epr = marginingContext.getEpr(instrument, false);
        if (epr == null)
            return false;
        // Exact double comparison: a NaN bound never equals itself, so NaN bounds are rewritten
        // and reported as updated on every call.
        if (security.getNegativeEpr() == epr.getLower() && security.getPositiveEpr() == epr.getUpper())
            return false;
        security.setNegativeEpr(epr.getLower());
        security.setPositiveEpr(epr.getUpper());
        return true;
    }

    public double getPrice(Instrument instrument) {
        // A NaN price comes back as 0.
        return normalize(pricing.getPrice(instrument));
    }

    public InstrumentPricing getInstrumentPricing() {
        return pricing;
    }

    /**
     * Money market instruments get a CUSIP carrying the 9ZZZ prefix: 12345 becomes 9ZZZ12345,
     * 9ZZZ12345 is kept, and a null CUSIP yields just 9ZZZ. Every other instrument uses its symbol
     * as the CUSIP.
     */
    public static String getMLCusip(Instrument instrument) {
        if (instrument.isMoneyMarket()) {
            // money market CUSIPs are prefixed with "9ZZZ"
            String cusip = instrument.getCusip();
            if (cusip == null)
                cusip = "9ZZZ";
            else if (!cusip.startsWith("9ZZZ"))
                cusip = "9ZZZ" + cusip;
            return cusip;
        } else
            return instrument.getSymbol();
    }

    /**
     * TDAOption receives true when the instrument is neither a standard option nor a standard mini
     * option.
     */
    private Option buildOption(Instrument instrument) {
        Option option = new TDAOption(!instrument.isStandardMiniOption() && !instrument.isStandardOption());
        setOptionFields(option, instrument);
        return option;
    }

    private FuturesOption buildFuturesOption(Instrument instrument) {
        FuturesOption option = new FuturesOption();
        setOptionFields(option, instrument);
        // createSecurity skips its own marginability check for futures options, so this builder
        // sets the flag itself.
        option.setMarginable(true);
        return option;
    }

    /**
     * Fills the option terms shared by equity and futures options, then attaches underlyings: the
     * primary one, an optional cash-in-lieu entry and any additional deliverables. Each underlying
     * security comes from createSecurity, so it is reused from the cache or added to it.
     */
    private void setOptionFields(AbstractOption<? extends DeliverableSecurity> option, Instrument instrument) {
        option.setType(TYPE_OPTION);
        // The premium multiplier comes from the instrument's DV value.
        option.setOptionPremiumMultiplier(instrument.getDV());
        option.setStrikePrice(instrument.getStrike());
        option.setPutCallIndicator(getPutCallIndicator(instrument));
        option.setExerciseStyle(instrument.isEuropeanOption() ?
                Option.OptionExerciseStyle.EUROPEAN :
                Option.OptionExerciseStyle.AMERICAN);
        option.setOptionType(getOptionType(instrument));
        final Underlying primaryUnderlying = new Underlying();
        primaryUnderlying.setSecurity(createSecurity(instrument.getUnderlyingInstrument()));
        // Shares per contract is truncated to int, so 100.0 becomes 100 and 33.5 becomes 33.
        primaryUnderlying.setSharesPerContract((int)instrument.getSPC());
        option.addUnderlying(primaryUnderlying);
        final TosAdditionalUnderlyings additionalUnderlyings = instrument.getTosAdditionalUnderlyings();
        // Without additional underlyings the option keeps exactly one underlying and no strike
        // percentage.
        if (additionalUnderlyings == null)
            return;
        primaryUnderlying.setStrikePercentage(additionalUnderlyings.getMainUnderlyingStrikePercentage());
        // The cash amount is attached only when TosMath.equals finds it nonzero. It hangs on the
        // same underlying instrument as the primary entry, so createSecurity returns the cached
        // security again.
        if (!TosMath.equals(additionalUnderlyings.getFixedAmount(), 0)) {
            final Underlying cashInLieuUnderlying = new Underlying();
            cashInLieuUnderlying.setSecurity(createSecurity(instrument.getUnderlyingInstrument()));
            cashInLieuUnderlying.setCashInLieu(additionalUnderlyings.getFixedAmount());
            option.addUnderlying(cashInLieuUnderlying);
        }
        for (AdditionalUnderlyingRecord record : additionalUnderlyings.getAdditionalUnderlyingRecords()) {
            Instrument underlying = record.getUnderlying();
            // records without an instrument fall back to a stock root instrument built from the symbol
            underlying = underlying == null ?
                    Instrument.createRootInstrument(
                            InstrumentType.STOCK, 0, record.getSymbol(), record.getSymbol()) :
                    underlying;
            final Underlying additionalUnderlying = new Underlying();
            additionalUnderlying.setSecurity(createSecurity(underlying));
            // The record's shares per contract is truncated to int, like the primary underlying's.
            additionalUnderlying.setSharesPerContract((int) record.getSpc());
            additionalUnderlying.setStrikePercentage(record.getStrikePercentage());
            option.addUnderlying(additionalUnderlying);
        }
    }

    /**
     * Any option type other than CALL, including null, maps to PUT.
     */
    public static Option.PutCallIndicator getPutCallIndicator(Instrument option) {
        return option.getOptionType() == OptionType.CALL
                ? Option.PutCallIndicator.CALL
                : Option.PutCallIndicator.PUT;
    }

    /**
     * Classifies the option by its underlying's sub-type; an underlying that is neither a narrow-
     * nor a broad-based index, such as a stock, gives EquityOption.
     */
    private static Option.OptionType getOptionType(Instrument option) {
        Instrument underlying = option.getUnderlyingInstrument();
        if (underlying.getSubType() == InstrumentSubType.NARROW_BASED_INDEX)
            return Option.OptionType.NarrowBasedOption;
        else if (underlying.getSubType() == InstrumentSubType.BROAD_BASED_INDEX)
            return Option.OptionType.BroadBasedOption;
        else
            return Option.OptionType.EquityOption;
    }

    private static MutualFund buildMutualFund() {
        MutualFund mutualFund = new MutualFund();
        mutualFund.setType(TYPE_MUTUAL_FUND);
        return mutualFund;
    }

    /**
     * Bond type rules depend on the platform DC. Missing numbers get defaults: a NaN interest rate
     * becomes a 0 coupon, and a NaN DV leaves the T-bill factor unset.
     */
    private FixedIncome buildFixedIncome(Instrument instrument) {
        FixedIncome fixedIncome = new FixedIncome();
        fixedIncome.setType(TYPE_FIXED_INCOME);
        fixedIncome.setBondType(onSchwabPlatform(marginingContext) ?
            TDAMarginHelper.getBondTypeForSchwab(instrument) : TDAMarginHelper.getBondTypeForTda(instrument));
        fixedIncome.setCouponRate(Double.isNaN(instrument.getInterestRate()) ? 0 : instrument.getInterestRate());
        if (!Double.isNaN(instrument.getDV()))
            fixedIncome.setTBillFactor(instrument.getDV());
        // Calendar.getInstance uses the default time zone and locale; the stored instant comes
        // only from getRealExpiration.
        Calendar maturityCalendar = Calendar.getInstance();
        maturityCalendar.setTimeInMillis(instrument.getRealExpiration());
        fixedIncome.setMaturityDate(maturityCalendar);
        return fixedIncome;
    }

    private static boolean onSchwabPlatform(TosMarginingContext marginingContext) {
        // True only when the global parameters report the SCHW platform DC value.
        return marginingContext.getGlobalParameters().getPlatformDc() == PlatformDcType.SCHW;
    }

    /**
     * A null or NaN multiplier leaves the leveraged ETF multiplier unset, while 0 and any other
     * number is stored.
     */
    private static Equity buildEquity(Instrument instrument, Double etf) {
        Equity equity = new Equity();
        equity.setType(TYPE_EQUITY);
        equity.setOtc_bbn(instrument.isOTCStock());
        // the leveraged ETF multiplier is set only when one is known
        if (etf != null && !Double.isNaN(etf)) {
            equity.setLeveragedETFMultiplier(etf);
        }
        return equity;
    }

    private Forex createForex(Instrument instrument) {
        // The base currency is the first currency of the pair and the term currency is resolved
        // from the pair symbol; the account's forex currency decides whether a conversion pair is
        // needed.
        Currency tosBaseCurrency = ForexUtil.getFirstCurrencyInPair(instrument);
        Currency tosTermCurrency = Currency.findByForexSymbol(instrument.getSymbol());
        Currency tosAccountCurrency = tosAccount.getForexCurrency();
        // create corresponding ML currencies and mark them as fx
        com.ameritrade.jasom.margins.service.domain.Currency baseCurrency = createFxCurrency(tosBaseCurrency);
        com.ameritrade.jasom.margins.service.domain.Currency termCurrency = createFxCurrency(tosTermCurrency);
        com.ameritrade.jasom.margins.service.domain.Currency accountCurrency = createFxCurrency(tosAccountCurrency);

        Forex forex = new Forex();
        forex.setBaseCurrency(baseCurrency);
        forex.setTermCurrency(termCurrency);
        forex.setType(TYPE_FOREX);
        forex.setMarginable(true);

        // When the account currency equals neither side, a term-to-account pair is attached. For
        // example, a EUR/JPY position in a USD account gets a JPY/USD pair with CUSIP JPY/USD.
        // That pair's quote uses the converter's JPY-to-USD rate as both price and underlying
        // price.
        if (!accountCurrency.equals(baseCurrency) && !accountCurrency.equals(termCurrency)) {
            // convert term currency to the account currency.
            // it is done via createQuote() using the same price pair.
            double conversionRate = currencyConverter.getConversionRate(tosTermCurrency, tosAccountCurrency);
            Forex conversionPair = new Forex();
            conversionPair.setBaseCurrency(termCurrency);
            conversionPair.setTermCurrency(accountCurrency);
            conversionPair.setType(TYPE_FOREX);
            conversionPair.setCusip(termCurrency.getCurrencyCode() + "/" + accountCurrency.getCurrencyCode());
            conversionPair.setQuote(createQuote(instrument, conversionRate, conversionRate));
            forex.setConversionPair(conversionPair);
        }
        return forex;
    }

    /**
     * Every currency built here is flagged major, and its CUSIP is the code plus the dollar sign,
     * for example EUR$ for EUR.
     */
    private static com.ameritrade.jasom.margins.service.domain.Currency createFxCurrency(Currency tosCurrency) {
        // Special CUSIP (with terminating $) is used to denote the FX currencies.
        com.ameritrade.jasom.margins.service.domain.Currency cur = new com.ameritrade.jasom.margins.service.domain.Currency(
                tosCurrency.getCurrencyCode() + "$",
                tosCurrency.getCurrencyCode(),
                tosCurrency.getDescription(), true);
        cur.setMajor(true);
        return cur;
    }

    private static Futures buildFutures(Instrument instrument) {
        Futures mlFutures = new Futures();
        // Only instruments reporting isFuture get the type, sub-type, contract units from the
        // multiplier and the marginable flag; any other instrument yields a bare Futures object.
        if (instrument.isFuture()) {
            mlFutures.setType(TYPE_FUTURE);
            mlFutures.setSubType(SUB_TYPE_FUTURE);
            mlFutures.setContractUnits(instrument.getMultiplier());
            mlFutures.setMarginable(true);
        }
        return mlFutures;
    }

    /**
     * Updates quote values in the given security.
     * @param security to update
     * @param instrument in TOS to get quotations from
     * @return true if quotation values were updated for the security, false otherwise
     */
    public boolean updateSecurityQuote(Security security, Instrument instrument, double price, double underlyingPrice) {

        // A quote is replaced only when none exists or sameQuotes finds a difference. The
        // replacement is a new object, so callers holding the old quote keep its old values.
        if (security.getQuote() != null && sameQuotes(security.getQuote(), instrument, price, underlyingPrice))
            return false;

        MarketQuote newQuote = createQuote(instrument, price, underlyingPrice);
        security.setQuote(newQuote);
        return true;
    }

    /**
     * Bid, ask and last all take the same normalized price, so a NaN price gives 0 for each.
     * Volatility fields are filled only when isVolatilityRequired holds; otherwise they keep
     * MarketQuote's defaults.
     */
    private MarketQuote createQuote(Instrument instrument, double price, double underlyingPrice) {
        MarketQuote quote = new MarketQuote();
        quote.setBid(normalize(price));
        quote.setAsk(normalize(price));
        quote.setLast(normalize(price));
        if (isVolatilityRequired(instrument)) {
            final VolatilityValues volatilityValues = calculateVolatilityValues(instrument, underlyingPrice);
            quote.setImpliedYield(volatilityValues.getYield());
            quote.setInterestRate(volatilityValues.getInterestRate());
            quote.setImpliedVolatility(volatilityValues.getVolatility());
            // Individual strategies have no smile, so every smile and curve field is set to NaN
            // instead of copied.
            if(ignoreVolatilitySmile(instrument)) {
                quote.setIvSmileBase(Double.NaN);
                quote.setIvSmileDelta1(Double.NaN);
                quote.setIvSmileDelta2(Double.NaN);
                quote.setIvCurveLowerLimit(Double.NaN);
                quote.setIvCurveUpperLimit(Double.NaN);
                quote.setIvCurveAlpha(Double.NaN);
                quote.setIvCurveBeta(Double.NaN);
                quote.setIvCurveMu(Double.NaN);
                quote.setIvCurveRho(Double.NaN);
                quote.setIvCurveSigma(Double.NaN);
            } else {
                quote.setIvSmileBase(volatilityValues.getSmileBase());
                quote.setIvSmileDelta1(volatilityValues.getSmileK1());
                quote.setIvSmileDelta2(volatilityValues.getSmileK2());
                quote.setIvCurveLowerLimit(volatilityValues.getSmileLowLimit());
                quote.setIvCurveUpperLimit(volatilityValues.getSmileHighLimit());
                quote.setIvCurveAlpha(volatilityValues.getAlpha());
                quote.setIvCurveBeta(volatilityValues.getBeta());
                quote.setIvCurveMu(volatilityValues.getMu());
                quote.setIvCurveRho(volatilityValues.getRho());
                quote.setIvCurveSigma(volatilityValues.getSigma());
            }
        }
        return quote;
    }

    /**
     * Compares a stored quote with what createQuote would build now. Last price is checked first;
     * for options that need volatility, smile parameters, yield and rate, and implied volatility
     * follow. Volatility is recalculated on every call, so this check costs about as much as
     * building a new quote.
     */
    private boolean sameQuotes(MarketQuoteInterface quote, Instrument instrument, double price, double underlyingPrice) {
        // Checking last alone is enough because createQuote gives bid, ask and last the same
        // value.
        if (!TosMath.equals(quote.getLast(), normalize(price)))
            return false;
        if (!isVolatilityRequired(instrument))
            return true;
        final VolatilityValues volatilityValues = calculateVolatilityValues(instrument, underlyingPrice);
        boolean volSmileParametersEquals = true;
        // When the smile is ignored the stored smile fields are all NaN, so they are not compared.
        if(!ignoreVolatilitySmile(instrument))
            volSmileParametersEquals =  TosMath.equals(quote.getIvSmileBase(), volatilityValues.getSmileBase())
                && TosMath.equals(quote.getIvSmileDelta1(), volatilityValues.getSmileK1())
                && TosMath.equals(quote.getIvSmileDelta2(), volatilityValues.getSmileK2())
                && TosMath.equals(quote.getIvCurveLowerLimit(), volatilityValues.getSmileLowLimit())
                && TosMath.equals(quote.getIvCurveUpperLimit(), volatilityValues.getSmileHighLimit())
                && TosMath.equals(quote.getIvCurveAlpha(), volatilityValues.getAlpha())
                && TosMath.equals(quote.getIvCurveBeta(), volatilityValues.getBeta())
                && TosMath.equals(quote.getIvCurveMu(), volatilityValues.getMu())
                && TosMath.equals(quote.getIvCurveRho(), volatilityValues.getRho())
                && TosMath.equals(quote.getIvCurveSigma(), volatilityValues.getSigma());

        if (!volSmileParametersEquals)
            return false;
        // Both sides are normalized, so a stored NaN and a newly calculated NaN both become 0 and
        // compare equal.
        boolean volParametersEquals = TosMath.equals(normalize(quote.getImpliedYield()), normalize(volatilityValues.getYield()))
                && TosMath.equals(normalize(quote.getInterestRate()), normalize(volatilityValues.getInterestRate()));
        if (!volParametersEquals)
            return false;
        return TosMath.equals(normalize(quote.getImpliedVolatility()), normalize(volatilityValues.getVolatility()));
    }

    private VolatilityCalculationStrategy getStrategy(Instrument instrument) {
        // The strategy is resolved per underlying symbol from the context's volatility parameters.
        return marginingContext.getVolatilityParameters().resolveStrategy(instrument.getUnderlyingSymbol());
    }

    private boolean ignoreVolatilitySmile(Instrument instrument) {
        final VolatilityCalculationStrategy strategy = getStrategy(instrument);
        return strategy == VolatilityCalculationStrategy.INDIVIDUAL_BLACK_SCHOLES
            || strategy == VolatilityCalculationStrategy.INDIVIDUAL;
    }

    private boolean isVolatilityRequired(Instrument instrument) {
        return isVolatilityRequired(instrument, tosAccount);
    }

    /**
     * Futures options always need volatility. Other options need it only in portfolio margining
     * accounts or after enableAlwaysCalculateVolatility. For example, an equity option in a
     * non-portfolio-margining account with the flag unset returns false.
     */
    public static boolean isVolatilityRequired(Instrument instrument, AccountSummary tosAccount) {
        return instrument.isFutureOption() || instrument.isOption() && (tosAccount.isPortfolioMargining() || awaysCalculateVolatility);
    }

    /**
     * Futures options use the scenario-based calculator with zero yield and rate and one extra day
     * added to the days to expiration. Other options take yield from the option series volatility,
     * or NaN when there is none, and use the context's interest rate with the individual
     * calculator.
     */
    protected VolatilityValues calculateVolatilityValues(Instrument instrument, double underlyingPrice) {
        final OptionSeriesVolatility osv = MarginingUtil.getOptionSeriesVolatility(marginingContext, instrument);
        // Calculate Volatility
        double yield = 0.;
        double interestRate = 0.;
        // Stays NaN for a futures option with no options model; sameQuotes normalizes implied
        // volatility to 0 before comparing.
        double volatility = Double.NaN;
        if (instrument.isFutureOption()) {
            if (MarginingUtil.getOptionsModel(marginingContext, instrument) != null)
                volatility = TosScenarioBasedVolatilityCalculator.INSTANCE.calculateImpliedVolatility(
                    marginingContext,
                    coercedStrikeCalculator,
                    MarginingUtil.getVolatilityCalculationStrategy(marginingContext, instrument),
                    MarginingUtil.getOptionsModel(marginingContext, instrument),
                    MarginingUtil.getOptionSeriesVolatility(marginingContext, instrument),
                    instrument,
                    interestRate,
                    yield,
                    underlyingPrice,
                    instrument.getDaysToExpirationMillis(timeProvider.getTime()) + 1.0);
            // if we can't calculate volatility for futures options then skip it
        }
        else {
            yield = osv == null ? Double.NaN : osv.getImpliedYield();
            interestRate = marginingContext.getInterestRate();

            volatility = IndividualVolatilityCalculator.calculateIndividualVolatility(
                marginingContext,
                coercedStrikeCalculator,
                instrument,
                underlyingPrice,
                yield,
                instrument.getDaysToExpirationMillis(timeProvider.getTime()));
        }
        return new VolatilityValues(volatility, interestRate, yield, osv);
    }


    /**
     * Maps NaN to 0 and leaves every other value unchanged, infinities included; NaN gives 0 and
     * 12.5 stays 12.5.
     */
    public static double normalize(double value) {
        return Double.isNaN(value) ? 0 : value;
    }

    /**
     * Sets a static volatile flag shared by all mappers and visible across threads. No method here
     * sets it back to false, so every option quote built or compared afterwards includes
     * volatility.
     */
    public static void enableAlwaysCalculateVolatility() {
        MLSecurityMapper.awaysCalculateVolatility = true;
    }
}
