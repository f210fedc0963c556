/*
 * Builds and caches, for one account, the objects that compute its margin. These are an account
 * mapper, result calculators keyed by trading type and then by the PNR-forcing flag, and result
 * updaters keyed by trading type. Each is built lazily on first use and rebuilt after
 * clear(Account) raises the matching recreate flag. Public queries first check that the trading
 * type suits the account summary, then read a calculator's MarginResult; getOrders and
 * getStrategies narrow that result to one underlying through the mapper's security mapper. update
 * feeds new pricing and composite data through the updater of each trading type the account
 * supports, and each updater is built from a calculator's result. Lazy creation checks once
 * without locking and again inside a block synchronized on this.
 */
package com.fenvetro.tos.data;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.ameritrade.jasom.margins.service.matching.StrategyGroupSet;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.tos.math.InstrumentMapper;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.MLAccountMapper;
import com.fenvetro.tos.tda.margin.mapping.MLBalanceResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.MLResultUpdater;
import com.fenvetro.tos.tda.margin.mapping.MLRulesCache;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;
import com.fenvetro.tos.tda.margin.mapping.api.MLResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.util.TradingTime;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TDAMarginWrapper {
    private final CurrencyConverter currencyConverter;
    private TosMarginingContext marginingContext;

    private InstrumentPricing pricing;

    private Account tosAccount;
    /**
     * Two levels: trading type, then the forcePnrCalculation flag, so one trading type can hold
     * two calculators, one for each PNR mode.
     */
    private Map<MLTradingType, Map<Boolean, MLResultCalculator>> mlResultCalculatorsMap;

    private MLAccountMapper accountMapper;

    private Map<MLTradingType, MLResultUpdater> mlResultUpdaterMap;
    /**
     * Set by clear(Account); each flag makes its lazy getter replace the cached object on next
     * access and is reset inside that getter's lock.
     */
    private volatile boolean recreateMapper;
    private volatile boolean recreateCalculator;
    private volatile boolean recreateUpdater;

    // ---------- constructors ----------

    public TDAMarginWrapper(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, Account tosAccount) {
        // Pricing and mapper stay null here; getAccountMapper later builds the mapper with
        // whatever pricing holds at that time.
        this.currencyConverter = currencyConverter;
        this.marginingContext = marginingContext;
        this.tosAccount = tosAccount;
    }

    /**
     * Configured constructor.
     */
    public TDAMarginWrapper(CurrencyConverter currencyConverter, TosMarginingContext context,
                            Account tosAccount, InstrumentPricing pricing)
    {
        this.currencyConverter = currencyConverter;
        this.marginingContext = context;
        this.tosAccount = tosAccount;
        this.pricing = pricing;
    }

    /**
     * Configured constructor. Takes pricing from the given mapper, or a default proxy pricing when there is no mapper.
     */
    public TDAMarginWrapper(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, Account tosAccount, MLAccountMapper accountMapper) {
        this.currencyConverter = currencyConverter;
        this.marginingContext = marginingContext;
        this.tosAccount = tosAccount;
        this.accountMapper = accountMapper;
        // When a mapper is given, its pricing is kept, so mappers rebuilt after clear(Account)
        // reuse the same pricing.
        pricing = accountMapper == null ?
                InstrumentMapper.proxyInstrumentPricing(marginingContext, InstrumentPricing.DEFAULT) :
                accountMapper.getPricing();
    }

    /**
     * Configured constructor. Registers the given calculators for both PNR calculation modes.
     */
    public TDAMarginWrapper(CurrencyConverter currencyConverter, TosMarginingContext marginingContext,
                            Account tosAccount, Map<MLTradingType, MLResultCalculator> mlResultCalculatorMap,
                            MLAccountMapper accountMapper)
    {
        // Each supplied calculator is registered under both true and false, so lookups find the
        // same instance whatever PNR flag they pass. A null map leaves the cache empty, and
        // calculators are then built on demand.
        this(currencyConverter, marginingContext, tosAccount, accountMapper);
        if (mlResultCalculatorMap != null) {
            Map<MLTradingType, Map<Boolean, MLResultCalculator>> calculatorsMap = getMlResultCalculatorsMap();
            for (var entry : mlResultCalculatorMap.entrySet()) {
                putMlResultCalculator(calculatorsMap, entry.getKey(), true, entry.getValue());
                putMlResultCalculator(calculatorsMap, entry.getKey(), false, entry.getValue());
            }
        }
    }

    // ---------- public interface ----------

    /** Returns result calculated w/o PNR coercion. */
    public MarginResult getMarginResult(MLTradingType tradingType, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Throws IllegalArgumentException for an unsupported trading type before any mapper or
        // calculator is built.
        checkAccountTradingType(tradingType, tosAccount.getSummary());
        return getMarginResult(tradingType, coercedStrikeCalculator, false, false);
    }

    /** Returns result, which turns on coercion of PNR nodes, if {@code forcePnrCalculation} is passed. */
    public MarginResult getMarginResult(MLTradingType tradingType, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        checkAccountTradingType(tradingType, tosAccount.getSummary());
        return getMarginResult(tradingType, coercedStrikeCalculator, forcePnrCalculation, false);
    }

    /** The same as {@link #getMarginResult(MLTradingType, CoercedStrikeCalculator, boolean)},
     * but for an account dump of futures a new calculator is created instead of a cached one. */
    public MarginResult getMarginResult(MLTradingType tradingType, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation, boolean isAccountDump) {
        checkAccountTradingType(tradingType, tosAccount.getSummary());
        // For FUTURES with isAccountDump set, each call gets a freshly built, uncached calculator;
        // every other case reads the cached one.
        return getMarginResultCalculator(tradingType, coercedStrikeCalculator, forcePnrCalculation, isAccountDump).getResult();
    }

    /** Updates results of all trading types valid for the account.
     */
    public void update(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        update(pricing, composite, coercedStrikeCalculator, false);
    }

    /**
     * Holds the same monitor as the lazy-creation blocks, so a whole update pass never interleaves
     * with building or replacing calculators and updaters.
     */
    public synchronized void update(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        // Unlike the getters, this does not throw for unsupported trading types: getResultUpdater
        // returns null for them and the filter drops them.
        Arrays.stream(MLTradingType.values())
                .map(tradingType -> getResultUpdater(tradingType, coercedStrikeCalculator, forcePnrCalculation))
                .filter(Objects::nonNull)
                .forEach(updater -> updater.update(marginingContext, pricing, composite));
    }

    /**
     * Once an updater is cached for a trading type, later calls reuse it whatever
     * coercedStrikeCalculator or forcePnrCalculation they pass, until clear(Account) forces a new
     * map.
     */
    private MLResultUpdater getResultUpdater(MLTradingType tradingType, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        Map<MLTradingType, MLResultUpdater> updatersMap = getMlResultUpdaterMap();
        MLResultUpdater updater = updatersMap.get(tradingType);
        if (updater == null) {
            synchronized (this) {
                updater = updatersMap.get(tradingType);
                // The updater is seeded with the result of the calculator for the same PNR flag,
                // which may itself be created here.
                if (updater == null && tradingType.isValidAccount(tosAccount.getSummary())) {
                    updater = createMLResultUpdater(
                            getMarginResultCalculator(tradingType, coercedStrikeCalculator, forcePnrCalculation).getResult(),
                            coercedStrikeCalculator, tradingType
                    );
                    mlResultUpdaterMap.put(tradingType, updater);
                }
            }
        }
        return updater;
    }

    private Map<MLTradingType, MLResultUpdater> getMlResultUpdaterMap() {
        // After clear(Account), the first call finds recreateUpdater true and swaps in an empty
        // map, so every updater is rebuilt against the new account.
        if (mlResultUpdaterMap == null || recreateUpdater) {
            synchronized (this) {
                if (mlResultUpdaterMap == null || recreateUpdater) {
                    mlResultUpdaterMap = new ConcurrentHashMap<>();
                    recreateUpdater = false;
                }
            }
        }
        return mlResultUpdaterMap;
    }

    /**
     * Returns open orders of the projected account that affect the given underlying.
     */
    public Set<Order> getOrders(MLTradingType tradingType, GlobalParameters gp, Instrument underlying,
                                CoercedStrikeCalculator coercedStrikeCalculator,
                                boolean forcePnrCalculation)
    {
        checkAccountTradingType(tradingType, tosAccount.getSummary());
        // The gp argument plays no part in the mapper lookup; the mapper turns the underlying
        // instrument into a Security to get its cusip.
        Security tdaSecurity = getAccountMapper(gp, coercedStrikeCalculator).getSecurityMapper().createSecurity(underlying);
        if (tdaSecurity == null) {
            // Collections.emptySet() is immutable, unlike the HashSet returned otherwise.
            return Collections.emptySet(); // no security -> no orders
        }
        Set<Order> resultOrders = new HashSet<>();
        for (Order order : getMarginResultCalculator(tradingType, coercedStrikeCalculator, forcePnrCalculation).getResult().getProjectedAccount().getOpenOrders()) {
            // An order is kept only if its affected cusips include the underlying's cusip and
            // isEffectApplicable() returns a positive value.
            if (order.getAffectedCusip().contains(tdaSecurity.getCusip()) && order.isEffectApplicable() > 0) {
                resultOrders.add(order);
            }
        }
        return resultOrders;
    }

    /** Returns current strategy matches whose underlying is the given instrument.
     */
    public Set<Strategy> getStrategies(MLTradingType tradingType, GlobalParameters gp, Instrument underlying,
                                       CoercedStrikeCalculator coercedStrikeCalculator,
                                       boolean forcePnrCalculation)
    {
        checkAccountTradingType(tradingType, tosAccount.getSummary());
        Security tdaSecurity = getAccountMapper(gp, coercedStrikeCalculator).getSecurityMapper().createSecurity(underlying);
        if (tdaSecurity == null)
            return Collections.emptySet(); // no security -> no strategies
        Set<Strategy> resultStrategies = new HashSet<>();
        Collection<Strategy> currentMatches = getMarginResultCalculator(tradingType, coercedStrikeCalculator, forcePnrCalculation).getResult().getCurrentMatches();
        // A StrategyGroupSet is narrowed to the group for the underlying's cusip; any other
        // collection is scanned whole. The equality check below still applies to either.
        currentMatches = extractStrategiesWihoutTreeSetClone(underlying, currentMatches);
        for (Strategy strategy : currentMatches) {
            if (tdaSecurity.equals(getStrategyUnderlyingSecurity(strategy))) {
                resultStrategies.add(strategy);
            }
        }
        return resultStrategies;
    }

    private static Collection<Strategy> extractStrategiesWihoutTreeSetClone(Instrument underlying, Collection<Strategy> currentMatches) {
        if (currentMatches instanceof StrategyGroupSet) {
            String cusip = MLSecurityMapper.getMLCusip(underlying);
            currentMatches = ((StrategyGroupSet) currentMatches).getByCusip(cusip);
        }
        return currentMatches;
    }

    /**
     * Uses the component strategy's own underlying when set; otherwise falls back to the main
     * underlying of its item's security.
     */
    private static Security getStrategyUnderlyingSecurity(Strategy strategy) {
        if (strategy.getComponentStrategy().getUnderlyingSecurity() != null) {
            return strategy.getComponentStrategy().getUnderlyingSecurity();
        }
        // fall back to the main underlying of the strategy item's security
        return strategy.getComponentStrategy().getItem().getSecurity().getMainUnderlyingSecurity();
    }

    /** Switches to the given account and forces mapper, calculators and updaters to be recreated.
     */
    public void clear(Account account) {
        // Only flags are set here. The mapper, calculators and updaters are rebuilt with the new
        // account on their next access, so the account is stored before the flags are set.
        this.tosAccount = account;
        recreateUpdater = true;
        recreateCalculator = true;
        recreateMapper = true;
        // The rules cache is set up with the new account's summary at once, unlike the mapper,
        // calculators and updaters, which wait for their next access.
        MLRulesCache.getInstance(marginingContext).setUp(tosAccount.getSummary());
    }

    // ---------- implementation ----------

    private MLBalanceResultCalculator createMLMarginBalanceCalculator(MLTradingType tradingType, CoercedStrikeCalculator coercedStrikeCalculator,
                                                                      boolean forcePnrCalculation, boolean isAccountDump)
    {
        // Goes through getAccountMapper, so a calculator built after clear(Account) uses the
        // rebuilt mapper.
        return MLBalanceResultCalculator.create(getAccountMapper(coercedStrikeCalculator), tradingType, forcePnrCalculation, isAccountDump);
    }

    private MLResultUpdater createMLResultUpdater(MarginResult result, CoercedStrikeCalculator coercedStrikeCalculator, MLTradingType tradingType) {
        // The updater gets the account summary and security mapper current at its creation.
        return new MLResultUpdater(tosAccount.getSummary(), getAccountMapper(coercedStrikeCalculator).getSecurityMapper(), result, tradingType);
    }

    private MLResultCalculator getMarginResultCalculator(MLTradingType tradingType, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        return getMarginResultCalculator(tradingType, coercedStrikeCalculator, forcePnrCalculation, false);
    }

    private MLResultCalculator getMarginResultCalculator(MLTradingType tradingType, CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation, boolean isAccountDump) {
        // This branch skips both the cache and the account-validity check; the public
        // getMarginResult has already run that check.
        if (isAccountDump && tradingType == MLTradingType.FUTURES) {
            return createMLMarginBalanceCalculator(MLTradingType.FUTURES, coercedStrikeCalculator, forcePnrCalculation, true);
        }
        Map<MLTradingType, Map<Boolean, MLResultCalculator>> calculatorsMap = getMlResultCalculatorsMap();
        MLResultCalculator calculator = getMlResultCalculator(calculatorsMap, tradingType, forcePnrCalculation);
        if (calculator == null) {
            synchronized (this) {
                calculator = getMlResultCalculator(calculatorsMap, tradingType, forcePnrCalculation);
                // For a trading type the account does not support, nothing is built and null is
                // returned. For non-futures types the isAccountDump flag is passed to the new
                // calculator, but the calculator is cached under the PNR flag alone.
                if (calculator == null && tradingType.isValidAccount(tosAccount.getSummary())) {
                    calculator = createMLMarginBalanceCalculator(tradingType, coercedStrikeCalculator, forcePnrCalculation, isAccountDump);
                    putMlResultCalculator(calculatorsMap, tradingType, forcePnrCalculation, calculator);
                }
            }
        } else {
            // On a cache hit the rules cache may not yet be set up, for example if it has not been
            // initialized in the margining context, so it is set up from the current account
            // summary.
            if (!MLRulesCache.getInstance(marginingContext).initialized()) {
                MLRulesCache.getInstance(marginingContext).setUp(tosAccount.getSummary());
            }
        }
        return calculator;
    }

    private Map<MLTradingType, Map<Boolean, MLResultCalculator>> getMlResultCalculatorsMap() {
        // Same recreate pattern as the updater map: a raised flag discards every cached
        // calculator, including those passed to the constructor.
        if (mlResultCalculatorsMap == null || recreateCalculator) {
            synchronized (this) {
                if (mlResultCalculatorsMap == null || recreateCalculator) {
                    mlResultCalculatorsMap = new ConcurrentHashMap<>();
                    recreateCalculator = false;
                }
            }
        }
        return mlResultCalculatorsMap;
    }

    private static MLResultCalculator getMlResultCalculator(Map<MLTradingType, Map<Boolean, MLResultCalculator>> calculatorMap, MLTradingType tradingType, boolean forcePnrCalculation) {
        Map<Boolean, MLResultCalculator> pnrMap = calculatorMap.get(tradingType);
        // Returns null when either the trading type or the PNR flag has no entry.
        return pnrMap == null ? null : pnrMap.get(forcePnrCalculation);
    }

    private static void putMlResultCalculator(Map<MLTradingType, Map<Boolean, MLResultCalculator>> calculatorMap, MLTradingType tradingType, boolean forcePnrCalculation,
                                              MLResultCalculator calculator)
    {
        // computeIfAbsent on the concurrent outer map adds the inner map atomically, so two calls
        // for the same type end up writing into the same inner map.
        calculatorMap.computeIfAbsent(tradingType, t -> new ConcurrentHashMap<>()).put(forcePnrCalculation, calculator);
    }

    public MLAccountMapper getAccountMapper(GlobalParameters gp, CoercedStrikeCalculator coercedStrikeCalculator) {
        return getAccountMapper(coercedStrikeCalculator);
    }

    public Account getTosAccount() {
        return tosAccount;
    }

    public TosMarginingContext getMarginingContext() {
        return marginingContext;
    }

    //--------MISCELLANEOUS---------

    public MLAccountMapper getAccountMapper(CoercedStrikeCalculator coercedStrikeCalculator) {
        // The mapper is built with the coercedStrikeCalculator of the first call after creation or
        // recreation; later calls with another calculator get the cached mapper until
        // clear(Account) raises recreateMapper.
        if (accountMapper == null || recreateMapper) {
            synchronized (this) {
                if (accountMapper == null || recreateMapper) {
                    // TradingTime::getMillis is passed as the mapper's time source.
                    accountMapper = new MLAccountMapper(currencyConverter, marginingContext, tosAccount, pricing, coercedStrikeCalculator, TradingTime::getMillis);
                    recreateMapper = false;
                }
            }
        }
        return accountMapper;
    }

    private static void checkAccountTradingType(MLTradingType tradingType, AccountSummary accountSummary) {
        if (!tradingType.isValidAccount(accountSummary)) {
            // The message names the account code and the rejected trading type.
            throw new IllegalArgumentException(accountSummary.getAccountCode() + " doesn't support MLTradingType " + tradingType);
        }
    }
}
