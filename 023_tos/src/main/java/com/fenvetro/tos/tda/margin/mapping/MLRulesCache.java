/*
 * Supplies margin rules to the margins engine. It reads the margin profile parameters of an
 * account bound to the calling thread and turns them into the engine's rule objects, using a
 * wrapped default rules cache when the account has nothing set. getInstance keeps one shared
 * instance for the current real-time margining context and installs it in RulesCacheManager, in
 * place of the cache the manager held before. Callers must bind an account with setUp on the
 * current thread before any lookup, because the rule methods read that thread-local account.
 * Special, PM and futures rules start from the default cache's rule and overlay per-account, firm
 * or REGT values field by field, where mostly only non-NaN values replace existing ones.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.SPANRequirement;
import com.ameritrade.jasom.margins.service.rate.caching.ConcentrationDefaults;
import com.ameritrade.jasom.margins.service.rate.caching.FuturesRule;
import com.ameritrade.jasom.margins.service.rate.caching.FuturesSpecialRule;
import com.ameritrade.jasom.margins.service.rate.caching.HouseRule;
import com.ameritrade.jasom.margins.service.rate.caching.HouseRulePart;
import com.ameritrade.jasom.margins.service.rate.caching.MarginsProcessingRule;
import com.ameritrade.jasom.margins.service.rate.caching.OverrideRule;
import com.ameritrade.jasom.margins.service.rate.caching.PMRule;
import com.ameritrade.jasom.margins.service.rate.caching.PMSpecialRule;
import com.ameritrade.jasom.margins.service.rate.caching.RulesCache;
import com.ameritrade.jasom.margins.service.rate.caching.RulesCacheManager;
import com.ameritrade.jasom.margins.service.rate.caching.SRORule;
import com.ameritrade.jasom.margins.service.rate.caching.SpecialRule;
import com.ameritrade.jasom.margins.service.rate.caching.SwitchingRulesCache;
import com.fenvetro.logging.Logging;
import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfilePriorityResolver;
import com.fenvetro.tos.data.mrp.MPPValues;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileParameter;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.REGTSpecialRuleType;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.CachingMarginingContext;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Rules cache backed by the margin parameters of the current thread's account,
 * falling back to a default rules cache.
 */
public class MLRulesCache implements RulesCache {

    /**
     * Used only by getFuturesRule, to warn when a SPAN futures rule cannot be built.
     */
    private static final Logging log = Logging.getLogging(MLRulesCache.class);

    /**
     * Returned by getPMRule for ETF underlyings when no RBM parameters are loaded; every such
     * caller receives this same instance, so a change to its fields would be seen by all later
     * callers.
     */
    private static final PMRule ETF_RULE = new PMRule();

    static {
        ETF_RULE.setClassGroup("ETF");
        ETF_RULE.setProductGroup("ETF");
    }

    // mapping between margins processing rule types and margin profile parameters
    private static final Map<MarginsProcessingRule.MarginsProcessingRuleType, MarginProfileParameter>
        MPP_BY_MARGIN_PROCESSING_RULE = new EnumMap<>(MarginsProcessingRule.MarginsProcessingRuleType.class);

    static {
        // Each processing rule type maps to one profile parameter. Both forex maintenance types
        // map to the normal maintenance rate, but getMarginsProcessingRule returns null for them
        // before this map is read.
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.CONVERTIBLEBONDREGT,
            MarginProfileParameter.CONVERTIBLE_BOND_INITIAL_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.CONVERTIBLEBONDMAINT,
            MarginProfileParameter.CONVERTIBLE_BOND_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.CORPORATEREGT,
            MarginProfileParameter.CORPORATE_BOND_INITIAL_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.CORPORATEMAINT,
            MarginProfileParameter.CORPORATE_BOND_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MUNICIPALBONDREGT,
            MarginProfileParameter.MUNICIPAL_BOND_INITIAL_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MUNICIPALBONDMAINT,
            MarginProfileParameter.MUNICIPAL_BOND_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.GOVBONDREGT,
            MarginProfileParameter.GOVERNMENT_BOND_INITIAL_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.GOVBONDMAINT,
            MarginProfileParameter.GOVERNMENT_BOND_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.SHORTVSBOXREGT,
            MarginProfileParameter.SHORT_BOX_INITIAL_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.SHORTVSBOXMAINT,
            MarginProfileParameter.SHORT_BOX_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MINIMUMEQUITY,
            MarginProfileParameter.MARGIN_NETLIQ_REQ);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.RMAACCTMINEQUITY,
            MarginProfileParameter.RMA_ACCOUNT_NETLIQ_REQ);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.EQUITYOPTIONMAX,
            MarginProfileParameter.EQUITY_OPTIONS_MAX);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.NAKEDOPTIONMINEQUITY,
            MarginProfileParameter.NAKED_EQUITY_OPTION_NETLIQ_REQ);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.NAKEDINDEXOPTIONMINEQUITY,
            MarginProfileParameter.NAKED_INDEX_OPTION_NETLIQ_REQ);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.NARROWBASEDOPTIONMAX,
            MarginProfileParameter.NARROWB_OPTIONS_MAX);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.BROADBASEDOPTIONMAX,
            MarginProfileParameter.BROADB_OPTIONS_MAX);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MAJORFOREXMAINT,
            MarginProfileParameter.NORMAL_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MINORFOREXMAINT,
            MarginProfileParameter.NORMAL_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.STOCKMAINT,
            MarginProfileParameter.STOCK_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MMBILLBONDREGT,
            MarginProfileParameter.MM_BILL_INITIAL_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MMBILLBONDMAINT,
            MarginProfileParameter.MM_BILL_MAINTENANCE_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.MMUTUALFUNDMAINT,
            MarginProfileParameter.MONEY_MARKET_MUTUAL_FUND_MAINT_RATE);
        MPP_BY_MARGIN_PROCESSING_RULE.put(MarginsProcessingRule.MarginsProcessingRuleType.IRASPREADMINEQUITY,
            MarginProfileParameter.IRA_SPREAD_MIN_NETLIQ);
    }

    // mapping between house rule types and margin profile parameters
    private static final Map<HouseRule.SecurityType, MarginProfileParameter> MPP_BY_HOUSE_RULE =
        new EnumMap<>(HouseRule.SecurityType.class);

    static {
        // Each house-rule security type has its own parameter; the MAINT and REGT pairs split each
        // bond kind into a maintenance and an initial rate.
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.BROADINDEXOPTION, MarginProfileParameter.BROADB_INDEX_OPTION_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.LONGEQUITY, MarginProfileParameter.LONG_EQUITY_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.NARROWINDEXOPTION, MarginProfileParameter.NARROWB_INDEX_OPTION_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.SHORTBOX, MarginProfileParameter.SHORT_BOX_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.SHORTEQUITY, MarginProfileParameter.SHORT_EQUITY_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.SHORTEQUITYOPTION, MarginProfileParameter.SHORT_EQUITY_OPTION_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.TREASURYBOND, MarginProfileParameter.TREASURY_BOND_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.MAINTBONDABS, MarginProfileParameter.ABS_BOND_MAINTENANCE_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.REGTBONDABS, MarginProfileParameter.ABS_BOND_INITIAL_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.TREASURYBONDPAR, MarginProfileParameter.PAR_TREASURY_BOND_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.REGTTREASURYBOND, MarginProfileParameter.TREASURY_BOND_INITIAL_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.MAINTBONDTSTRIP, MarginProfileParameter.TREASURY_STRIP_MAINTENANCE_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.REGTBONDTSTRIP, MarginProfileParameter.TREASURY_STRIP_INITIAL_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.MAINTBONDCMO, MarginProfileParameter.CMO_BOND_MAINTENANCE_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.REGTBONDCMO, MarginProfileParameter.CMO_BOND_INITIAL_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.MAINTBONDMBS, MarginProfileParameter.MBS_BOND_MAINTENANCE_RATE);
        MPP_BY_HOUSE_RULE.put(HouseRule.SecurityType.REGTBONDMBS, MarginProfileParameter.MBS_BOND_INITIAL_RATE);
    }

    // volatile for double checked locking
    private static volatile MLRulesCache instance;

    // Account of the current thread used to resolve margin parameters
    private static final ThreadLocal<AccountSummary> MARGINABLE_ACCOUNT_LOCAL = new ThreadLocal<>();

    /**
     * Not final so that resetDefaultRulesCacheForUnitTest can swap it; several lookups check it
     * for null before delegating to it.
     */
    private RulesCache defaultRulesCache;
    /**
     * Fixed per instance; getInstance compares it with the requested context to decide whether the
     * shared instance must be rebuilt.
     */
    private final TosMarginingContext marginingContext;

    /**
     * Lets tests see which cache the lookups fall back to.
     */
    public RulesCache getDefaultRulesCacheForUnitTest() {
        return defaultRulesCache;
    }

    /**
     * Replaces the wrapped cache on this instance only; the instance itself stays installed in
     * RulesCacheManager.
     */
    public void resetDefaultRulesCacheForUnitTest() {
        defaultRulesCache = new SwitchingRulesCache();
    }

    /**
     * Returns the shared instance for the real-time form of the given context, creating it on
     * first use and replacing it when a different context is passed. The first instance wraps
     * whatever cache RulesCacheManager held and then installs itself there. A replacement reuses
     * the previous instance's wrapped default cache rather than wrapping the previous instance, so
     * the fallback chain stays one level deep. Only one instance exists at a time, so alternating
     * between two contexts rebuilds it on each switch.
     */
    public static MLRulesCache getInstance(TosMarginingContext marginingContext) {
        // From here on, every comparison and the stored context use the value
        // extractRealTimeContext returns, not the argument as passed.
        marginingContext = CachingMarginingContext.extractRealTimeContext(marginingContext);
        MLRulesCache result = instance;
        // Lock-free fast path through the volatile read. Both checks are repeated under the lock
        // because another thread may have created or replaced the instance in the meantime.
        if (result == null || !Objects.equals(result.marginingContext, marginingContext)) {
            synchronized (MLRulesCache.class) {
                result = instance;
                if (result == null) {
                    RulesCache defaultCache = RulesCacheManager.getInstance().getCache();
                    result = new MLRulesCache(marginingContext, defaultCache);
                    instance = result;
                    RulesCacheManager.getInstance().setCache(instance); // replace cache
                } else if (!Objects.equals(result.marginingContext, marginingContext)) {
                    // Passes on the old instance's wrapped cache, not the old instance, so lookups
                    // never fall back through a stale MLRulesCache.
                    result = new MLRulesCache(marginingContext, result.defaultRulesCache);
                    instance = result;
                    RulesCacheManager.getInstance().setCache(instance); // replace cache
                }
            }
        }
        return result;
    }

    /**
     * Private so that instances are created only through getInstance, which also registers them
     * with RulesCacheManager.
     */
    private MLRulesCache(TosMarginingContext marginingContext, RulesCache defaultRulesCache) {
        this.marginingContext = marginingContext;
        this.defaultRulesCache = defaultRulesCache;
    }

    /**
     * Binds the account for every later lookup on this thread. It stays bound until setUp is
     * called again, since nothing in this class removes it; passing null makes initialized return
     * false.
     */
    public void setUp(AccountSummary account) {
        MARGINABLE_ACCOUNT_LOCAL.set(account);
    }

    /**
     * True once setUp has bound a non-null account on the calling thread; accounts bound on other
     * threads do not count.
     */
    public boolean initialized() {
        return MARGINABLE_ACCOUNT_LOCAL.get() != null;
    }

    /**
     * Return account concentration defaults
     */
    @Override
    public ConcentrationDefaults getConcentrationDefaults() {
        // Resolved non-forex parameters for the thread's account.
        MarginProfileParameters mpp = getLocalParameters();

        // Rolling back to default rule cache if parameters are get calculated
        // from not set parameters in local cache.
        if (mpp == MarginProfileParameters.EMPTY_PARAMETERS && defaultRulesCache != null) {
            // The test is by identity against the EMPTY_PARAMETERS sentinel. A parameter set that
            // is empty but is a distinct object is used as is, and each missing value is copied
            // through below.
            return defaultRulesCache.getConcentrationDefaults();
        }

        // Copies three thresholds and the three matching maintenance rates one to one, with no
        // per-field fallback to the default cache.
        ConcentrationDefaults concentrationDefaults = new ConcentrationDefaults();
        concentrationDefaults.setLwrPercentage(mpp.getValue(MarginProfileParameter.LOWER_CONCENTRATION_THRESHOLD));
        concentrationDefaults.setMidPercentage(mpp.getValue(MarginProfileParameter.MIDDLE_CONCENTRATION_THRESHOLD));
        concentrationDefaults.setUprPercentage(mpp.getValue(MarginProfileParameter.UPPER_CONCENTRATION_THRESHOLD));
        concentrationDefaults.setLwrRate(mpp.getValue(MarginProfileParameter.LOWER_MAINTENANCE_RATE));
        concentrationDefaults.setMidRate(mpp.getValue(MarginProfileParameter.MIDDLE_MAINTENANCE_RATE));
        concentrationDefaults.setUprRate(mpp.getValue(MarginProfileParameter.UPPER_MAINTENANCE_RATE));
        return concentrationDefaults;
    }

    /**
     * Passes false as the forex flag; constructSpecialRule passes true only for forex symbols, so
     * these are the account's non-forex parameters.
     */
    private MarginProfileParameters getLocalParameters() {
        return marginingContext.getMarginParameters(MARGINABLE_ACCOUNT_LOCAL.get(), false);
    }

    /**
     * Return SRO rule for specified SRO rule type.
     */
    @Override
    public SRORule getSRORule(SRORule.SRORuleType type) {
        // The municipal rate is read for every type but used only for SROBONDMUNI. A NaN rate, or
        // any other type, goes to the default cache, and the result is null when there is no
        // default cache.
        MarginProfileParameters mpp = getLocalParameters();
        double bondMaintenanceRate = mpp.getValue(MarginProfileParameter.MUNICIPAL_BOND_MAINTENANCE_RATE);
        if (type == SRORule.SRORuleType.SROBONDMUNI && !Double.isNaN(bondMaintenanceRate)) {
            return new SRORule(bondMaintenanceRate, SRORule.SRORuleType.SROBONDMUNI);
        }
        return defaultRulesCache == null ? null : defaultRulesCache.getSRORule(type);
    }

    /**
     * Return override rule for specified CUSIP.
     */
    @Override
    public OverrideRule getOverrideRule(String cusip) {
        // No profile parameter backs override rules, so they come only from the default cache, or
        // are null without one.
        return defaultRulesCache == null ? null : defaultRulesCache.getOverrideRule(cusip);
    }

    /**
     * Return house rule for specified security type.
     */
    @Override
    public HouseRule getHouseRule(HouseRule.SecurityType type, String id) {
        // Unlike getConcentrationDefaults, fallback here depends on this one parameter having no
        // values (null), not on the whole parameter set being the empty sentinel.
        MarginProfileParameters mpp = getLocalParameters();
        MPPValues values = mpp.getValues(MPP_BY_HOUSE_RULE.get(type));

        // If parameters aren't set in local cache and a default cache is available
        // the default cache is used.
        if (values == null && defaultRulesCache != null) {
            return defaultRulesCache.getHouseRule(type, id);
        }

        HouseRule rule = new HouseRule();
        rule.setSecurityType(type);

        // Builds one part per price band between consecutive breakpoints, plus an open-ended last
        // band. Example: breakpoints 10 and 50 give parts [0,10], [10,50] and [50,
        // Double.MAX_VALUE], each priced with the rate and fixed flag the values hold at the
        // band's lower bound.
        double position = 0;
        for (double breakPoint : values.getBreakPoints()) {
            rule.addPart(createHouseRulePart(values, breakPoint, position));
            // The current breakpoint becomes the lower bound of the next band, so adjacent bands
            // share an edge and leave no gap.
            position = breakPoint;
        }
        // Closing band from the last breakpoint upward; with no breakpoints it is the single band
        // starting at 0.
        rule.addPart(createHouseRulePart(values, Double.MAX_VALUE, position));

        return rule;
    }

    /**
     * The third argument becomes the part's min price and the second its max price, and the rate
     * and the fixed-amount flag are looked up at the third. Example: (values, 50, 10) yields min
     * 10, max 50, currency values.isFixed(10) and rate values.getValue(10).
     */
    private static HouseRulePart createHouseRulePart(MPPValues values, double minPrice, double maxPrice) {
        HouseRulePart rulePart = new HouseRulePart();

        rulePart.setMinPrice(maxPrice);
        rulePart.setMaxPrice(minPrice);
        rulePart.setCurrency(values.isFixed(maxPrice));
        rulePart.setRate(values.getValue(maxPrice));

        return rulePart;
    }

    /**
     * Return margins processing rule for specified type.
     */
    @Override
    public MarginsProcessingRule getMarginsProcessingRule(MarginsProcessingRule.MarginsProcessingRuleType type,
        String id) {
        // Forex maintenance types return null before any lookup, so neither local parameters nor
        // the default cache is consulted for them.
        if (type == MarginsProcessingRule.MarginsProcessingRuleType.MAJORFOREXMAINT ||
            type == MarginsProcessingRule.MarginsProcessingRuleType.MINORFOREXMAINT) {
            return null;
        }

        MarginProfileParameters mpp = getLocalParameters();
        MPPValues values = mpp.getValues(MPP_BY_MARGIN_PROCESSING_RULE.get(type));
        // If parameters aren't set in local cache and a default cache is available
        // the default cache is used.
        if (values == null && defaultRulesCache != null) {
            return defaultRulesCache.getMarginsProcessingRule(type, id);
        }
        // A processing rule carries a single rate, read through the no-argument getValue, unlike
        // house rules, which are split by breakpoints.
        MarginsProcessingRule rule = new MarginsProcessingRule();
        rule.setType(type);
        rule.setRate(values.getValue());
        return rule;
    }


    /**
     * Special rule selection depends on whether legacy REGT special rule selection is enabled in global parameters.
     */
    @Override
    public SpecialRule getSpecialRule(SpecialRule.SpecialRuleType type, String id, String cusip) {
        // The global flag is read on every call, so switching it takes effect at the next lookup
        // without rebuilding the instance.
        return marginingContext.getGlobalParameters().isLegacyRegTSpecialRuleSelectionEnabled() ?
                constructLegacySpecialRule(type, id, cusip) :
                constructSpecialRule(type, id, cusip);
    }

    /**
     * Constructs special rule for specified parameters.<br><br>
     *
     * Rates are taken from the default rules cache, then from the margin profile parameters matching the rule type,
     * then from the REGT special rule matching the rule type, which depends on if it's a forex or not.<br><br>
     *
     * Special rule is returned if it is a valid forex or EPR rule or if all maintenance rates are defined,
     * otherwise null.
     */
    private SpecialRule constructSpecialRule(SpecialRule.SpecialRuleType type, String id, String cusip) {
        // Whether the rule is forex is decided from the format of the cusip argument alone.
        boolean isForex = SymbolUtil.isForexSymbol(cusip);
        AccountSummary account = MARGINABLE_ACCOUNT_LOCAL.get();

        // The default cache's rule is the starting point. Later steps overwrite only the fields
        // they have values for, so anything neither source sets keeps the default.
        SpecialRule specialRule = defaultRulesCache.getSpecialRule(type, id, cusip);
        REGTSpecialRuleType regTType = isForex ? convertRegTSpecialRuleTypeForForex(type) : convertRegTSpecialRuleType(type);
        // Computed before the fallback rule is created, so it reflects whether the default cache
        // had a rule or the type maps to a forex REGT type. Such forex rules are returned even
        // when incomplete.
        boolean isValidForexRule = isForex && (specialRule != null || regTType != null);

        if (specialRule == null) {
            specialRule = new SpecialRule();
            specialRule.setType(type);
        }

        // Stays the empty sentinel for non-forex types outside the firm and account sets (for
        // example BRANCH_CUSIP), and for account types whose account has no profile. In those
        // cases updateSpecialRule changes nothing.
        MarginProfileParameters mpp = MarginProfileParameters.EMPTY_PARAMETERS;

        // getting parameters for this client
        if (isForex) {
            mpp = marginingContext.getMarginParameters(account, true);
        } else if (isSupportedFirmRuleType(type)) {
            // FIRM and CUSIP rules take the clearing firm's default parameters rather than the
            // account's own.
            mpp = marginingContext.getDefaultMarginParameters(account.getClearingFirm());
        } else if (isSupportedAccountRuleType(type)) {
            MarginProfile accountProfile = account.getMarginProfile(false);
            if (accountProfile != null) {
                MarginProfileParameters accountParameters = accountProfile.getMarginParameters();
                // Account parameters without any maintenance rate are used as is for non-CUSIP rules,
                // otherwise the resolved margin parameters of the account are used.
                if (areMaintenanceRatesNaN(accountParameters) && !CUSIP_SPECIAL_RULES.contains(type)) {
                    // With all four maintenance rates NaN, only the account's ignore-concentration
                    // flag can change the rule. Example: an ACCT rule whose profile sets no rates
                    // but sets ignore concentration to true keeps its default rates and gains the
                    // flag.
                    mpp = accountParameters;
                } else {
                    // CUSIP-level account types, and profiles that set any maintenance rate, use
                    // the resolved account parameters instead.
                    mpp = marginingContext.getMarginParameters(account, false);
                }
            }
        }
        updateSpecialRule(mpp, specialRule);

        //if corresponding REGT formula is calculated, maintenance rates will be overwritten
        if (regTType != null) {
            REGTSpecialRule regTSpecialRule = marginingContext.getRegTSpecialRule(account, regTType, cusip);
            // An EPR_ACCT REGT rule is never treated as empty. It is applied even with no rates,
            // which still copies its cusip, currency, display and concentration flags.
            if (!isEmptySpecialRule(regTSpecialRule)) {
                updateSpecialRule(regTSpecialRule, specialRule);
            }
        }

        // The rule is kept when any of three tests passes: a forex rule that had a source, a valid
        // EPR rule, or a rule with all four rates set and a cusip matching its type. Otherwise
        // null is returned and the caller sees no special rule.
        return !isValidForexRule && !isValidEprRule(specialRule) && !isRuleComplete(specialRule) ? null : specialRule;
    }

    /**
     * Constructs special rule for specified parameters.<br><br>
     *
     * Rates are taken from the default rules cache, then from the margin profile parameters of the account,
     * then from the REGT special rule matching the rule type, which depends on if it's a forex or not.<br><br>
     *
     * Special rule is returned if all maintenance rates are defined or if it is a valid forex rule, otherwise null.
     */
    @Deprecated
    private SpecialRule constructLegacySpecialRule(SpecialRule.SpecialRuleType type, String id, String cusip) {
        boolean isForex = SymbolUtil.isForexSymbol(cusip);
        AccountSummary account = MARGINABLE_ACCOUNT_LOCAL.get();

        // Differs from constructSpecialRule in three ways. Every type uses the account's resolved
        // parameters, CUSIP maps to the account CUSIP REGT type, and the result gets no EPR or
        // cusip validity check.
        SpecialRule specialRule = defaultRulesCache.getSpecialRule(type, id, cusip);
        REGTSpecialRuleType regTType = isForex ? convertRegTSpecialRuleTypeForForex(type) : convertLegacyRegTSpecialRuleType(type);
        boolean isValidForexRule = isForex && (specialRule != null || regTType != null);

        if (specialRule == null) {
            specialRule = new SpecialRule();
            specialRule.setType(type);
        }
        // getting parameters for this client
        updateSpecialRule(marginingContext.getMarginParameters(account, isForex), specialRule);

        //if corresponding REGT formula is calculated, maintenance rates will be overwritten
        if (regTType != null) {
            REGTSpecialRule regTSpecialRule = marginingContext.getRegTSpecialRule(account, regTType, cusip);
            // fall back to the CUSIP rule if no account CUSIP rule is defined
            if (regTSpecialRule == null && regTType == REGTSpecialRuleType.REGT_ACCT_CUSIP) {
                // Only an absent (null) account CUSIP rule triggers this fallback; an existing
                // rule with no rates does not.
                regTSpecialRule = marginingContext.getRegTSpecialRule(account, REGTSpecialRuleType.CUSIP, cusip);
            }
            // Applied without the emptiness check used in constructSpecialRule, so a REGT rule
            // with all-NaN rates still overwrites the cusip, currency, display and concentration
            // fields.
            updateSpecialRule(regTSpecialRule, specialRule);
        }

        // A forex rule that had a source passes even if incomplete; any other rule needs all four
        // rates set, with no cusip check.
        return !isLegacyRuleComplete(specialRule) && !isValidForexRule ? null : specialRule;
    }

    /**
     * Return PM rule for specified underlying.
     */
    @Override
    public PMRule getPMRule(String underlyingSymbol, boolean isUnderlying) {
        // EMPTY_PM_RULE marks the case with no default cache and is compared by identity below.
        PMRule result = defaultRulesCache != null ? defaultRulesCache.getPMRule(underlyingSymbol, isUnderlying) : EMPTY_PM_RULE;
        if (!isUnderlying) {
            // For non-underlying lookups only the default cache answers, and the sentinel is
            // turned into null.
            return result == EMPTY_PM_RULE ? null : result;
        }
        if (marginingContext == null) {
            // Without a context the default result is returned, which is the sentinel itself when
            // there is also no default cache.
            return result;
        }
        if (marginingContext.getRBMParameters() == null) {
            // Without RBM parameters ETF underlyings get the ETF rule
            Instrument instrument = marginingContext.getInstrumentSource().getInstrument(underlyingSymbol);
            if (instrument != null && instrument.getType() == InstrumentType.ETF) {
                // An ETF underlying gets the shared rule whose product and class groups are both
                // ETF, in place of whatever the default cache returned.
                return ETF_RULE;
            }
            return result;
        }
        RBMParameters params = marginingContext.getRBMParameters();
        // With RBM parameters the default cache's rule is discarded, and a new rule is filled
        // entirely from the group, class and minimum that the RBM parameters hold for this
        // underlying.
        result = new PMRule();
        result.setProductGroup(params.getGroupForUnderlying(underlyingSymbol).getName());
        result.setClassGroup(params.getClassForUnderlying(underlyingSymbol));
        result.setMinimumValue(params.getMinimumForUnderlying(underlyingSymbol));
        result.setPriceMoves(params.getGroupForUnderlying(underlyingSymbol).getScenarios());
        result.setOffset(params.getGroupForUnderlying(underlyingSymbol).getOffset());
        result.setUnderlyingSymbol(underlyingSymbol);
        return result;
    }


    /**
     * Starts from the default cache's PM special rule and overlays the account's PM special rule
     * from the margining context when both the PM type and the rule type have a mapping. Rule
     * types without a mapping, such as BRANCH_CUSIP, FIRM_CUSIP or EPR_CUSIP, return the default
     * rule unchanged, which may be null. A new rule is created only when the context has a rule to
     * apply and the default cache had none.
     */
    @Override
    public PMSpecialRule getPMSpecialRule(PMSpecialRule.PMSpecialRuleType pmtype, SpecialRule.SpecialRuleType type, String id, String cusip) {
        AccountSummary account = MARGINABLE_ACCOUNT_LOCAL.get();
        PMSpecialRule rule = defaultRulesCache.getPMSpecialRule(pmtype, type, id, cusip);
        // Only the listed CUSIP-level types keep the cusip; for every other type the context
        // lookup receives null for it.
        switch (type) {
            case BRANCH_CUSIP:
            case FIRM_CUSIP:
            case ACCT_CUSIP:
            case EPR_ACCT_CUSIP:
            case CUSIP:
                break;
            default:
                cusip = null; // cusip is only used by CUSIP level rules
                break;
        }
        // Account-wide PM rules are looked up without a cusip, even for CUSIP-level rule types.
        if (pmtype == PMSpecialRule.PMSpecialRuleType.ACCOUNT) {
            cusip = null;
        }

        TDAPMSpecialRule.Type tdaPmType = convertPMSpecialRuleType(pmtype);
        REGTSpecialRuleType regTType = convertPMSpecialRuleType(type);
        if (tdaPmType != null && regTType != null) {
            TDAPMSpecialRule pmSpecialRule = marginingContext.getPMSpecialRule(account, tdaPmType, regTType, cusip);
            if (pmSpecialRule == null) {
                return rule;
            }
            if (rule == null) {
                // The fresh rule carries the requested rule type and PM type so the overlaid
                // values have a rule to land in.
                rule = new PMSpecialRule();
                rule.setType(type);
                rule.setPMType(pmtype);
            }
            updatePMSpecialRule(pmSpecialRule, rule);
            return rule;
        }
        return rule;
    }

    /**
     * True for null, or for a rule that is not EPR_ACCT and whose seven numeric fields are all
     * NaN. Because && binds tighter than ||, an EPR_ACCT rule is never empty. Example: an ACCT
     * rule with only an add-on amount set is not empty.
     */
    private static boolean isEmptySpecialRule(REGTSpecialRule tosRule) {
        return tosRule == null || tosRule.getType() != REGTSpecialRuleType.EPR_ACCT && Double.isNaN(tosRule.getRate()) &&
            Double.isNaN(tosRule.getLowRate()) && Double.isNaN(tosRule.getHighRate()) &&
            Double.isNaN(tosRule.getMidRate()) && Double.isNaN(tosRule.getSlopeStartPoint()) &&
            Double.isNaN(tosRule.getSlopeEndPoint()) && Double.isNaN(tosRule.getAddOnAmount());
    }

    /**
     * Types whose parameters come from the clearing firm's defaults in constructSpecialRule.
     */
    private static boolean isSupportedFirmRuleType(SpecialRule.SpecialRuleType type) {
        return type == SpecialRule.SpecialRuleType.FIRM || type == SpecialRule.SpecialRuleType.CUSIP;
    }

    /**
     * Types whose parameters come from the account's own profile in constructSpecialRule.
     */
    private static boolean isSupportedAccountRuleType(SpecialRule.SpecialRuleType type) {
        return type == SpecialRule.SpecialRuleType.ACCT || type == SpecialRule.SpecialRuleType.EPR_ACCT ||
            type == SpecialRule.SpecialRuleType.ACCT_CUSIP || type == SpecialRule.SpecialRuleType.EPR_ACCT_CUSIP;
    }

    /**
     * A PM type not handled here returns null, which makes getPMSpecialRule skip the context
     * lookup.
     */
    private static TDAPMSpecialRule.Type convertPMSpecialRuleType(PMSpecialRule.PMSpecialRuleType pmtype) {
        switch (pmtype) {
            case PRODUCT_GROUP:
                return TDAPMSpecialRule.Type.PRODUCT_GROUP;
            case INDEX:
                return TDAPMSpecialRule.Type.INDEX;
            case SECURITY:
                return TDAPMSpecialRule.Type.SECURITY;
            case STOCK:
                return TDAPMSpecialRule.Type.STOCK;
            case ACCOUNT:
                return TDAPMSpecialRule.Type.ACCOUNT;
        }
        return null; // Don't support other type of rules
    }

    /**
     * Same mapping as convertRegTSpecialRuleType plus FIRM, which gets a REGT type for PM special
     * rules but not for non-legacy special rules.
     */
    private static REGTSpecialRuleType convertPMSpecialRuleType(SpecialRule.SpecialRuleType type) {
        switch (type) {
            case ACCT_CUSIP:
                return REGTSpecialRuleType.REGT_ACCT_CUSIP;
            case EPR_ACCT_CUSIP:
                return REGTSpecialRuleType.REGT_SHORTFALL_ACCT_CUSIP;
            case CUSIP:
                return REGTSpecialRuleType.CUSIP;
            case ACCT:
                return REGTSpecialRuleType.ACCT;
            case EPR_ACCT:
                return REGTSpecialRuleType.EPR_ACCT;
            case FIRM:
                return REGTSpecialRuleType.FIRM;
        }
        return null; // Don't support other type of rules
    }

    /**
     * Used for non-forex symbols in constructSpecialRule; FIRM and any other unlisted type get no
     * REGT overlay there.
     */
    private static REGTSpecialRuleType convertRegTSpecialRuleType(SpecialRule.SpecialRuleType type) {
        switch (type) {
            case ACCT_CUSIP:
                return REGTSpecialRuleType.REGT_ACCT_CUSIP;
            case EPR_ACCT_CUSIP:
                return REGTSpecialRuleType.REGT_SHORTFALL_ACCT_CUSIP;
            case CUSIP:
                return REGTSpecialRuleType.CUSIP;
            case ACCT:
                return REGTSpecialRuleType.ACCT;
            case EPR_ACCT:
                return REGTSpecialRuleType.EPR_ACCT;
        }
        return null; // Don't support other type of rules
    }

    /**
     * The legacy mapping folds CUSIP into the account CUSIP type and EPR_ACCT into the shortfall
     * account CUSIP type; ACCT gets no REGT overlay.
     */
    @Deprecated
    private static REGTSpecialRuleType convertLegacyRegTSpecialRuleType(SpecialRule.SpecialRuleType type) {
        switch (type) {
                case ACCT_CUSIP:
                case CUSIP:
                    return REGTSpecialRuleType.REGT_ACCT_CUSIP;
                case EPR_ACCT_CUSIP:
                case EPR_ACCT:
                    return REGTSpecialRuleType.REGT_SHORTFALL_ACCT_CUSIP;
                case ACCT:
                    return null;
            }
            return null; // Don't support other type of rules
    }

    /**
     * For forex symbols only CUSIP and ACCT_CUSIP get a REGT rule, and both look up the plain
     * CUSIP type.
     */
    private static REGTSpecialRuleType convertRegTSpecialRuleTypeForForex(SpecialRule.SpecialRuleType type) {
        if (type == SpecialRule.SpecialRuleType.CUSIP || type == SpecialRule.SpecialRuleType.ACCT_CUSIP) {
            return REGTSpecialRuleType.CUSIP;
        }
        return null; // Don't support other type of rules
    }

    /**
     * Copies each numeric field that is not NaN, and the price moves only when the array is
     * non-empty. The excluded flag is always copied, so a context rule with excluded false clears
     * an exclusion set by the default.
     */
    private static void updatePMSpecialRule(TDAPMSpecialRule rule, PMSpecialRule defaultRule) {
        if (rule == null) {
            return;
        }
        defaultRule.setExcluded(rule.isExcluded());
        if (!Double.isNaN(rule.getAddOnPerUnit())) {
            defaultRule.setAddOnPerUnit(rule.getAddOnPerUnit());
        }
        if (!Double.isNaN(rule.getAddOnReqPerc())) {
            defaultRule.setAddOnReqPerc(rule.getAddOnReqPerc());
        }
        if (!Double.isNaN(rule.getSmileBaseAdj())) {
            defaultRule.setSmileBaseAdj(rule.getSmileBaseAdj());
        }
        if (!Double.isNaN(rule.getSmile1Adj())) {
            defaultRule.setSmile1Adj(rule.getSmile1Adj());
        }
        if (!Double.isNaN(rule.getSmile2Adj())) {
            defaultRule.setSmile2Adj(rule.getSmile2Adj());
        }
        if (rule.getPriceMoves().length > 0) {
            defaultRule.setPriceMoves(rule.getPriceMoves());
        }
        if (!Double.isNaN(rule.getOffset())) {
            defaultRule.setOffSet(rule.getOffset());
        }
    }

    /**
     * Null and the EMPTY_PARAMETERS sentinel (matched by identity) leave the rule untouched.
     * Otherwise each of the four maintenance rates replaces the rule's value only when it is not
     * NaN, and ignore concentration is copied only when the parameter holds a boolean.
     */
    private static void updateSpecialRule(MarginProfileParameters mpp, SpecialRule defaultSpecialRule) {
        if (mpp == null || mpp == MarginProfileParameters.EMPTY_PARAMETERS) {
            return;
        }

        double normalMaintenanceMargin = mpp.getValue(MarginProfileParameter.NORMAL_MAINTENANCE_RATE);
        double lowerMaintenanceRate = mpp.getValue(MarginProfileParameter.LOWER_MAINTENANCE_RATE);
        double middleMaintenanceRate = mpp.getValue(MarginProfileParameter.MIDDLE_MAINTENANCE_RATE);
        double upperMaintenanceRate = mpp.getValue(MarginProfileParameter.UPPER_MAINTENANCE_RATE);
        MPPValues ignoreConcentration = mpp.getValues(MarginProfileParameter.IGNORE_CONCENTRATION);

        if (!Double.isNaN(normalMaintenanceMargin)) {
            defaultSpecialRule.setRate(normalMaintenanceMargin);
        }
        if (!Double.isNaN(lowerMaintenanceRate)) {
            defaultSpecialRule.setLowerRate(lowerMaintenanceRate);
        }
        if (!Double.isNaN(middleMaintenanceRate)) {
            defaultSpecialRule.setMidRate(middleMaintenanceRate);
        }
        if (!Double.isNaN(upperMaintenanceRate)) {
            defaultSpecialRule.setUpperRate(upperMaintenanceRate);
        }
        if (ignoreConcentration != null && ignoreConcentration.isBoolean()) {
            defaultSpecialRule.setIgnoreConcentration(ignoreConcentration.getBoolean());
        }
    }

    /**
     * Numeric fields follow the NaN-skip rule, but cusip, currency, display and ignore
     * concentration are always overwritten. A REGT rule with no symbol therefore also changes the
     * cusip that isValidCusipRule later checks.
     */
    private static void updateSpecialRule(REGTSpecialRule rule, SpecialRule defaultSpecialRule) {
        if (rule == null || defaultSpecialRule == null) {
            return;
        }

        if (!Double.isNaN(rule.getRate())) {
            defaultSpecialRule.setRate(rule.getRate());
        }
        if (!Double.isNaN(rule.getLowRate())) {
            defaultSpecialRule.setLowerRate(rule.getLowRate());
        }
        if (!Double.isNaN(rule.getMidRate())) {
            defaultSpecialRule.setMidRate(rule.getMidRate());
        }
        if (!Double.isNaN(rule.getHighRate())) {
            defaultSpecialRule.setUpperRate(rule.getHighRate());
        }
        if (!Double.isNaN(rule.getSlopeStartPoint())) {
            defaultSpecialRule.setStartPoint(rule.getSlopeStartPoint());
        }
        if (!Double.isNaN(rule.getSlopeEndPoint())) {
            defaultSpecialRule.setEndPoint(rule.getSlopeEndPoint());
        }
        defaultSpecialRule.setCusip(rule.getSymbol());
        defaultSpecialRule.setCurrency(rule.isCurrency());
        defaultSpecialRule.setDisplay(rule.isDisplay());
        defaultSpecialRule.setIgnoreConcentration(rule.isIgnoreConcentration());
    }

    /**
     * Non-legacy completeness requires all four rates to be set and the cusip to be consistent
     * with the type. Example: an ACCT_CUSIP rule with all rates but an empty cusip is incomplete.
     */
    private static boolean isRuleComplete(SpecialRule specialRule) {
        return !Double.isNaN(specialRule.getRate()) &&
            !Double.isNaN(specialRule.getLowerRate()) &&
            !Double.isNaN(specialRule.getMidRate()) &&
            !Double.isNaN(specialRule.getUpperRate()) && isValidCusipRule(specialRule);
    }

    /**
     * Precedence groups the type test as EPR_ACCT_CUSIP, or EPR_ACCT with the ignore-concentration
     * flag set (non-null), and then requires a consistent cusip. Rates are not checked, so such
     * rules pass with NaN rates.
     */
    private static boolean isValidEprRule(SpecialRule specialRule) {
        return (specialRule.getType() == SpecialRule.SpecialRuleType.EPR_ACCT_CUSIP ||
            specialRule.getType() == SpecialRule.SpecialRuleType.EPR_ACCT && specialRule.isIgnoreConcentration() != null)
            && isValidCusipRule(specialRule);
    }

    /**
     * Legacy completeness checks only that the four rates are set, with no cusip check.
     */
    @Deprecated
    private static boolean isLegacyRuleComplete(SpecialRule specialRule) {
        return !Double.isNaN(specialRule.getRate()) &&
            !Double.isNaN(specialRule.getLowerRate()) &&
            !Double.isNaN(specialRule.getMidRate()) &&
            !Double.isNaN(specialRule.getUpperRate());
    }

    /**
     * CUSIP-level types need a non-empty cusip, and every other type needs a null or empty one.
     * Example: ACCT with a cusip set fails, while CUSIP with a cusip set passes.
     */
    private static boolean isValidCusipRule(SpecialRule specialRule) {
        boolean isCusipRule = CUSIP_SPECIAL_RULES.contains(specialRule.getType());
        return isCusipRule && StringUtils.isNotEmpty(specialRule.getCusip()) ||
            !isCusipRule && StringUtils.isEmpty(specialRule.getCusip());
    }

    /**
     * Marks the case with no default cache; getPMRule compares against it by identity and never
     * returns it for non-underlying lookups.
     */
    private static final PMRule EMPTY_PM_RULE = new PMRule();

    /**
     * Types treated as CUSIP-level by constructSpecialRule and isValidCusipRule. getPMSpecialRule
     * keeps its own list, which omits EPR_CUSIP.
     */
    private static final Set<SpecialRule.SpecialRuleType> CUSIP_SPECIAL_RULES = EnumSet.of(
        SpecialRule.SpecialRuleType.CUSIP,
        SpecialRule.SpecialRuleType.ACCT_CUSIP,
        SpecialRule.SpecialRuleType.EPR_ACCT_CUSIP,
        SpecialRule.SpecialRuleType.EPR_CUSIP,
        SpecialRule.SpecialRuleType.BRANCH_CUSIP,
        SpecialRule.SpecialRuleType.FIRM_CUSIP
    );

    /**
     * True only when none of the four maintenance rates is set; other parameters such as ignore
     * concentration are not considered.
     */
    private static boolean areMaintenanceRatesNaN(MarginProfileParameters parameters) {
        return Double.isNaN(parameters.getValue(MarginProfileParameter.NORMAL_MAINTENANCE_RATE)) &&
            Double.isNaN(parameters.getValue(MarginProfileParameter.LOWER_MAINTENANCE_RATE)) &&
            Double.isNaN(parameters.getValue(MarginProfileParameter.MIDDLE_MAINTENANCE_RATE)) &&
            Double.isNaN(parameters.getValue(MarginProfileParameter.UPPER_MAINTENANCE_RATE));
    }

    /**
     * Builds a SPAN futures rule for a future or future option. Each missing input (SPAN
     * parameters, a matching futures instrument, or a generated requirement) logs a warning and
     * returns null, checked in that order. The account identity comes from the thread's bound
     * account, so setUp must have run first.
     */
    public FuturesRule getFuturesRule(String symbol) {
        TOSSpanParameters parameters = marginingContext.getSpanParameters();
        if (parameters == null) {
            log.warn(String.format("Could not retrieve SPAN Parameter from server during the SPAN margin calculation of %s", symbol));
            return null;
        }
        AccountIdentity accountIdentity = MARGINABLE_ACCOUNT_LOCAL.get().getIdentity();
        // An instrument that exists but is neither a future nor a future option is treated the
        // same as a missing one.
        Optional<Instrument> future = Optional.ofNullable(marginingContext.getInstrumentSource().getInstrument(symbol))
                .filter(Instrument::isFutureOrFutureOption);
        if (future.isEmpty()) {
            log.warn(String.format("Future instrument doesn't exist for %s", symbol));
            return null;
        }
        SPANRequirement spanRequirement = MLSpanRequirementMapper.generateSPANRequirement(parameters, accountIdentity, future.get());
        if (spanRequirement == null) {
            log.warn(String.format("Failed to generate SPAN requirement during the SPAN margin calculation for %s", symbol));
            return null;
        }

        FuturesRule futuresRule = new FuturesRule();
        futuresRule.setUnderlyingSymbol(future.get().getUnderlyingSymbol());
        futuresRule.setCombinedCommodity(spanRequirement.getCombinedCommodity());
        futuresRule.setCommodityGroup(spanRequirement.getCommodityGroup());
        futuresRule.setDeliveryCharge(spanRequirement.getDeliveryCharge());
        futuresRule.setDeltaScalingFactor(spanRequirement.getDeltaScalingFactor());
        futuresRule.setExtremeMoveCoveredFraction(spanRequirement.getExtremeMoveCoveredFraction());
        futuresRule.setExtremeMoveMultiplier(spanRequirement.getExtremeMoveMultiplier());
        // The three offsets are nullable in the requirement and are copied only when present,
        // leaving the rule's own value otherwise; the other fields are copied unconditionally.
        if (spanRequirement.getExtremeMoveOffset() != null)
            futuresRule.setExtremeMoveOffset(spanRequirement.getExtremeMoveOffset());
        futuresRule.setIntraCommoditySpreadCharge(spanRequirement.getIntraCommoditySpreadCharge());
        futuresRule.setInterCommoditySpreadCredit(spanRequirement.getInterCommoditySpreadCredit());
        if (spanRequirement.getPriceOffset() != null)
            futuresRule.setPriceOffset(spanRequirement.getPriceOffset());
        futuresRule.setPriceRange(spanRequirement.getPriceRange());
        futuresRule.setPriceRangeQuotationMethod(spanRequirement.getPriceRangeQuotationMethod());
        futuresRule.setShortOptionMinimum(spanRequirement.getShortOptionMinimum());
        if (spanRequirement.getVolatilityOffset() != null)
            futuresRule.setVolatilityOffset(spanRequirement.getVolatilityOffset());
        futuresRule.setVolatilityRange(spanRequirement.getVolatilityRange());
        futuresRule.setVolatilityRangeQuotationMethod(spanRequirement.getVolatilityRangeQuotationMethod());
        return futuresRule;
    }

    /**
     * Starts from the default cache's futures special rule, or a new one with the requested types,
     * and fills its rate and minimum liquidation from the account's futures profile through the
     * priority resolver. Which parameters apply depends on the futures type and the account.
     * REGULAR and REGULAR_OPTION set only the minimum liquidation, INTRADAY sets both only for
     * accounts on intraday futures margining, and IRA and IRA_OPTION set both only for IRA
     * accounts, sharing one minimum. In every other case the rule keeps its default values.
     */
    @Override
    public FuturesSpecialRule getFuturesSpecialRule(FuturesSpecialRule.FuturesSpecialRuleType futuresType,
        SpecialRule.SpecialRuleType type, String id, String symbol) {
        AccountSummary account = MARGINABLE_ACCOUNT_LOCAL.get();
        FuturesSpecialRule specialRule = defaultRulesCache.getFuturesSpecialRule(futuresType, type, id, symbol);

        if (specialRule == null) {
            specialRule = new FuturesSpecialRule();

            specialRule.setFuturesType(futuresType);
            specialRule.setType(type);
        }

        // Parameters are resolved per symbol, so two symbols in the same account can receive
        // different values.
        FuturesMarginProfilePriorityResolver resolver =
            MarginingHelper.createFuturesMarginProfilePriorityResolver(account, marginingContext);

        FuturesMarginProfileParameter rateParameter = null;
        FuturesMarginProfileParameter minLiquidationParameter = null;

        switch (futuresType) {
        case REGULAR:
            minLiquidationParameter = FuturesMarginProfileParameter.FUTURES_NETLIQ_REQ_TDAML;
            break;
        case REGULAR_OPTION:
            minLiquidationParameter = FuturesMarginProfileParameter.FUTURES_OPTIONS_NETLIQ_REQ_TDAML;
            break;
        case INTRADAY:
            if (account.getFuturesMargining() == FuturesMargining.INTRADAY) {
                rateParameter = FuturesMarginProfileParameter.FUTURES_INTRADAY_MARGIN_TDAML;
                minLiquidationParameter = FuturesMarginProfileParameter.FUTURES_INTRADAY_NETLIQ_REQ_TDAML;
            }
            break;
        case IRA:
        case IRA_OPTION:
            if (account.getKind().isIra()) {
                rateParameter = futuresType == FuturesSpecialRule.FuturesSpecialRuleType.IRA
                    ? FuturesMarginProfileParameter.FUTURES_IRA_MARGIN_TDAML
                    : FuturesMarginProfileParameter.FUTURES_OPTION_IRA_MARGIN_TDAML;
                minLiquidationParameter = FuturesMarginProfileParameter.FUTURES_IRA_NETLIQ_REQ_TDAML;
            }
            break;
        }

        if (rateParameter != null) {
            // Replaces the default's value with whatever the resolver returns; unlike the other
            // overlays in this class, there is no NaN check.
            specialRule.setRate(resolver.calculateDoubleParameter(rateParameter, symbol));
        }
        if (minLiquidationParameter != null) {
            specialRule.setMinLiquidation(resolver.calculateDoubleParameter(minLiquidationParameter, symbol));
        }
        return specialRule;
    }
}
