/*
 * Bundles everything the validation checks need for one batch of orders on one account: the
 * orders, the position marginer holding original and resulting margining, the precomputed
 * validation numbers, feature sets, affected positions and helper services. Checks receive this
 * object and read it through its getters. Nothing here changes after construction, but only
 * references to the given collections are kept, so callers' later edits to them show through. The
 * count of new day trades is computed once in the constructor from the account and orders. It also
 * serves as a position provider that answers only for its own account.
 */
package com.fenvetro.tos.math.validation.impl;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.DayTradesCounter;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.PositionProvider;
import com.fenvetro.tos.orders.limits.TradeLimitsChecker;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Context of validation of orders. Used for passing parameters to validation methods.
 */
public final class OrderValidationContext implements PositionProvider {

    /**
     * Source of the total positions returned by getPosition and of the account id that getPosition
     * matches against.
     */
    private final Account account;

    private final List<OrderData> orders;
    private final List<OrderData> originalNgOmsOrders;

    private final ValidationPositionMarginer positionMarginer;
    private final ValidationData validationData;

    /**
     * Per-order feature sets, read only through getOrderFeatures; an order missing from the map is
     * treated as having no features.
     */
    private final Map<OrderData, Set<OrderFeature>> orderFeatures;
    /**
     * Set read by getFeatures and hasFeature; it is kept apart from the per-order map, so the two
     * agree only if the caller built them to agree.
     */
    private final Set<OrderFeature> features;
    private final Map<String, Position> affectedPositions;

    private final CurrencyConverter currencyConverter;

    private final TosMarginingContext marginingContext;
    private final TradeLimitsChecker tradeLimitsChecker;
    private final InstrumentPricing instrumentPricing;
    private final CitiTradeRestrictionsProvider citiTradeRestrictionsProvider;
    private final AutotradeInstrumentsProvider autotradeInstrumentsProvider;
    private final IssuesCollector issuesCollector;

    /**
     * Cached day-trade count; since it is taken in the constructor, it reflects the order list as
     * passed at that moment and not later edits to it.
     */
    private final int newDayTrades;
    private final boolean skipMarketOrderMissingPriceCheck;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public OrderValidationContext(Account account, List<OrderData> orders, List<OrderData> originalNgOmsOrders,
        ValidationPositionMarginer positionMarginer, ValidationData validationData,
        Map<OrderData, Set<OrderFeature>> featuresPerOrder, Set<OrderFeature> allFeatures,
        Map<String, Position> affectedPositions, IssuesCollector issuesCollector, CurrencyConverter currencyConverter,
        TosMarginingContext marginingContext, TradeLimitsChecker tradeLimitsChecker, InstrumentPricing instrumentPricing,
        CitiTradeRestrictionsProvider citiTradeRestrictionsProvider, AutotradeInstrumentsProvider autotradeInstrumentsProvider,
        CoercedStrikeCalculator coercedStrikeCalculator, boolean skipMarketOrderMissingPriceCheck) {
        this.account = account;
        this.orders = orders;
        this.originalNgOmsOrders = originalNgOmsOrders;
        this.positionMarginer = positionMarginer;
        this.validationData = validationData;
        this.orderFeatures = featuresPerOrder;
        this.features = allFeatures;
        this.affectedPositions = affectedPositions;
        this.currencyConverter = currencyConverter;
        this.marginingContext = marginingContext;
        this.tradeLimitsChecker = tradeLimitsChecker;
        this.instrumentPricing = instrumentPricing;
        this.citiTradeRestrictionsProvider = citiTradeRestrictionsProvider;
        this.autotradeInstrumentsProvider = autotradeInstrumentsProvider;
        newDayTrades = DayTradesCounter.get().count(account, orders);
        this.skipMarketOrderMissingPriceCheck = skipMarketOrderMissingPriceCheck;
        this.issuesCollector = issuesCollector;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Not stored separately; each call goes to the margining context, so a null margining context
     * makes this throw a NullPointerException.
     */
    public GlobalParameters getGlobalParameters() {
        return marginingContext.getGlobalParameters();
    }

    public List<OrderData> getOrders() {
        return orders;
    }

    public List<OrderData> getOriginalNgOmsOrders() {
        return originalNgOmsOrders;
    }

    /**
     * A missing or empty entry yields the shared immutable empty set; otherwise callers get a
     * read-only view, so they cannot add features, yet later changes to the stored set still show
     * through.
     */
    public Set<OrderFeature> getOrderFeatures(OrderData order) {
        Set<OrderFeature> features = orderFeatures.get(order);
        return features != null && !features.isEmpty() ? Collections.unmodifiableSet(features) : Collections.emptySet();
    }

    public Set<OrderFeature> getFeatures() {
        return features;
    }

    public ValidationPositionMarginer getPositionMarginer() {
        return positionMarginer;
    }

    public ValidationData getValidationData() {
        return validationData;
    }

    public Map<String, Position> getAffectedPositions() {
        return affectedPositions;
    }

    public CurrencyConverter getCurrencyConverter() {
        return currencyConverter;
    }

    public TosMarginingContext getMarginingContext() {
        return marginingContext;
    }

    public int getNewDayTrades() {
        return newDayTrades;
    }

    /**
     * Tests the batch-wide feature set, not any single order's set, so it is true if the feature
     * was recorded for the batch as a whole.
     */
    public boolean hasFeature(OrderFeature feature) {
        return features.contains(feature);
    }

    public TradeLimitsChecker getTradeLimitsChecker() {
        return tradeLimitsChecker;
    }

    public InstrumentPricing getInstrumentPricing() {
        return instrumentPricing;
    }

    public CitiTradeRestrictionsProvider getCitiTradeRestrictionsProvider() {
        return citiTradeRestrictionsProvider;
    }

    public AutotradeInstrumentsProvider getAutotradeInstrumentsProvider() {
        return autotradeInstrumentsProvider;
    }

    public IssuesCollector getIssuesCollector() {
        return issuesCollector;
    }

    /**
     * Only the context's own account is known: with account id 7, getPosition(7, sym) returns that
     * account's total position for sym and getPosition(8, sym) returns null, so callers must
     * handle null.
     */
    @Override
    public Position getPosition(int accountId, String underlyingSymbol) {
        return account.getAccountId() == accountId ? account.getTotalPosition(underlyingSymbol) : null;
    }

    public boolean skipMarketOrderMissingPriceCheck() {
        return skipMarketOrderMissingPriceCheck;
    }

    public CoercedStrikeCalculator getCoercedStrikeCalculator() {
        return coercedStrikeCalculator;
    }
}
