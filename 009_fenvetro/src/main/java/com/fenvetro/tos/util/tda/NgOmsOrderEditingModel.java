/*
 * Supplies the editing rules for an order, meaning which order types, TTLs, special instructions
 * and exchanges it may use, based on the category that TdaOrderCategoryMapper assigns to the
 * current order. Static lookup tables are filled once, in a static initializer. Instance methods
 * map the order to a category and read from those tables. The setters for type, TTL and special
 * instruction then run correction steps that reset any value that became invalid to a default:
 * NONE for the instruction, DAY for the TTL, BEST for the exchange. Because the table keys build
 * on one another, the corrections must run in a fixed order.
 */
package com.fenvetro.tos.util.tda;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderKind;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.OrderRulesSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The NG OMS order editing model. This class represents the rules of an order
 * construction by OrderData instances.
 */
public class NgOmsOrderEditingModel extends OrderEditingModel {

    /**
     * Rule sets for which getOrderTypes(OrderRulesSet) returns types. SPREAD is not in this set
     * but is let through by a separate check there.
     */
    private static final Set<OrderRulesSet> ALLOWED_ORDER_RULES = CollectionUtils.asSet(
            OrderRulesSet.STOCK,
            OrderRulesSet.OPTION,
            OrderRulesSet.FUTURE,
            OrderRulesSet.FOREX,
            OrderRulesSet.FUND,
            OrderRulesSet.FOREX_NBBO,
            OrderRulesSet.FUTURE_SPREAD,
            OrderRulesSet.FUTURE_OPTION
    );

    /**
     * Order types per category, filled by initOrderTypes. A category with no entry yields null
     * from getOrderTypesForCategory, and callers fall back on their own defaults.
     */
    private static final Map<TdaOrderCategory, Set<OrderType>> ORDER_TYPES =
            new EnumMap<>(TdaOrderCategory.class);

    /**
     * Allowed TTLs keyed by a (category, order type) tuple. Filled by initTtls after ORDER_TYPES,
     * because it iterates the types stored there.
     */
    private static final Map<CollectionUtils.Tuple, Set<OrderTTL>> ORDER_TTLS =
            new HashMap<>();

    public static final List<OrderTTL> STOCK_TTLS = CollectionUtils.asConstList(OrderTTL.VALUES);
    /**
     * FUTURES_TTLS below refers to this same list instance, not a copy.
     */
    public static final List<OrderTTL> OPTION_TTLS = CollectionUtils.asConstList(OrderTTL.DAY, OrderTTL.GTC);
    public static final List<OrderTTL> FUTURES_TTLS = OPTION_TTLS;

    /**
     * Allowed special instructions keyed by a (category, order type, TTL) tuple. A missing key
     * means only NONE is allowed.
     */
    private static final Map<CollectionUtils.Tuple, Set<OrderSpecialInstruction>> SPECIAL_ORDER_INSTRUCTIONS =
            new HashMap<>();

    /**
     * Exchanges keyed by (order type, special instruction, TTL) with no category. getExchanges
     * reads it only for STOCK-category orders.
     */
    private static final Map<CollectionUtils.Tuple, Set<Exchange>> STOCK_ORDER_EXCHANGES =
            new HashMap<>();

    private final TdaOrderCategoryMapper tdaOrderCategoryMapper = new TdaOrderCategoryMapper();

    // Order types must be filled before the TTLs and special instructions that depend on them
    static {
        // Reads only enum values and none of the other tables, so its place in this sequence does
        // not matter.
        initStockExchanges();
        initOrderTypes();
        initTtls();
        initSpecialInstructions();
    }

    public NgOmsOrderEditingModel() {
    }

    /**
     * The wrapped order is what every rule method reads and corrects through getOrder().
     */
    public NgOmsOrderEditingModel(OrderData order) {
        super(order);
    }

    @Override
    public Set<InstrumentType> getAllowedUnderlyingInstrumentTypes() {
        return EnumSet.of(InstrumentType.STOCK, InstrumentType.ETF,
                InstrumentType.WARRANT, InstrumentType.RIGHT,
                InstrumentType.INDEX);
    }

    /**
     * For an existing order (kind not NEW) whose quantity is neither NaN nor zero, a positive
     * quantity pins the minimum at 1.0 so an edit cannot flip its sign. For example, quantity 100
     * gives a minimum of 1.0, while quantity -50, a NEW order, or a zero quantity all use the base
     * minimum.
     */
    @Override
    public double getMinOrderQuantity() {
        double quantity = getOrder().getQuantity();

        return getOrder().getKind() != OrderKind.NEW && !Double.isNaN(quantity)
                && !TosMath.equals(0.0, quantity) ?
                TosMath.compare(quantity, 0.0) > 0 ? 1.0 : super.getMinOrderQuantity() :
                super.getMinOrderQuantity();
    }

    /**
     * Mirror of getMinOrderQuantity. For an existing order with quantity -50 the maximum becomes
     * -1.0, keeping the quantity negative. A positive quantity, a NEW order, or a NaN or zero
     * quantity uses the base maximum.
     */
    @Override
    public double getMaxOrderQuantity() {
        double quantity = getOrder().getQuantity();

        return getOrder().getKind() != OrderKind.NEW && !Double.isNaN(quantity)
                && !TosMath.equals(0.0, quantity) ?
                TosMath.compare(quantity, 0.0) < 0 ? -1.0 : super.getMaxOrderQuantity() :
                super.getMaxOrderQuantity();
    }

    /**
     * Unknown rule sets get an empty list. Each known rule set maps to one category, and the rest
     * map to every option-spread category. The result is the union of those categories' types.
     */
    @Override
    public List<OrderType> getOrderTypes(OrderRulesSet orderRulesSet) {
        if (!getAllowedOrderRulesSet().contains(orderRulesSet) && OrderRulesSet.SPREAD != orderRulesSet) {
            return Collections.emptyList();
        }

        // With the rule sets in ALLOWED_ORDER_RULES, only SPREAD reaches the final branch, which
        // expands to all OPTION_SPREAD_VALUES categories.
        Set<TdaOrderCategory> categories = (orderRulesSet == OrderRulesSet.STOCK ? Collections.singleton(TdaOrderCategory.STOCK) :
                orderRulesSet == OrderRulesSet.OPTION ? Collections.singleton(TdaOrderCategory.SINGLE) :
                        orderRulesSet == OrderRulesSet.FOREX ? Collections.singleton(TdaOrderCategory.FOREX) :
                                orderRulesSet == OrderRulesSet.FOREX_NBBO ? Collections.singleton(TdaOrderCategory.FOREX_NBBO) :
                                        orderRulesSet == OrderRulesSet.FUND ? Collections.singleton(TdaOrderCategory.FUND) :
                                                orderRulesSet == OrderRulesSet.FUTURE ? Collections.singleton(TdaOrderCategory.FUTURES) :
                                                        orderRulesSet == OrderRulesSet.FUTURE_SPREAD ? Collections.singleton(TdaOrderCategory.FUTURES_SPREAD) :
                                                                orderRulesSet == OrderRulesSet.FUTURE_OPTION ? Collections.singleton(TdaOrderCategory.FUTURES_OPTION) :
                                                                        TdaOrderCategory.OPTION_SPREAD_VALUES);

        // The null filter drops categories missing from ORDER_TYPES. distinct collapses
        // duplicates, since every option-spread category is given the same SPREAD_TYPES set.
        // sorted uses the enum's natural ordinal order.
        return categories.stream()
                .map(NgOmsOrderEditingModel::getOrderTypesForCategory)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Inverse of the mapping in getOrderTypes(OrderRulesSet). Any other category falls through to
     * SPREAD, including a null result from the mapper, because every == comparison fails.
     */
    @Override
    public OrderRulesSet getOrderRulesSet() {
        TdaOrderCategory orderCategory = tdaOrderCategoryMapper.map(getOrder());

        return orderCategory == TdaOrderCategory.STOCK ? OrderRulesSet.STOCK :
                orderCategory == TdaOrderCategory.SINGLE ? OrderRulesSet.OPTION :
                        orderCategory == TdaOrderCategory.FOREX ? OrderRulesSet.FOREX :
                                orderCategory == TdaOrderCategory.FOREX_NBBO ? OrderRulesSet.FOREX_NBBO :
                                        orderCategory == TdaOrderCategory.FUND ? OrderRulesSet.FUND :
                                                orderCategory == TdaOrderCategory.FUTURES ? OrderRulesSet.FUTURE :
                                                        orderCategory == TdaOrderCategory.FUTURES_SPREAD ? OrderRulesSet.FUTURE_SPREAD :
                                                                orderCategory == TdaOrderCategory.FUTURES_OPTION ? OrderRulesSet.FUTURE_OPTION :
                                                                        OrderRulesSet.SPREAD;

    }

    @Override
    public Set<OrderRulesSet> getAllowedOrderRulesSet() {
        // EnumSet.copyOf builds a new set, so a caller can modify the result without touching the
        // static ALLOWED_ORDER_RULES.
        return EnumSet.copyOf(ALLOWED_ORDER_RULES);
    }

    @Override
    public boolean isOrderTypeEditable(int index) {
        OrderKind kind = getOrder().getKind();
        // Beyond the base checks, the type may change only while the order is NEW or a REPLACE.
        return super.isOrderTypeEditable(index) && (kind == OrderKind.NEW || kind == OrderKind.REPLACE);
    }

    /**
     * Starts from the category's types, with a fallback for unmapped categories. For a replace
     * order it keeps only the types allowed for replacement, then sorts by ordinal.
     */
    @Override
    public List<OrderType> getOrderTypes() {
        Set<OrderType> result = getOrderTypesForCategory(tdaOrderCategoryMapper.map(getOrder()));

        if (result == null) {
            // Unmapped category: offer the order's current type plus LIMIT and MARKET. EnumSet
            // drops the duplicate if the current type is one of those two.
            result = EnumSet.of(getOrder().getType(), OrderType.LIMIT, OrderType.MARKET);
        }

        if (getOrder().isReplace()) {
            // Works on a copy so retainAll cannot alter the shared set held in ORDER_TYPES.
            Set<OrderType> tmp = EnumSet.copyOf(result);
            tmp.retainAll(getAvailableOrderTypesForReplace(getOrder()));
            result = tmp;
        }

        return CollectionUtils.asSortedList(result, Comparator.comparing(Enum::ordinal));
    }

    @Override
    public void setOrderType(int index, OrderType orderType) {
        // A new type changes the (category, type, TTL) key, so the current instruction may no
        // longer be allowed. It is reset to NONE before the full correction pass.
        super.setOrderType(index, orderType);
        Set<OrderSpecialInstruction> allowedInstructions = getAllowedSpecialInstructions();
        if (!allowedInstructions.contains(getOrder().getSpecialInstruction())) {
            getOrder().setSpecialInstruction(OrderSpecialInstruction.NONE);
        }
        correctOrderIfNecessary();
    }

    /**
     * Looks up the (category, type, TTL) key. For example, STOCK/MARKET/GTC is never registered,
     * so only NONE is returned, while STOCK/LIMIT/DAY returns NONE, ALL_OR_NONE and FILL_OR_KILL.
     */
    @Override
    public Set<OrderSpecialInstruction> getAllowedSpecialInstructions() {
        Set<OrderSpecialInstruction> result = SPECIAL_ORDER_INSTRUCTIONS.get(
                CollectionUtils.asTuple(tdaOrderCategoryMapper.map(getOrder()), getOrder().getType(), getOrder().getTTL()));

        return result == null ? Collections.singleton(OrderSpecialInstruction.NONE) : result;
    }

    @Override
    public List<OrderTTL> getOrderTTLs() {
        Set<OrderTTL> result = getOrderTTLsForCategoryAndType(
                tdaOrderCategoryMapper.map(getOrder()), getOrder().getType());

        // No entry, or an empty one, for this (category, type) leaves DAY as the only choice.
        if (result == null || result.isEmpty()) {
            return Collections.singletonList(OrderTTL.DAY);
        }

        List<OrderTTL> sortedResult = OrderTTL.getSortedTTLs(result);
        // ETH is never offered here, even if the sorted set contains it.
        sortedResult.remove(OrderTTL.ETH);

        return sortedResult;
    }

    @Override
    public void setOrderTtl(OrderTTL orderTtl) {
        // TTL is part of the keys for both special instructions and stock exchanges. The
        // instruction is corrected first because the exchange key also contains the instruction.
        super.setOrderTtl(orderTtl);
        correctSpecialInstructionIfNecessary();
        correctExchangeIfNecessary();
    }

    @Override
    public boolean isSpecialInstructionEditable(int offset) {
        // A special instruction may be changed only on NEW orders, on top of the base checks.
        return super.isSpecialInstructionEditable(offset)
                && getOrder().getKind() == OrderKind.NEW;
    }

    @Override
    public void setSpecialInstruction(OrderSpecialInstruction specialInstructionOption) {
        super.setSpecialInstruction(specialInstructionOption);
        // The stock exchange table is keyed partly by instruction, so a new instruction can
        // invalidate the current exchange.
        correctExchangeIfNecessary();
    }

    /**
     * Exchange choices depend on the underlying and the category. A missing or futures underlying,
     * or an unmapped category, gives the best-only list. STOCK reads STOCK_ORDER_EXCHANGES, option
     * spreads get the multileg list, and single options get the option list.
     */
    @Override
    public List<Exchange> getExchanges() {
        OrderData order = getOrder();

        Instrument underlying = order.getUnderlyingInstrument();

        // This check runs before the category is mapped, so any futures-underlying order gets the
        // best-only list whatever its category.
        if (underlying == null || underlying.isFuture()) {
            return BEST_EXCHANGE_LIST;
        }

        TdaOrderCategory category = tdaOrderCategoryMapper.map(order);

        if (category == null) {
            return BEST_EXCHANGE_LIST;
        }

        if (category == TdaOrderCategory.STOCK) {
            Set<Exchange> result = STOCK_ORDER_EXCHANGES.get(
                    CollectionUtils.asTuple(order.getType(), order.getSpecialInstruction(), order.getTTL()));

            // An unregistered (type, instruction, TTL) combination falls back to the general stock
            // list. For example, LIMIT/NONE/DAY yields BEST, IEX, BATS, EDGX, MEMX, ARCA and
            // NASDAQ, while LIMIT/FILL_OR_KILL/DAY yields only BEST.
            return result == null ? STOCK_EXCHANGE_LIST : CollectionUtils.asSortedList(result);
        } else if (TdaOrderCategory.OPTION_SPREAD_VALUES.contains(category)) {
            return MULTILEG_EXCHANGE_LIST;
        }

        return category == TdaOrderCategory.SINGLE ? OPTION_EXCHANGE_LIST : BEST_EXCHANGE_LIST;
    }

    @Override
    public void correctOrderIfNecessary() {
        // Order matters: the base pass, then the NG OMS flag, then stop type, then the
        // instruction, which depends on type and TTL. The TTL step comes next; when it resets to
        // DAY, setOrderTtl re-corrects the instruction and exchange. The exchange check runs last,
        // once every part of its key is settled.
        super.correctOrderIfNecessary();
        correctOmsIfNecessary();
        correctStopType();
        correctSpecialInstructionIfNecessary();
        correctTtlIfNecessary();
        correctExchangeIfNecessary();
    }

    /**
     * A category without an ORDER_TYPES entry allows only the given type plus MARKET.
     */
    protected static Set<OrderType> getAvailableOrderTypesForReplace(OrderType orderType, TdaOrderCategory category) {
        return ORDER_TYPES.getOrDefault(category, CollectionUtils.asSet(orderType, OrderType.MARKET));
    }

    /**
     * Returns the shared set stored in ORDER_TYPES, or null for an unmapped category, so callers
     * must copy it before modifying it.
     */
    protected static Set<OrderType> getOrderTypesForCategory(TdaOrderCategory category) {
        return ORDER_TYPES.get(category);
    }

    /**
     * Returns null when no TTLs were registered for this (category, type) pair.
     */
    protected static Set<OrderTTL> getOrderTTLsForCategoryAndType(TdaOrderCategory category, OrderType type) {
        return ORDER_TTLS.get(CollectionUtils.asTuple(category, type));
    }

    /**
     * Repeated calls on the same key add to its set. For example, STOCK/LIMIT/DAY first gets NONE
     * and then ALL_OR_NONE and FILL_OR_KILL, ending with three instructions.
     */
    private static void initSpecialInstructions() {
        for (OrderTTL orderTTL : EnumSet.of(OrderTTL.DAY, OrderTTL.EXT, OrderTTL.GTC, OrderTTL.GTC_EXT,
                OrderTTL.AM, OrderTTL.PM)) {
            CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, OrderType.LIMIT, orderTTL),
                    SPECIAL_ORDER_INSTRUCTIONS, OrderSpecialInstruction.NONE);
        }

        CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, OrderType.LIMIT, OrderTTL.DAY),
                SPECIAL_ORDER_INSTRUCTIONS,
                OrderSpecialInstruction.ALL_OR_NONE, OrderSpecialInstruction.FILL_OR_KILL);

        CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, OrderType.LIMIT, OrderTTL.GTC),
                SPECIAL_ORDER_INSTRUCTIONS,
                OrderSpecialInstruction.ALL_OR_NONE, OrderSpecialInstruction.DO_NOT_REDUCE,
                OrderSpecialInstruction.ALL_OR_NONE_DO_NOT_REDUCE);

        CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, OrderType.LIMIT, OrderTTL.GTC_EXT),
                SPECIAL_ORDER_INSTRUCTIONS,
                OrderSpecialInstruction.DO_NOT_REDUCE);

        CollectionUtils.addToSet(
                CollectionUtils.asTuple(TdaOrderCategory.STOCK, OrderType.MARKET, OrderTTL.DAY),
                SPECIAL_ORDER_INSTRUCTIONS, OrderSpecialInstruction.NONE);

        // Stock STOP and STOPLIMIT allow NONE and ALL_OR_NONE on DAY and GTC. GTC additionally
        // allows DO_NOT_REDUCE and ALL_OR_NONE_DO_NOT_REDUCE.
        for (OrderType orderType : EnumSet.of(OrderType.STOP, OrderType.STOPLIMIT)) {
            for (OrderTTL orderTTL : EnumSet.of(OrderTTL.DAY, OrderTTL.GTC)) {
                CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, orderType, orderTTL),
                        SPECIAL_ORDER_INSTRUCTIONS,
                        OrderSpecialInstruction.NONE, OrderSpecialInstruction.ALL_OR_NONE);
            }

            CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, orderType, OrderTTL.GTC),
                    SPECIAL_ORDER_INSTRUCTIONS,
                    OrderSpecialInstruction.DO_NOT_REDUCE, OrderSpecialInstruction.ALL_OR_NONE_DO_NOT_REDUCE);
        }

        for (OrderTTL orderTTL : EnumSet.of(OrderTTL.DAY, OrderTTL.GTC)) {
            CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, OrderType.TRAILSTOP, orderTTL),
                    SPECIAL_ORDER_INSTRUCTIONS, OrderSpecialInstruction.NONE);
        }

        // Single options allow NONE and ALL_OR_NONE for LIMIT, STOP and STOPLIMIT on DAY and GTC.
        // Only LIMIT/DAY adds FILL_OR_KILL, just below.
        for (OrderType orderType : EnumSet.of(OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT)) {
            for (OrderTTL orderTTL : EnumSet.of(OrderTTL.DAY, OrderTTL.GTC)) {
                CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.SINGLE, orderType, orderTTL),
                        SPECIAL_ORDER_INSTRUCTIONS,
                        OrderSpecialInstruction.NONE, OrderSpecialInstruction.ALL_OR_NONE);
            }
        }

        CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.SINGLE, OrderType.LIMIT, OrderTTL.DAY),
                SPECIAL_ORDER_INSTRUCTIONS,
                OrderSpecialInstruction.FILL_OR_KILL);

        CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.SINGLE, OrderType.MARKET, OrderTTL.DAY),
                SPECIAL_ORDER_INSTRUCTIONS,
                OrderSpecialInstruction.NONE);

        // Option spreads register only MARKET and LIMIT on DAY, and only NONE is allowed for them.
        for (TdaOrderCategory category : TdaOrderCategory.OPTION_SPREAD_VALUES) {
            for (OrderType orderType : EnumSet.of(OrderType.MARKET, OrderType.LIMIT)) {
                CollectionUtils.addToSet(CollectionUtils.asTuple(category, orderType, OrderTTL.DAY),
                        SPECIAL_ORDER_INSTRUCTIONS,
                        OrderSpecialInstruction.NONE);
            }
        }

        for (TdaOrderCategory category : TdaOrderCategory.FUTURES_VALUES) {
            // Requires an ORDER_TYPES entry for every futures category; a null here would throw.
            // Each futures type gets NONE and ALL_OR_NONE on DAY and GTC, plus FILL_OR_KILL on DAY
            // only.
            for (OrderType orderType : ORDER_TYPES.get(category)) {
                for (OrderTTL orderTTL : EnumSet.of(OrderTTL.DAY, OrderTTL.GTC)) {
                    CollectionUtils.addToSet(CollectionUtils.asTuple(category, orderType, orderTTL),
                            SPECIAL_ORDER_INSTRUCTIONS,
                            OrderSpecialInstruction.NONE, OrderSpecialInstruction.ALL_OR_NONE);
                }

                CollectionUtils.addToSet(CollectionUtils.asTuple(category, orderType, OrderTTL.DAY),
                        SPECIAL_ORDER_INSTRUCTIONS,
                        OrderSpecialInstruction.FILL_OR_KILL);
            }
        }
    }

    /**
     * LIMIT orders get per-TTL exchange sets built up across several calls. Every combination
     * involving another order type gets BEST alone.
     */
    private static void initStockExchanges() {
        for (OrderSpecialInstruction instruction :
                EnumSet.of(OrderSpecialInstruction.NONE, OrderSpecialInstruction.ALL_OR_NONE, OrderSpecialInstruction.FILL_OR_KILL)) {
            CollectionUtils.addToSet(CollectionUtils.asTuple(OrderType.LIMIT, instruction, OrderTTL.DAY),
                    STOCK_ORDER_EXCHANGES,
                    Exchange.BEST);
        }

        // Together with the call for EXT below, LIMIT/NONE/EXT ends up with BEST, NASDAQ, ARCA,
        // IEX, BATS, EDGX and MEMX.
        for (OrderTTL orderTTL : EnumSet.of(OrderTTL.DAY, OrderTTL.EXT)) {
            CollectionUtils.addToSet(CollectionUtils.asTuple(OrderType.LIMIT, OrderSpecialInstruction.NONE, orderTTL),
                    STOCK_ORDER_EXCHANGES,
                    Exchange.IEX, Exchange.BATS, Exchange.EDGX, Exchange.MEMX);
        }

        CollectionUtils.addToSet(CollectionUtils.asTuple(OrderType.LIMIT, OrderSpecialInstruction.NONE, OrderTTL.DAY),
                STOCK_ORDER_EXCHANGES,
                Exchange.ARCA, Exchange.NASDAQ);

        for (OrderSpecialInstruction instruction : EnumSet.of(
                OrderSpecialInstruction.NONE,
                OrderSpecialInstruction.ALL_OR_NONE,
                OrderSpecialInstruction.DO_NOT_REDUCE,
                OrderSpecialInstruction.ALL_OR_NONE_DO_NOT_REDUCE)) {
            CollectionUtils.addToSet(CollectionUtils.asTuple(OrderType.LIMIT, instruction, OrderTTL.GTC),
                    STOCK_ORDER_EXCHANGES,
                    Exchange.BEST);
        }

        CollectionUtils.addToSet(CollectionUtils.asTuple(OrderType.LIMIT, OrderSpecialInstruction.NONE, OrderTTL.EXT),
                STOCK_ORDER_EXCHANGES,
                Exchange.BEST, Exchange.NASDAQ, Exchange.ARCA);

        for (OrderTTL orderTTL : EnumSet.of(OrderTTL.GTC_EXT, OrderTTL.AM, OrderTTL.PM)) {
            CollectionUtils.addToSet(CollectionUtils.asTuple(OrderType.LIMIT, OrderSpecialInstruction.NONE, orderTTL),
                    STOCK_ORDER_EXCHANGES,
                    Exchange.BEST);
        }

        // Covers every instruction and TTL for each order type other than LIMIT, so those stock
        // orders can use only BEST.
        for (OrderType orderType :
                CollectionUtils.complement(OrderType.VALUES, OrderType.LIMIT)) {
            for (OrderSpecialInstruction instruction : OrderSpecialInstruction.values()) {
                for (OrderTTL orderTTL : OrderTTL.values()) {
                    CollectionUtils.addToSet(CollectionUtils.asTuple(orderType, instruction, orderTTL),
                            STOCK_ORDER_EXCHANGES,
                            Exchange.BEST);
                }
            }
        }
    }

    /**
     * Forex categories share one fixed set of four types, futures options allow only LIMIT, and
     * the other categories take their sets from TdaOrderCategoryMapper.
     */
    private static void initOrderTypes() {
        ORDER_TYPES.put(TdaOrderCategory.STOCK, TdaOrderCategoryMapper.STOCK_TYPES);
        ORDER_TYPES.put(TdaOrderCategory.SINGLE, TdaOrderCategoryMapper.OPTION_TYPES);
        TdaOrderCategory.OPTION_SPREAD_VALUES.forEach(category -> ORDER_TYPES.put(category, TdaOrderCategoryMapper.SPREAD_TYPES));

        for (TdaOrderCategory category : TdaOrderCategory.FOREX_VALUES) {
            ORDER_TYPES.put(category, CollectionUtils.asConstSet(OrderType.MARKET, OrderType.LIMIT,
                    OrderType.STOP, OrderType.TRAILSTOP));

        }

        ORDER_TYPES.put(TdaOrderCategory.FUND, TdaOrderCategoryMapper.FUND_TYPES);

        ORDER_TYPES.put(TdaOrderCategory.FUTURES, TdaOrderCategoryMapper.FUTURES_TYPES);
        ORDER_TYPES.put(TdaOrderCategory.FUTURES_SPREAD, TdaOrderCategoryMapper.FUTURES_SPREAD_TYPES);
        ORDER_TYPES.put(TdaOrderCategory.FUTURES_OPTION, CollectionUtils.asConstSet(OrderType.LIMIT));
    }

    private static void initTtls() {
        // Each stock type gets six TTLs. LIMIT then also receives EXTO and GTC_EXTO, because
        // addToSet adds to the existing set.
        ORDER_TYPES.get(TdaOrderCategory.STOCK).forEach(
                orderType -> CollectionUtils.addToSet(
                        CollectionUtils.asTuple(TdaOrderCategory.STOCK, orderType),
                        ORDER_TTLS,
                        OrderTTL.DAY, OrderTTL.EXT, OrderTTL.GTC, OrderTTL.GTC_EXT, OrderTTL.AM, OrderTTL.PM));

        CollectionUtils.addToSet(CollectionUtils.asTuple(TdaOrderCategory.STOCK, OrderType.LIMIT),
                ORDER_TTLS, OrderTTL.EXTO, OrderTTL.GTC_EXTO);

        for (TdaOrderCategory category : TdaOrderCategory.ANY_OPTION) {
            for (OrderType orderType : CollectionUtils.asSet(
                    OrderType.LIMIT, OrderType.STOP,
                    OrderType.STOPLIMIT, OrderType.TRAILSTOP, OrderType.TRAILSTOPLIMIT, OrderType.MARKET)) {
                // put replaces any earlier entry instead of adding to it, so these option keys
                // hold exactly DAY and GTC.
                ORDER_TTLS.put(CollectionUtils.asTuple(category, orderType), CollectionUtils.asConstSet(OrderTTL.DAY, OrderTTL.GTC));
            }
        }

        for (TdaOrderCategory category : TdaOrderCategory.FOREX_VALUES) {
            // Forex types are given GTC as their only TTL.
            ORDER_TYPES.get(category).forEach(
                    orderType -> CollectionUtils.addToSet(
                            CollectionUtils.asTuple(category, orderType),
                            ORDER_TTLS,
                            OrderTTL.GTC));
        }

        for (TdaOrderCategory category : TdaOrderCategory.FUTURES_VALUES) {
            ORDER_TYPES.get(category).forEach(
                    orderType -> CollectionUtils.addToSet(CollectionUtils.asTuple(category, orderType),
                            ORDER_TTLS, OrderTTL.DAY, OrderTTL.GTC));

        }
    }

    private void correctOmsIfNecessary() {
        // Every order corrected by this model is marked as NG OMS.
        if (!getOrder().isNgOms()) {
            getOrder().setNgOms(true);
        }
    }

    private void correctTtlIfNecessary() {
        // A type with no registered TTLs, or a TTL outside its set, is reset to DAY through
        // setOrderTtl. That setter also re-corrects the instruction and exchange.
        Set<OrderTTL> allowed = getOrderTTLsForCategoryAndType(tdaOrderCategoryMapper.map(getOrder()), getOrder().getType());

        if (allowed == null || !allowed.contains(getOrder().getTTL())) {
            setOrderTtl(OrderTTL.DAY);
        }
    }

    private void correctSpecialInstructionIfNecessary() {
        Set<OrderSpecialInstruction> allowedInstructions = getAllowedSpecialInstructions();

        if (allowedInstructions.contains(getOrder().getSpecialInstruction())) {
            return;
        }

        // Falls back to NONE, which getAllowedSpecialInstructions returns for any unregistered
        // key.
        getOrder().setSpecialInstruction(OrderSpecialInstruction.NONE);
    }

    private void correctExchangeIfNecessary() {
        List<Exchange> allowed = getExchanges();

        if (allowed.contains(getOrder().getExchange())) {
            return;
        }

        // Falls back to BEST whenever the current exchange is not in the list from getExchanges.
        getOrder().setExchange(Exchange.BEST);
    }

    private Set<OrderType> getAvailableOrderTypesForReplace(OrderData oldOrder) {
        // An extended-hours TTL locks the type, so only the order's current type is offered.
        // Otherwise the category rules, or their fallback, apply.
        if (oldOrder.getTTL().isExtendedHours()) {
            return EnumSet.of(oldOrder.getType());
        }

        return getAvailableOrderTypesForReplace(oldOrder.getType(), tdaOrderCategoryMapper.map(oldOrder));
    }
}
