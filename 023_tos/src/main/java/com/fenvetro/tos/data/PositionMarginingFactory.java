/*
 * Builds PositionMargining objects for the positions of one account. The constructor builds two
 * maps from the margin context's positions. One groups positions by underlying symbol through a
 * SPAN allocation calculator. The other groups the account's position orders, after OrderUtil
 * allocation, under every underlying symbol each order touches. Each public
 * createPositionMargining builds a PositionMarginContext, taking orders from that map or from the
 * caller. The private overload returns a single margining when a position is allocated only to
 * itself, and otherwise a master with one slave per allocated position. Both maps are built once
 * in the constructor and only read afterwards.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.math.AccountMarginContext;
import com.fenvetro.tos.math.MasterSlavePositionMargining;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.SpanPositionAllocationCalculator;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.orders.OrderUtil;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PositionMarginingFactory {
    protected final Account account;
    protected final Map<String, Collection<Position>> allocatedPositions;
    protected final Map<String, List<OrderData>> allocatedOrders;
    private final AccountMarginContext amc;
    private final TimeProvider time;

    @Deprecated
    public PositionMarginingFactory(Account account, AccountMarginContext amc,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // The context passed on is the value returned by amc.setCoercedStrikeCalculator, and the
        // clock is TradingTime::getMillis.
        this(account, amc.setCoercedStrikeCalculator(coercedStrikeCalculator), TradingTime::getMillis);
    }

    public PositionMarginingFactory(Account account, AccountMarginContext amc) {
        this(account, amc, TradingTime::getMillis);
    }

    public PositionMarginingFactory(Account account, AccountMarginContext amc, TimeProvider time) {
        this.account = account;
        this.amc = amc;
        // The margining context and strike calculator are read through Optional chains, so each
        // becomes null when a link in the chain is absent.
        TosMarginingContext marginingContext = Optional.ofNullable(amc)
            .map(AccountMarginContext::getWrapper)
            .map(TDAMarginWrapper::getMarginingContext)
            .orElse(null);
        CoercedStrikeCalculator coercedStrikeCalculator = Optional.ofNullable(amc)
            .map(AccountMarginContext::getCoercedStrikeCalculator)
            .orElse(null);
        // The allocation is keyed by underlying symbol, which getAllocatedPositions relies on when
        // it looks a position up.
        allocatedPositions = SpanPositionAllocationCalculator.getInstance(coercedStrikeCalculator)
            .calculate(marginingContext, amc.getPositions(), account);
        allocatedOrders = allocateOrdersForMargining(marginingContext, amc.getPositions(), account);
        // Passed on to every PositionMarginContext this factory creates.
        this.time = time;
    }

    private static Map<String, List<OrderData>> allocateOrdersForMargining(TosMarginingContext marginingContext,
        Collection<Position> positions, Account account)
    {
        List<OrderData> allOrders = collectAllOrders(marginingContext, positions, account);
        return mapOrdersByUnderlyingSymbol(allOrders);
    }

    private static List<OrderData> collectAllOrders(TosMarginingContext marginingContext,
        Collection<Position> positions, Account account)
    {
        // A first pass counts orders to size the set; with load factor 1 that many entries fit
        // without a resize, and orders shared by several positions collapse to one.
        int count = 0;
        for (Position position : positions)
            count += account.getPositionOrders(position).size();
        // A HashSet has no defined iteration order, so the order in which orders reach
        // getAllocatedOrders is not fixed.
        Set<OrderData> allOrders = new HashSet<>(count, 1);
        for (Position position : positions)
            allOrders.addAll(account.getPositionOrders(position));
        return createOrdersForMargining(marginingContext, account, allOrders);
    }

    private static List<OrderData> createOrdersForMargining(TosMarginingContext marginingContext, Account account,
        Collection<OrderData> originalOrders)
    {
        return OrderUtil.getAllocatedOrders(marginingContext, originalOrders, account);
    }

    private static Map<String, List<OrderData>> mapOrdersByUnderlyingSymbol(List<OrderData> allOrders) {
        Map<String, List<OrderData>> result = new HashMap<>();
        for (OrderData order : allOrders) {
            // An order spanning several underlyings is listed under each of their symbols, so one
            // order can appear in several lists.
            for (String underlyingSymbol : OrderUtil.collectUnderlyingSymbols(order)) {
                List<OrderData> list = result.computeIfAbsent(underlyingSymbol, us -> new ArrayList<>());
                list.add(order);
            }
        }
        return result;
    }

    private static boolean isCompositeMargining(IPosition originalPosition, Collection<Position> allocatedPositions) {
        // The test uses identity; example: [position] gives false, while [other] or an empty
        // collection gives true, and an empty collection leads to a master with no slaves.
        boolean allocatedToItself = allocatedPositions.size() == 1 &&
            allocatedPositions.iterator().next() == originalPosition;
        return !allocatedToItself;
    }

    public Account getAccount() {
        return account;
    }

    public AccountMarginContext getAccountMarginingContext() {
        return amc;
    }

    public PositionMargining createPositionMargining(Position position) {
        Collection<Position> allocatedPositions = getAllocatedPositions(position);
        List<OrderData> orders = getOrdersForMargining(allocatedPositions);
        // Orders come from the precomputed per-symbol map across all allocated positions, and
        // trades are empty.
        PositionMarginContext pmc = new PositionMarginContext(amc, time)
            .setPosition(position)
            .setOrders(orders)
            .setTrades(Collections.emptyList())
            .setForcePnrCalculation(false);
        return createPositionMargining(allocatedPositions, null, pmc);
    }

    public PositionMargining createPositionMargining(Position position, List<OrderData> orders, List<OrderData> trades) {
        Collection<Position> allocatedPositions = getAllocatedPositions(position);
        // Uses the caller's orders instead of the precomputed map.
        PositionMarginContext pmc = new PositionMarginContext(amc, time)
            .setPosition(position)
            .setOrders(orders)
            .setTrades(trades)
            .setForcePnrCalculation(false);
        return createPositionMargining(allocatedPositions, null, pmc);
    }

    public PositionMargining createPositionMargining(
        Position position,
        List<OrderData> trades,
        @Nullable PositionMargining previous,
        boolean forcePnrCalculation)
    {
        Collection<Position> allocatedPositions = getAllocatedPositions(position);
        List<OrderData> orders = getOrdersForMargining(allocatedPositions);
        PositionMarginContext pmc = new PositionMarginContext(amc, time)
            .setPosition(position)
            .setOrders(orders)
            .setTrades(trades)
            .setForcePnrCalculation(forcePnrCalculation);
        return createPositionMargining(allocatedPositions, previous, pmc);
    }

    public PositionMargining createPositionMargining(Position position, List<OrderData> orders,
        List<OrderData> trades, @Nullable PositionMargining previous)
    {
        // Unlike the overload above, this one also passes a previous margining on.
        PositionMarginContext pmc = new PositionMarginContext(amc, time)
            .setPosition(position)
            .setOrders(orders)
            .setTrades(trades)
            .setForcePnrCalculation(false);
        return createPositionMargining(getAllocatedPositions(position), previous, pmc);
    }

    private PositionMargining createPositionMargining(
        Collection<Position> allocatedPositions,
        @Nullable PositionMargining previous,
        PositionMarginContext pmc)
    {
        // Clearing the orders on pmc itself also affects the slaves, since createSlaves reads
        // pmc.getOrders() afterwards.
        if (pmc.getPosition().isEmpty())
            pmc.setOrders(Collections.emptyList());
        PositionMargining master = PositionMargining.createPositionMargining(pmc, previous);
        if (!isCompositeMargining(pmc.getPosition(), allocatedPositions))
            return master;
        // Every allocated position gets its own slave, including the original position when it is
        // one of several.
        Collection<PositionMargining> slaves = createSlaves(allocatedPositions, pmc, previous);
        return MasterSlavePositionMargining.createAsMasterSlave(master, slaves);
    }

    private Collection<PositionMargining> createSlaves(Collection<Position> allocatedPositions,
                                                       PositionMarginContext pmc, PositionMargining previous) {
        Collection<PositionMargining> slaves = new ArrayList<>(allocatedPositions.size());
        for (Position position : allocatedPositions) {
            // Each slave gets a fresh context sharing the master's orders and trades and the same
            // previous margining, with forced calculation turned off.
            PositionMarginContext slaveContext = new PositionMarginContext(amc, time)
                .setPosition(position)
                .setOrders(pmc.getOrders())
                .setTrades(pmc.getTrades())
                .setForcePnrCalculation(false);
            PositionMargining slave = PositionMargining.createPositionMargining(slaveContext, previous);
            slaves.add(slave);
        }
        return slaves;
    }

    private List<OrderData> getOrdersForMargining(Collection<Position> positions) {
        // A LinkedHashSet drops orders shared by positions while keeping first-seen order;
        // example: A with o1, o2 and B with o2, o3 give [o1, o2, o3].
        Set<OrderData> allOrders = new LinkedHashSet<>();
        for (Position position : positions)
            allOrders.addAll(getOrdersForMargining(position));
        return new ArrayList<>(allOrders);
    }

    private Collection<Position> getAllocatedPositions(Position position) {
        Collection<Position> result = allocatedPositions.get(position.getUnderlyingSymbol());
        // A symbol with no allocation gives an empty set, which isCompositeMargining treats as
        // composite.
        return result == null ? Collections.emptySet() : result;
    }

    protected List<OrderData> getOrdersForMargining(Position position) {
        List<OrderData> list = allocatedOrders.get(position.getUnderlyingSymbol());
        // Protected so subclasses can supply orders differently; a missing symbol gives an empty
        // list.
        return list == null ? Collections.emptyList() : list;
    }
}
