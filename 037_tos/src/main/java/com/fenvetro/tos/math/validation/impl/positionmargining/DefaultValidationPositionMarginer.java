/*
 * Computes and caches per-symbol PositionMargining in three views: original, resulting and
 * resulting for PNR. Original uses the account's current total positions. Resulting uses the
 * affected positions, together with all marginable orders including new and cancel orders. The
 * constructor builds that combined order list once. The margining factories are built lazily on
 * the first margining request. Each getter fills its cache on demand; symbols without an affected
 * position reuse the original result. Subclasses can change the order list and the factories by
 * overriding getResultingMarginableOrders and createMarginingFactory.
 */
package com.fenvetro.tos.math.validation.impl.positionmargining;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.PositionMarginingFactory;
import com.fenvetro.tos.math.AccountMarginContext;
import com.fenvetro.tos.math.InstrumentMapper;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.data.DefaultValidationData;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.OrderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultValidationPositionMarginer implements ValidationPositionMarginer {
    /**
     * Symbol-keyed caches filled by the per-symbol getters; the map getters return these live
     * maps, not copies.
     */
    protected final Map<String, PositionMargining> originalMargining = new HashMap<String, PositionMargining>();
    protected final Map<String, PositionMargining> resultingMargining = new HashMap<String, PositionMargining>();
    protected final Map<String, PositionMargining> resultingMarginingForPNR  = new HashMap<String, PositionMargining>();

    protected final GlobalParameters gp;
    protected final InstrumentPricing pricing;
    protected final Account account;
    protected final Map<String, Position> affectedPositions;
    protected final List<OrderData> newOrders;
    protected final List<OrderData> newCancelOrders;
    protected final CurrencyConverter currencyConverter;
    protected final TosMarginingContext marginingContext;
    protected final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Built once in the constructor and shared by the RESULTING and RESULTING_FOR_PNR factories.
     */
    private final List<OrderData> resultingMarginableOrders;

    /**
     * The three factories stay null until initializeMarginingCalculators runs.
     */
    private PositionMarginingFactory resultingMarginingFactory;
    private PositionMarginingFactory originalMarginingFactory;
    private PositionMarginingFactory resultingMarginingFactoryForPNR;

    private boolean marginingCalculatorsInitialized;

    /**
     * When false, the PNR factory is the same object as the resulting factory.
     */
    protected boolean forceCreationOfPnrResults;
    protected long calculationTime;

    public DefaultValidationPositionMarginer(Account account, Map<String, Position> affectedPositions,
                                             List<OrderData> newOrders, List<OrderData> newCancelOrders,
                                             InstrumentPricing pricing, CurrencyConverter currencyConverter,
                                             TosMarginingContext mc, CoercedStrikeCalculator coercedStrikeCalculator,
                                             boolean forceCreationOfPnrResults,
                                             long calculationTime) {
        gp = mc.getGlobalParameters();
        // The proxied pricing is the one later placed in both margin contexts.
        this.pricing = InstrumentMapper.proxyInstrumentPricing(mc, pricing);
        this.currencyConverter = currencyConverter;
        this.marginingContext = mc;
        this.account = account;
        this.affectedPositions = affectedPositions;
        this.newOrders = newOrders;
        this.newCancelOrders = newCancelOrders;
        // Called from the constructor, so an override runs before coercedStrikeCalculator,
        // forceCreationOfPnrResults and calculationTime are assigned, and before any subclass
        // fields are set.
        this.resultingMarginableOrders = getResultingMarginableOrders();
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.forceCreationOfPnrResults = forceCreationOfPnrResults;
        this.calculationTime = calculationTime;
    }

    protected List<OrderData> getResultingMarginableOrders() {
        // Existing marginable orders, new orders and cancel orders are concatenated; any
        // duplicates are later collapsed by collectAllOrders.
        List<OrderData> oldOrders = account.getOrderBook().getAllMarginableOrders();
        List<OrderData> orders = new ArrayList<OrderData>(oldOrders.size() + newOrders.size() + newCancelOrders.size());
        orders.addAll(oldOrders);
        orders.addAll(newOrders);
        orders.addAll(newCancelOrders);

        // Allocation runs on the combined list, and then the result is widened to every order
        // grouped with those orders by position.
        List<OrderData> allocatedOrders = OrderUtil.getAllocatedOrders(marginingContext, orders, account);
        return collectAllOrders(allocatedOrders);
    }

    protected PositionMargining createPositionMargining(Position position, MarginingType type) {
        // Builds the factories on first use, so the margin contexts are not created until a
        // margining is actually requested.
        initializeMarginingCalculators();

        switch (type) {
        case RESULTING:
            // RESULTING passes the marginable orders as the second argument, and RESULTING_FOR_PNR
            // passes them as the third. What each slot means is decided by
            // PositionMarginingFactory.
            return resultingMarginingFactory
                    .createPositionMargining(position, resultingMarginableOrders, Collections.<OrderData>emptyList());
        case ORIGINAL:
            return originalMarginingFactory.createPositionMargining(position);
        case RESULTING_FOR_PNR:
            return resultingMarginingFactoryForPNR
                    .createPositionMargining(position, Collections.<OrderData>emptyList(), resultingMarginableOrders);
        }
        return null;
    }

    @Override
    public final Map<String, PositionMargining> getOriginalMargining() {
        return originalMargining;
    }

    @Override
    public final Map<String, PositionMargining> getResultingMargining() {
        return resultingMargining;
    }

    @Override
    public Map<String, PositionMargining> getResultingMarginingForPNR() {
        return resultingMarginingForPNR;
    }

    @Override
    public PositionMargining getOriginalMargining(String symbol) {
        PositionMargining result = originalMargining.get(symbol);
        // A missing position is cached as PositionMargining.ZERO, so the account is not asked
        // again for that symbol.
        if (result == null) {
            Position position = account.getTotalPosition(symbol);
            if (position == null) {
                result = PositionMargining.ZERO;
            } else {
                result = createPositionMargining(position, MarginingType.ORIGINAL);
            }
            originalMargining.put(symbol, result);
        }
        return result;
    }

    @Override
    public PositionMargining getResultingMargining(String symbol) {
        PositionMargining result = resultingMargining.get(symbol);
        if (result == null) {
            Position position = affectedPositions.get(symbol);
            if (position == null) {
                // For an unaffected symbol, the same object is stored in both the original and the
                // resulting cache.
                result = getOriginalMargining(symbol);
            } else {
                result = createPositionMargining(position, MarginingType.RESULTING);
            }
            resultingMargining.put(symbol, result);
        }
        return result;
    }

    @Override
    public PositionMargining getResultingMarginingForPNR(String symbol) {
        PositionMargining result = resultingMarginingForPNR.get(symbol);
        if (result == null) {
            Position position = affectedPositions.get(symbol);
            if (position == null) {
                // As with resulting margining, unaffected symbols fall back to the original result
                // and share its object.
                result = getOriginalMargining(symbol);
            } else {
                result = createPositionMargining(position, MarginingType.RESULTING_FOR_PNR);
            }
            resultingMarginingForPNR.put(symbol, result);
        }
        return result;
    }

    @Override
    public ValidationData createValidationData(TosMarginingContext mc, IssuesCollector issuesCollector,
                                               Map<String, Instrument> allRoots, Set<OrderFeature> features,
                                               Collection<OrderData> originalOrders, List<OrderData> newOrders) {
        // Uses the mc and newOrders arguments rather than the fields of the same kind.
        return new DefaultValidationData(account, affectedPositions, allRoots, issuesCollector, this, currencyConverter,
                features, mc, coercedStrikeCalculator, newOrders);
    }

    protected PositionMarginingFactory createMarginingFactory(Account account, AccountMarginContext amc,
                                                              MarginingType type) {
        // The type argument is ignored here. The lambda reads calculationTime each time it is
        // invoked, so a later change to that field is seen by the factory.
        return new PositionMarginingFactory(account, amc, () -> calculationTime);
    }

    private void initializeMarginingCalculators() {
        if (marginingCalculatorsInitialized) {
            return;
        }
        resultingMarginingFactory =
                createMarginingFactory(account, createResultingAccountMarginContext(), MarginingType.RESULTING);

        // The original context uses all of the account's total positions, while the resulting
        // context uses only the affected positions.
        AccountMarginContext amc = new AccountMarginContext(currencyConverter, marginingContext, account.getSummary())
                .setPositions(account.getTotalAllPositions())
                .setWrapper(account.getTDAMarginWrapper(currencyConverter, marginingContext))
                .setPricing(pricing)
                .setCoercedStrikeCalculator(coercedStrikeCalculator);

        originalMarginingFactory = createMarginingFactory(account, amc, MarginingType.ORIGINAL );

        // A separate PNR factory gets its own fresh resulting context; otherwise the PNR view
        // shares the resulting factory and its context.
        if (forceCreationOfPnrResults) {
            resultingMarginingFactoryForPNR = createMarginingFactory(
                    account, createResultingAccountMarginContext(), MarginingType.RESULTING_FOR_PNR);
        } else {
            resultingMarginingFactoryForPNR = resultingMarginingFactory;
        }

        // Set only after all three factories exist, so repeated calls return early.
        marginingCalculatorsInitialized = true;
    }

    private AccountMarginContext createResultingAccountMarginContext() {
        return new AccountMarginContext(currencyConverter, marginingContext, account.getSummary())
                .setWrapper(account.getTDAMarginWrapper(currencyConverter, marginingContext))
                .setPositions(affectedPositions.values())
                .setPricing(pricing)
                .setCoercedStrikeCalculator(coercedStrikeCalculator);
    }

    /**
     * Collects and returns all orders involved with orders from specified collection.
     * @param orders to collect more orders for
     * @return list of original orders mixed with other orders involved
     */
    private static List<OrderData> collectAllOrders(List<OrderData> orders) {
        // Orders that appear under several position groups are counted once through the HashSet.
        // The returned list follows hash iteration order, not input order.
        Map<String, List<OrderData>> positionOrders = OrderBook.createPositionOrders(orders, true, null);
        Set<OrderData> set = new HashSet<OrderData>();
        for (List<OrderData> allOrders : positionOrders.values()) {
            set.addAll(allOrders);
        }
        return new ArrayList<OrderData>(set);
    }
}
