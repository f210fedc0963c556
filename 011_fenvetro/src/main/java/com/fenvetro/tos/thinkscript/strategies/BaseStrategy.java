/*
 * Collects the orders a strategy script issues into two maps keyed by bar, one for entry orders
 * and one for exit orders. addOrderConditional drops calls whose condition is false or whose
 * script is hidden on the current aggregation period, and fills a zero price from the next bar's
 * open. addOrder then moves the order one bar forward and, by position-effect mode, creates an
 * exit order, an entry order or both. reset trims the maps so a recalculation can refill later
 * bars. getEntryPrice averages the unmatched entries, weighted by their amounts.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptPublicUtils;
import com.fenvetro.tos.thinkscript.ScriptStrategyApi;
import com.fenvetro.tos.thinkscript.ThinkScriptResetSupport;
import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScriptFunctions;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseStrategy implements ThinkScriptResetSupport, ScriptStrategyApi {

    public static final Class<?> STRATEGIES_PACKAGE = BaseStrategy.class;
    private final AbstractThinkScriptFunctions parent;
    /**
     * Keys are bars after the one-bar shift in addOrder. Each list keeps orders in the order they
     * were added.
     */
    private final IntTreeMap<List<IEntryOrder>> entryOrders = new IntTreeMap<>();
    private final IntTreeMap<List<IExitOrder>> exitOrders = new IntTreeMap<>();
    /**
     * The position in this list is the index that assignOrderConfigurations uses to pair holders
     * with incoming configurations.
     */
    private final List<OrderConfiguration> orderHolders = new ArrayList<>();

    public BaseStrategy(AbstractThinkScriptFunctions parent) {
        this.parent = parent;
    }

    public void addOrderConditional(int bar_number, int offset, boolean shouldAdd, double tick, int tradeSize,
        StrategyType type, OrderPosEffectMode posEffectMode, CustomColor tickColor, CustomColor arrowColor,
        String name, OrderConfiguration instruction) throws ThinkScriptArgumentException
    {
        if (shouldAdd) {
            // The hidden check runs before any price lookup, so a hidden script adds no orders at
            // all.
            if (ScriptPublicUtils.isHiddenOnCurrentAggregationPeriod(parent.getScriptProperties(),
                parent.getScriptCoreApi().getAggregationPeriod()))
                return;
            int bar = bar_number + offset;
            // A price of exactly 0 counts as unset. For example, bar_number 10 with offset 2 gives
            // bar 12, the price becomes the open of bar 13, and addOrder stores the order on bar
            // 13.
            if (tick == 0) {
                IDataHolder open = parent.getScriptPrimaryDataAccess().getSymbolPlot(FundamentalType.OPEN);
                tick = open.takeValue(bar + 1);
            }
            addOrder(bar, tick, tradeSize, type, posEffectMode, tickColor, arrowColor, name, instruction);
        }
    }

    public void registerOrder(OrderConfiguration order) {
        orderHolders.add(order);
    }

    @Override
    public void assignOrderConfigurations(IOrderConfiguration... orderConfigurations) {
        // Passing more configurations than registered holders throws. Passing fewer copies into
        // the first holders only and leaves the rest unchanged.
        if (orderHolders.size() < orderConfigurations.length)
            throw new IllegalStateException("Unexpected number of orders");
        int lastIndex = Math.min(orderHolders.size(), orderConfigurations.length);
        for (int i = 0; i < lastIndex; i++) {
            OrderConfiguration configuration = orderHolders.get(i);
            configuration.copyProperties(orderConfigurations[i]);
        }
    }

    public List<IEntryOrder> getEntryOrdersGeneratedByTheSameInstruction(int bar, IExitOrder exitOrder) {
        List<IEntryOrder> allOrderOnBar = entryOrders.getByInt(bar);
        // Returns null when the bar has no list and returns the map's own empty list when it is
        // empty. Only a non-empty bar yields a new filtered list.
        if (allOrderOnBar == null || allOrderOnBar.isEmpty())
            return allOrderOnBar;
        List<IEntryOrder> orders = new ArrayList<>(allOrderOnBar.size());
        for (IEntryOrder entryOrder: allOrderOnBar) {
            if (entryOrder.isSameOrderInstruction(exitOrder))
                orders.add(entryOrder);
        }
        return orders;
    }

    public List<IExitOrder> getPossibleExitOrders(int i) {
        // May return null for a bar without exits. A non-null result is the map's own list.
        return exitOrders.getByInt(i);
    }

    @Override
    public void reset(int from) {
        // A from of 0 or less drops everything. Otherwise only the tail returned by
        // tailMapByInt(from) is removed and earlier bars stay. Registered order configurations are
        // never touched here.
        if (from <= 0) {
            clear();
        } else {
            if (!entryOrders.isEmpty())
                entryOrders.tailMapByInt(from).clear();
            if (!exitOrders.isEmpty())
                exitOrders.tailMapByInt(from).clear();
        }
    }

    @Override
    public void clear() {
        entryOrders.clear();
        exitOrders.clear();
    }

    @Override
    public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
        // Returns the live map, so changes made by callers alter this strategy's state.
        return entryOrders;
    }

    @Override
    public IntTreeMap<List<IExitOrder>> getExitOrders() {
        return exitOrders;
    }

    @Override
    public List<OrderConfiguration> getOrderInstances() {
        // A read-only view that still reflects later registerOrder calls.
        return Collections.unmodifiableList(orderHolders);
    }

    /**
     * Example: amounts 100 at 10.0 and 50 at 13.0 give (1000 + 650) / 150 = 11.0. Amounts are
     * signed, so entries whose amounts cancel to 0, or that are all undefined, also yield NaN.
     */
    public static double getEntryPrice(ScriptCoreApi context) {
        StrategiesCoreDataAccess registry = context.getStrategyCore();
        List<IEntryOrder> entryOrders = registry.getAllNotMatchedEntryOrders();
        if (entryOrders.isEmpty())
            return Double.NaN;
        double sum = 0;
        int size = 0;
        for (IEntryOrder order: entryOrders) {
            int orderAmount = order.getOrderAmount();
            sum += order.getTick() * orderAmount;
            size += orderAmount;
        }
        if (size == 0)
            return Double.NaN;
        return sum / size;
    }

    private void addEntryOrder(IEntryOrder order) {
        addOrderToMap(order, entryOrders);
    }

    private void addExitOrder(IExitOrder order) {
        addOrderToMap(order, exitOrders);
    }

    private static <T extends IOrder> void addOrderToMap(T order, IntTreeMap<List<T>> map) {
        int barNumber = order.getBarNumber();
        List<T> list = map.getByInt(barNumber);
        if (list == null) {
            // Capacity 2 fits the common AUTO case of one exit plus one entry on a bar.
            list = new ArrayList<>(2);
            map.putInt(barNumber, list);
        }
        list.add(order);
    }

    private void addEntryOrder(double tick, int bar_number, OrderType type, int tradeSize, CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction) {
        long time = parent.getScriptPrimaryDataAccess().getTime(bar_number);
        IEntryOrder order = new BaseEntryOrder(type, tick, time, bar_number, parent, tickColor, arrowColor, name, instruction);
        // A trade size of -1 leaves the amount undefined, so BaseEntryOrder.changeTradeSize later
        // takes it from the strategy settings. Any other value is stored signed by the type.
        if (tradeSize != -1)
            order.setOrderAmount(type.getSign() * tradeSize);
        addEntryOrder(order);
    }

    private void addExitOrder(double tick, int bar_number, OrderType type, boolean hasEntry, CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction) {
        long time = parent.getScriptPrimaryDataAccess().getTime(bar_number);
        IExitOrder order = new BaseExitOrder(type, tick, time, bar_number,
            parent, hasEntry, tickColor, arrowColor, name, instruction, parent.getScriptCoreApi());
        addExitOrder(order);
    }

    private void addOrder(int barNumber, double tick, int tradeSize, StrategyType type, OrderPosEffectMode posEffectMode,
        CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction)
    {
        // The call is dropped when the shifted bar would fall beyond the last real index.
        if (barNumber >= parent.getScriptDataAccessApi().getLastRealIndex())
            return;
        barNumber++; // orders are placed on the next bar
        // AUTO adds an exit with hasEntry true and then an entry. TO_OPEN adds only an entry.
        // TO_CLOSE adds only an exit with hasEntry false and ignores tradeSize.
        switch (posEffectMode) {
        case AUTO:
            placeOrdersForAutoMode(barNumber, tick, tradeSize, type, tickColor, arrowColor, name, instruction);
            break;
        case TO_OPEN:
            placeOrdersForToOpenMode(barNumber, tick, tradeSize, type, tickColor, arrowColor, name, instruction);
            break;
        case TO_CLOSE:
            placeOrdersForToCloseMode(barNumber, tick, type, tickColor, arrowColor, name, instruction);
            break;
        default:
            throw new IllegalArgumentException("Can't detect pos effect mode type: " + posEffectMode);
        }
    }

    private void placeOrdersForToCloseMode(int bar_number, double tick, StrategyType type, CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction) {
        // Only the buy or sell half of the strategy type matters here: any buy type becomes a
        // COVER exit and any sell type becomes a SELL exit.
        switch (type) {
        case BUY_AUTO:
        case BUY_TO_CLOSE:
        case BUY_TO_OPEN:
            addExitOrder(tick, bar_number, OrderType.COVER, false, tickColor, arrowColor, name, instruction);
            break;
        case SELL_AUTO:
        case SELL_TO_CLOSE:
        case SELL_TO_OPEN:
            addExitOrder(tick, bar_number, OrderType.SELL, false, tickColor, arrowColor, name, instruction);
            break;
        default:
            throw new IllegalArgumentException("Can't detect order type: " + type);
        }
    }

    private void placeOrdersForAutoMode(int bar_number, double tick, int tradeSize, StrategyType type, CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction) {
        switch (type) {
        case BUY_AUTO:
        case BUY_TO_CLOSE:
        case BUY_TO_OPEN:
            addExitOrder(tick, bar_number, OrderType.COVER, true, tickColor, arrowColor, name, instruction);
            addEntryOrder(tick, bar_number, OrderType.BUY, tradeSize, tickColor, arrowColor, name, instruction);
            break;
        case SELL_AUTO:
        case SELL_TO_CLOSE:
        case SELL_TO_OPEN:
            addExitOrder(tick, bar_number, OrderType.SELL, true, tickColor, arrowColor, name, instruction);
            addEntryOrder(tick, bar_number, OrderType.SHORT, tradeSize, tickColor, arrowColor, name, instruction);
            break;
        default:
            throw new IllegalArgumentException("Can't detect order type: " + type);
        }
    }

    private void placeOrdersForToOpenMode(int bar_number, double tick, int tradeSize, StrategyType type, CustomColor tickColor, CustomColor arrowColor, String name, OrderConfiguration instruction) {
        switch (type) {
        case BUY_AUTO:
        case BUY_TO_CLOSE:
        case BUY_TO_OPEN:
            // Any buy type opens a BUY entry and any sell type opens a SHORT entry, whatever its
            // open or close suffix.
            addEntryOrder(tick, bar_number, OrderType.BUY, tradeSize, tickColor, arrowColor, name, instruction);
            break;
        case SELL_AUTO:
        case SELL_TO_CLOSE:
        case SELL_TO_OPEN:
            addEntryOrder(tick, bar_number, OrderType.SHORT, tradeSize, tickColor, arrowColor, name, instruction);
            break;
        default:
            throw new IllegalArgumentException("Can't detect order type: " + type);
        }
    }
}
