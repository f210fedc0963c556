/*
 * Assembles an OrderValidationContext for one account from values given through chained setters.
 * build() must run after those setters, and it fills the derived state that the getters expose. It
 * splits the incoming orders into working copies and cancels, derives per-order features, and asks
 * ValidatedPositionsBuilder for the affected positions and root instruments. It then picks the TDA
 * position marginer when any of the account's margining methods is TDAML, and the default marginer
 * otherwise. For accounts with a future underlying or of RB_MARGIN kind, it also cross-margins all
 * TOS positions before packaging the marginer, validation data and settings into the context.
 */
package com.fenvetro.tos.math.validation.impl.factories;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.CachingMarginingContext;
import com.fenvetro.tos.math.CrossPositionMarginingCalculator;
import com.fenvetro.tos.math.InstrumentMapper;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.data.FixedValidationData;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.positionmargining.DefaultValidationPositionMarginer;
import com.fenvetro.tos.math.validation.impl.positionmargining.TDAValidationPositionMarginer;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.limits.TradeLimitsChecker;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Builder of validation context
 */
public class ValidationContextBuilder {
    private final Account account;
    private final ValidatedPositionsBuilder positionsBuilder;

    private final CoercedStrikeCalculator coercedStrikeCalculator;
    /**
     * Orders as passed to setOrders. This is never null once that setter has run, and build()
     * makes the working copies from it.
     */
    private Collection<OrderData> originalOrders;
    private Collection<OrderData> originalNgOmsOrders;
    private InstrumentPricing instrumentPricing;
    private InstrumentSource instrumentSource;
    private CurrencyConverter currencyConverter;
    /**
     * Working copies made by initOrders: orders that are neither cancels nor empty, with working
     * quantity set to the full quantity.
     */
    private List<OrderData> orders;
    /**
     * Copies of cancel orders, kept apart from the working orders and handed to the marginer.
     */
    private List<OrderData> cancelOrders;
    private Set<OrderFeature> features;
    /**
     * Filled by build(). calculateCrossMargin may add further symbols to this same map after the
     * marginer has been created.
     */
    private Map<String, Position> affectedPositions;
    /**
     * Root instruments by underlying symbol. They are computed from the account and affected
     * positions before any cross-margining adds symbols.
     */
    private Map<String, Instrument> allRoots;
    /**
     * Real-time context taken in setMarginingContext. build() wraps it in a
     * CachingMarginingContext for the marginers and validation data. The unwrapped context goes to
     * the pricing proxy and to the built context.
     */
    private TosMarginingContext marginingContext;

    private ValidationPositionMarginer positionMarginer;
    private TradeLimitsChecker tradeLimitsChecker;
    private CitiTradeRestrictionsProvider citiTradeRestrictionsProvider;
    private AutotradeInstrumentsProvider autotradeInstrumentsProvider;
    private boolean skipMarketOrderMissingPriceCheck;
    private boolean forceValidationForPnrRiskiness;

    public ValidationContextBuilder(Account account, ValidatedPositionsBuilder positionsBuilder,
                                    CoercedStrikeCalculator coercedStrikeCalculator) {
        this.account = account;
        this.positionsBuilder = positionsBuilder;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public OrderValidationContext build() {
        // Checked here rather than in the constructor, so a null calculator fails only when a
        // context is built.
        Objects.requireNonNull(coercedStrikeCalculator, "CoercedStrikeCalculator should be not null");
        TosMarginingContext cachingContext = new CachingMarginingContext(marginingContext);

        // Must run first, because features, affected positions and both marginers read the orders
        // and cancelOrders lists it fills. If setOrders was never called, originalOrders is null
        // and both lists become empty.
        initOrders(originalOrders);

        Map<OrderData, Set<OrderFeature>> ordersTofeatures = OrderFeature.getFeatures(orders);
        features = extractFeatures(ordersTofeatures);
        affectedPositions = positionsBuilder.getAffectedPositions(orders, instrumentSource, account);
		List<Position> positions = positionsBuilder.getAllPositions(account, affectedPositions);
        allRoots = positionsBuilder.getRootPositions(positions);

        boolean tdaml = account.getMarginingMethod() == MarginingMethod.TDAML;
        boolean tdamlForex = account.getForexMarginingMethod() == MarginingMethod.TDAML;
        boolean tdamlFutures = account.getFuturesMarginingMethod() == MarginingMethod.TDAML;
        IssuesCollector issuesCollector = new IssuesCollector();

        // Unset or DEFAULT pricing is replaced by a proxy over the real-time margining context,
        // with DEFAULT as the fallback. Any other supplied pricing is used unchanged.
        if (instrumentPricing == null || instrumentPricing == InstrumentPricing.DEFAULT) {
            instrumentPricing = InstrumentMapper.proxyInstrumentPricing(marginingContext, InstrumentPricing.DEFAULT);
        }

        // A TDAML equity, forex or futures margining method is enough to select the TDA marginer.
        // Only that marginer also receives the original orders.
        if (tdaml || tdamlForex || tdamlFutures) {
            positionMarginer = new TDAValidationPositionMarginer(
                account, affectedPositions, originalOrders, orders, cancelOrders,
                instrumentPricing, currencyConverter, cachingContext, coercedStrikeCalculator,
                TradingTime.getMillis(), forceValidationForPnrRiskiness);
        } else {
            positionMarginer = new DefaultValidationPositionMarginer(
                account, affectedPositions, orders, cancelOrders,
                instrumentPricing,
                currencyConverter, cachingContext, coercedStrikeCalculator, forceValidationForPnrRiskiness,
                TradingTime.getMillis());
        }

        // Uses the combined list from getAllPositions, so a future underlying among either the
        // account's positions or the affected ones triggers cross-margining.
        boolean hasFuturePosition = hasFuturePosition(positions);
        if (hasFuturePosition || account.getKind() == AccountKind.RB_MARGIN) {
            calculateCrossMargin(instrumentSource, account, affectedPositions, positionMarginer, positionsBuilder);
        }

        // Only the equity margining method counts here. For a TDAML account whose features pass
        // OrderFeature.isOnlyForexTrade, createValidationData pins option and stock BP to the
        // account summary.
        boolean bpIgnoreCommon = tdaml && OrderFeature.isOnlyForexTrade(features);

        // An unset value becomes an empty list; otherwise a new list is built from the stored
        // collection.
        List<OrderData> originalNgOmsOrders = this.originalNgOmsOrders != null ?
            new ArrayList<>(this.originalNgOmsOrders) :
            Collections.emptyList();
        return new OrderValidationContext(account, orders, originalNgOmsOrders,
            positionMarginer,
            createValidationData(account, cachingContext, issuesCollector, bpIgnoreCommon),
            ordersTofeatures, features, affectedPositions, issuesCollector, currencyConverter, marginingContext,
            tradeLimitsChecker, instrumentPricing, citiTradeRestrictionsProvider, autotradeInstrumentsProvider,
            coercedStrikeCalculator, skipMarketOrderMissingPriceCheck);
    }

    /**
     * Sorts source orders into the two lists. Cancels are copied as they are. Other orders are
     * copied only when isOrderEmpty is false, and each copy gets a working quantity equal to its
     * quantity, so a quantity of 10 gives a working quantity of 10. A null entry is not a cancel
     * and counts as empty, so it is skipped.
     */
    public static void cloneNonEmptyOrders(Collection<OrderData> sourceOrders, List<OrderData> orders,
        List<OrderData> cancelOrders) {
        for (OrderData order : sourceOrders) {
            if (order != null && order.isCancel()) {
                cancelOrders.add(new OrderData(order));
            } else {
                if (!isOrderEmpty(order)) {
                    OrderData clonedOrder = new OrderData(order);
                    clonedOrder.setWorkingQuantity(clonedOrder.getQuantity());
                    orders.add(clonedOrder);
                }
            }
        }
    }

    public ValidationContextBuilder setOrders(Collection<OrderData> orders) {
        // Null and empty input both become an empty list, so build() then yields empty order
        // lists.
        this.originalOrders = (orders == null || orders.isEmpty()) ? Collections.emptyList() : orders;
        return this;
    }

    public ValidationContextBuilder setOriginalNgOmsOrders(Collection<OrderData> orders) {
        this.originalNgOmsOrders = (orders == null || orders.isEmpty()) ? Collections.emptyList() : orders;
        return this;
    }

    public ValidationContextBuilder setMarginingContext(TosMarginingContext marginingContext) {
        // Only the real-time context extracted from the argument is stored.
        this.marginingContext = CachingMarginingContext.extractRealTimeContext(marginingContext);
        return this;
    }

    public ValidationContextBuilder setInstrumentPricing(InstrumentPricing instrumentPricing) {
        this.instrumentPricing = instrumentPricing;
        return this;
    }

    public ValidationContextBuilder setInstrumentSource(InstrumentSource instrumentSource) {
        this.instrumentSource = instrumentSource;
        return this;
    }

    public ValidationContextBuilder setCurrencyConverter(CurrencyConverter currencyConverter) {
        this.currencyConverter = currencyConverter;
        return this;
    }

    public ValidationContextBuilder setTradeLimitsChecker(TradeLimitsChecker tradeLimitsChecker) {
        this.tradeLimitsChecker = tradeLimitsChecker;
        return this;
    }

    public ValidationContextBuilder setCitiTradeRestrictionsProvider(CitiTradeRestrictionsProvider citiTradeRestrictionsProvider) {
        this.citiTradeRestrictionsProvider = citiTradeRestrictionsProvider;
        return this;
    }

    public ValidationContextBuilder setAutotradeInstrumentsProvider(AutotradeInstrumentsProvider autotradeInstrumentsProvider) {
        // Null maps to the NO_OP provider. If this setter is never called, the field stays null.
        this.autotradeInstrumentsProvider = (autotradeInstrumentsProvider == null) ? AutotradeInstrumentsProvider.NO_OP : autotradeInstrumentsProvider;
        return this;
    }

    public ValidationContextBuilder setSkipMarketOrderMissingPriceCheck(boolean skipMarketOrderMissingPriceCheck) {
        this.skipMarketOrderMissingPriceCheck = skipMarketOrderMissingPriceCheck;
        return this;
    }

    public ValidationContextBuilder setForceValidationForPnrRiskiness(boolean forceValidationForPnrRiskiness) {
        this.forceValidationForPnrRiskiness = forceValidationForPnrRiskiness;
        return this;
    }

    public Account getAccount() {
        return account;
    }

    public Collection<OrderData> getOriginalOrders() {
        return originalOrders;
    }

    public CurrencyConverter getCurrencyConverter() {
        return currencyConverter;
    }

    /**
     * Null until build() has run, as are the other derived getters below.
     */
    public Set<OrderFeature> getFeatures() {
        return features;
    }

    public Map<String, Position> getAffectedPositions() {
        return affectedPositions;
    }

    public Map<String, Instrument> getAllRoots() {
        return allRoots;
    }

    public TosMarginingContext getMarginingContext() {
        return marginingContext;
    }

    public ValidationPositionMarginer getPositionMarginer() {
        return positionMarginer;
    }

    public InstrumentPricing getInstrumentPricing() {
        return instrumentPricing;
    }

    public List<OrderData> getOrders() {
        return orders;
    }

    public List<OrderData> getCancelOrders() {
        return cancelOrders;
    }

    private void initOrders(Collection<OrderData> sourceOrders) {
        if (sourceOrders != null && !sourceOrders.isEmpty()) {
            // Each list is sized to the source count as an upper bound, since each source order
            // lands in at most one of them.
            orders = new ArrayList<>(sourceOrders.size());
            cancelOrders = new ArrayList<>(sourceOrders.size());
            cloneNonEmptyOrders(sourceOrders, orders, cancelOrders);
        } else {
            // Empty input yields immutable empty lists.
            orders = Collections.emptyList();
            cancelOrders = Collections.emptyList();
        }
    }

    private void calculateCrossMargin(InstrumentSource source,
                                      Account account, Map<String, Position> affectedPositions,
                                      ValidationPositionMarginer marginer,
                                      ValidatedPositionsBuilder positionsBuilder) {

        // Adds every TOS-system symbol of the account to the affected map and keeps entries
        // already there. Cross-margining therefore covers positions the orders do not touch.
        for (String symbol : account.getPositions(AccountSystem.TOS).keySet()) {
            positionsBuilder.putSymbolToAffectedPositions(symbol, source, account, affectedPositions);
        }

        for (String symbol : affectedPositions.keySet()) {
            // The results are discarded. Each symbol's three margining results are requested
            // before the whole-collection getters below are read.
            marginer.getResultingMargining(symbol);
            marginer.getOriginalMargining(symbol);
            marginer.getResultingMarginingForPNR(symbol);
        }

        AccountSummary accountSummary = account.getSummary();

        // Three passes, each over a new list of one collection's values: original, resulting, and
        // resulting for PNR. All three use the same account summary.
        CrossPositionMarginingCalculator calculator = new CrossPositionMarginingCalculator(accountSummary,
                new ArrayList<>(marginer.getOriginalMargining().values()), coercedStrikeCalculator);

        calculator.recalculateCrossPositionMargin();

        calculator = new CrossPositionMarginingCalculator(accountSummary,
                new ArrayList<>(marginer.getResultingMargining().values()), coercedStrikeCalculator);

        calculator.recalculateCrossPositionMargin();

        calculator = new CrossPositionMarginingCalculator(accountSummary,
                new ArrayList<>(marginer.getResultingMarginingForPNR().values()), coercedStrikeCalculator);

        calculator.recalculateCrossPositionMargin();
    }

    private ValidationData createValidationData(Account account, TosMarginingContext cachingContext,
        IssuesCollector issuesCollector, boolean isIgnoreCommonBP)
    {
        FixedValidationData.Builder builder = FixedValidationData.createBuilder();
        builder.setForceValidationForPnrRiskiness(forceValidationForPnrRiskiness);
        builder.copyFrom(positionMarginer
            .createValidationData(cachingContext, issuesCollector, allRoots, features, originalOrders, orders));

        // An open EM_CALL restriction forces resulting DTBP to 0, whatever the marginer computed.
        if (account.getSummary().getOpenRestrictions().containsKey(AccountRestriction.EM_CALL)) {
            builder.setResultingDTBP(0);
        }

        // Pins option and stock BP to the summary values and zeroes delta option BP. For example,
        // a summary option BP of 5000 gives original and resulting option BP of 5000 and a delta
        // of 0.0.
        if (isIgnoreCommonBP) {
            builder.setOriginalOptionBP(account.getSummary().getOptionBP());
            builder.setResultingOptionBP(account.getSummary().getOptionBP());
            builder.setResultingStockBP(account.getSummary().getStockBP());

            builder.setDeltaOptionBP(0.0);
        }

        return builder.build();
    }

    private static boolean hasFuturePosition(List<Position> positions) {
        for (Position position : positions) {
            // Checks each position's underlying instrument, not its balances, and stops at the
            // first future.
            if (position.getUnderlying().getInstrument().isFuture()) {
                return true;
            }
        }

        return false;
    }

    private static Set<OrderFeature> extractFeatures(Map<OrderData, Set<OrderFeature>> ordersFeatures) {
        // Union of all orders' features; no orders gives an empty set.
        Set<OrderFeature> features = EnumSet.noneOf(OrderFeature.class);
        ordersFeatures.values().forEach(features::addAll);
        return features;
    }

    private static boolean isOrderEmpty(OrderData order) {
        // Quantity is tested with TosMath.isZero rather than ==. A null order, a zero quantity or
        // no legs each count as empty.
        return order == null || TosMath.isZero(order.getQuantity()) || order.getLegsCount() == 0;
    }
}
