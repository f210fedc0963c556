/*
 * Turns platform order data into margin-service Order objects and sorts them into forex, futures
 * and securities lists, kept separately for open orders and transaction orders. mapOrders drives
 * the work in a fixed order. It clears the OCO group map, then builds both lists through
 * buildOrder and createOrder, then links each OCO group with a cancel relationship, then rebuilds
 * the index of securities orders by underlying. Each mapped order gets a session, type,
 * instruction, commission and, for multi-leg orders, credit/debit pricing, plus one part per leg
 * with a price, quantity and sub-account type. All results live in fields, so the getters reflect
 * the most recent mapOrders call.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.domain.Relationship;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.BillingPlanHelper;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongSet;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MLOrderMapper {
    private static final Logging log = Logging.getLogging(MLOrderMapper.class);

    static {
        log.configureDebugEnabled(false);
    }

    private final AccountSummary tosAccount;
    private final MLSecurityMapper securityMapper;

    /**
     * Holds OCO orders keyed by group id across both the open and transaction collections of one
     * mapOrders call. buildRelations reads it once both lists are built.
     */
    private final LongHashMap<List<Order>> ordersByGroupId = new LongHashMap<>();
    /**
     * Filled by buildOrdersMap with one list per MLTradingType, and every key is present after a
     * build.
     */
    private final Map<MLTradingType, List<Order>> tdaOpenOrders = new EnumMap<>(MLTradingType.class);
    private final Map<MLTradingType, List<Order>> tdaTransactionOrders = new EnumMap<>(MLTradingType.class);

    /**
     * Stays null until first built. getSecurityOrdersByUnderlying builds it on demand if mapOrders
     * has not run yet.
     */
    private Map<String, List<Order>> securityOrdersByUnderlying;

    public MLOrderMapper(AccountSummary tosAccount, MLSecurityMapper securityMapper) {
        this.tosAccount = tosAccount;
        this.securityMapper = securityMapper;
    }

    /**
     * Null order collections are treated as empty. The positions collection is not checked: it is
     * streamed for the commission of every mappable order, so it must be non-null whenever any
     * order can be mapped.
     */
    public void mapOrders(
        Collection<OrderData> openOrders,
        Collection<OrderData> transactionOrders,
        Collection<Position> positions
    ) {
        if (openOrders == null) {
            openOrders = Collections.emptyList();
        }

        if (transactionOrders == null) {
            transactionOrders = Collections.emptyList();
        }

        // Cleared only once, before both lists are built, so a single OCO group can gather orders
        // from the open and the transaction collections alike.
        ordersByGroupId.clear();

        buildOrdersMap(tdaOpenOrders, openOrders, positions);
        buildOrdersMap(tdaTransactionOrders, transactionOrders, positions);
        // Runs after both builds so that each group already holds all of its members.
        buildRelations();

        // Rebuilt here because it reads the securities lists that were just filled.
        buildSecurityOrdersByUnderlying();
    }

    private void buildOrdersMap(Map<MLTradingType, List<Order>> ordersMap,
        Collection<OrderData> orders, Collection<Position> positions
    ) {
        // Clearing and then seeding every trading type guarantees that ordersMap.get never returns
        // null below.
        ordersMap.clear();
        Arrays.stream(MLTradingType.values())
            .forEach(type -> ordersMap.computeIfAbsent(type, k -> new ArrayList<>()));

        // Holds the futures spread order ids seen in this build. Because add returns false for an
        // id already present, only the first order with a given id is kept.
        LongSet futuresSpreadIds = new LongHashSet();
        for (OrderData tosOrder : orders) {
            Order order = buildOrder(tosOrder, positions);
            // An order with any leg whose security cannot be created is left out of every list.
            if (order == null) {
                continue;
            }

            Instrument underlyingInstrument = tosOrder.getUnderlyingInstrument();
            if (underlyingInstrument.isForex()) {
                ordersMap.get(MLTradingType.FOREX).add(order);
            } else if (underlyingInstrument.isFuture()) {
                if (tosOrder.isFuturesSpreadOrder() && !futuresSpreadIds.add(tosOrder.getOrderId())) {
                    continue; // a futures spread order id is taken only once
                }
                ordersMap.get(MLTradingType.FUTURES).add(order);
            } else {
                ordersMap.get(MLTradingType.SECURITIES).add(order);
            }
        }
    }

    /**
     * Returns the mapper's own list, not a copy. Before the first mapOrders call the map is empty,
     * so an empty list comes back.
     */
    public List<Order> getOpenOrders(MLTradingType tradingType) {
        return tdaOpenOrders.getOrDefault(tradingType, Collections.emptyList());
    }

    public List<Order> getTransactionOrders(MLTradingType tradingType) {
        return tdaTransactionOrders.getOrDefault(tradingType, Collections.emptyList());
    }

    /**
     * The map view is unmodifiable, but the lists inside it are the mapper's own lists.
     */
    public Map<String, List<Order>> getSecurityOrdersByUnderlying() {
        if (securityOrdersByUnderlying == null) {
            buildSecurityOrdersByUnderlying();
        }

        return Collections.unmodifiableMap(securityOrdersByUnderlying);
    }

    /**
     * Groups securities orders by symbols of their main underlying securities.
     */
    private void buildSecurityOrdersByUnderlying() {
        // Starts from a new map, so orders from an earlier mapping do not carry over. Open orders
        // are added first, so within each key they come before transaction orders.
        securityOrdersByUnderlying = new HashMap<>();

        addOrdersByUnderlying(getOpenOrders(MLTradingType.SECURITIES), securityOrdersByUnderlying);
        addOrdersByUnderlying(getTransactionOrders(MLTradingType.SECURITIES), securityOrdersByUnderlying);
    }

    /**
     * Files each order under the main underlying symbol of its first part only, even when later
     * parts differ. Orders without parts are skipped.
     */
    private static void addOrdersByUnderlying(List<Order> orders, Map<String, List<Order>> result) {
        for (Order order : orders) {
            List<OrderPart> orderParts = order.getOrderParts();
            if (orderParts.isEmpty()) {
                continue;
            }

            String underlying = orderParts.get(0)
                .getSecurity()
                .getMainUnderlyingSecurity()
                .getSymbol();
            result.computeIfAbsent(underlying, key -> new ArrayList<>())
                    .add(order);
        }
    }

    /**
     * Stops at the first leg the security mapper cannot turn into a Security, so the whole order
     * is rejected rather than mapped with some legs missing.
     */
    private boolean haveNecessarySecurities(OrderData tosOrder) {
        for (OrderLeg leg : tosOrder.getLegs()) {
            Security security = securityMapper.createSecurity(leg.getInstrument());
            if (security == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when a leg lacks a security. OCO orders are also appended to their group in the
     * order they are processed, which makes the first one seen the main order in buildRelations.
     */
    private Order buildOrder(OrderData tosOrder, Collection<Position> positions) {
        if (!haveNecessarySecurities(tosOrder)) {
            return null;
        }

        Order order = createOrder(tosOrder, positions);

        if (tosOrder.isOCO()) {
            List<Order> orders = ordersByGroupId.get(tosOrder.getOrderGroupId());
            if (orders == null) {
                orders = new ArrayList<>();
                ordersByGroupId.put(tosOrder.getOrderGroupId(), orders);
            }

            orders.add(order);
        }

        return order;
    }

    private void buildRelations() {
        for (Map.Entry<Long, List<Order>> entry : ordersByGroupId.entrySet()) {
            List<Order> orders = entry.getValue();
            // A group with a single order gets no relationship.
            if (orders.size() < 2) {
                continue;
            }

            // Only the first order of a group has setRelationship called here. Its Cancel
            // relationship lists every other member as a related order.
            Order order = orders.get(0);

            Relationship relationship = new Relationship(Relationship.Type.Cancel, order);
            order.setRelationship(relationship);

            for (int i = 1; i < orders.size(); i++) {
                Order next = orders.get(i);
                relationship.addRelatedOrders(next);
            }
        }
    }

    /**
     * The type must be set before createOrderParts runs, because setOrderPartPricing switches on
     * the translated type read back from the order.
     */
    private Order createOrder(OrderData tosOrder, Collection<Position> positions) {
        Order order = new Order();

        order.setSession(translateMarketSession(tosOrder));
        order.setId(tosOrder.getOrderId());
        order.setType(translateOrderType(tosOrder));
        order.setInstruction(translateOrderInstruction(tosOrder));
        order.setDateTimeEnteredMillis(translateDateTimeEntered(tosOrder));
        order.setCommissionFeesAmount(getCommissionsFeesAmount(tosOrder, positions));

        setOrderPricing(order, tosOrder);

        createOrderParts(order, tosOrder, positions);

        return order;
    }

    /**
     * An order the margining context classes as a free ETF costs nothing. The position lookup may
     * yield null when no position has the order's underlying symbol.
     */
    private double getCommissionsFeesAmount(OrderData orderData, Collection<Position> positions) {
        if (securityMapper.marginingContext.isFreeEtf(tosAccount, orderData,
                getPositionForSymbol(positions, orderData.getUnderlyingSymbol()))) {
            return 0;
        }

        return calculateCommission(tosAccount, orderData);
    }

    /**
     * Returns the first position whose underlying symbol equals the given one, or null when none
     * does. Each position's symbol must be non-null, because equals is called on it.
     */
    private static Position getPositionForSymbol(Collection<Position> positions, String underlyingSymbol) {
        return positions.stream()
            .filter(position -> position.getUnderlyingSymbol().equals(underlyingSymbol))
            .findFirst()
            .orElse(null);
    }

    /**
     * NG OMS accounts use the order's projected commission. All other accounts get a rounded
     * commission from their billing data, based on the working quantity under the REGULAR plan.
     */
    public static double calculateCommission(AccountSummary tosAccount, OrderData tosOrder) {
        if (tosAccount.isNgOmsAccount()) {
            return tosOrder.getProjectedCommission();
        }

        return BillingPlanHelper.getRoundedCommissions(tosAccount.getBilling(), tosAccount.getIdentity(), tosOrder,
            tosOrder.getWorkingQuantity(), BillingPlan.REGULAR);
    }

    /**
     * A NaN price means the order carries no price, so the mark from the instrument pricing is
     * used in its place.
     */
    private double getOrderPrice(OrderData order) {
        double price = order.getPrice();
        return Double.isNaN(price)
            ? order.getMarkPrice(securityMapper.getInstrumentPricing())
            : price;
    }

    /**
     * Falls back to the mark price in the same way when the stop price is NaN.
     */
    private double getOrderStopPrice(OrderData order) {
        double price = order.getStopPrice();
        return Double.isNaN(price)
            ? order.getMarkPrice(securityMapper.getInstrumentPricing())
            : price;
    }

    /**
     * Only multi-leg orders get a credit/debit. A positive product of quantity and price gives
     * Debit, and zero or a negative product gives Credit. For example, quantity 2 at price -1.5
     * gives -3, so the order is a Credit with amount 1.5.
     */
    private void setOrderPricing(Order tdaOrder, OrderData tosOrder) {
        if (tosOrder.getLegsCount() > 1) {
            Order.CreditDebitType creditDebitType = tosOrder.getQuantity() * getOrderPrice(tosOrder) > 0 ? Order.CreditDebitType.Debit : Order.CreditDebitType.Credit;

            tdaOrder.setCreditDebitType(creditDebitType);
            tdaOrder.setCreditDebitAmount(Math.abs(getOrderPrice(tosOrder)));
        }
    }

    private static long translateDateTimeEntered(OrderData tosOrder) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tosOrder.getTime());
        return calendar.getTimeInMillis();
    }

    /**
     * Only exercise orders get an instruction; every other type leaves it null.
     */
    private static Order.OrderInstruction translateOrderInstruction(OrderData tosOrder) {
        if (tosOrder.getType() == OrderType.EXERCISE) {
            return Order.OrderInstruction.Exercise;
        }

        return null;
    }

    /**
     * Creates one part per leg whose security can be created and skips the rest. Each part is
     * attached to the order before its fields are filled.
     */
    private void createOrderParts(Order tdaOrder, OrderData tosOrder, Collection<Position> positions) {
        for (OrderLeg leg : tosOrder.getLegs()) {
            Security security = securityMapper.createSecurity(leg.getInstrument());
            if (security == null) {
                continue;
            }

            OrderPart part = new OrderPart();
            tdaOrder.addOrderPart(part);

            part.setSecurity(security);
            part.setOrder(tdaOrder);
            part.setInstruction(leg.getOrderSide() == OrderSide.BUY ? OrderPart.BuySellIndicator.Buy : OrderPart.BuySellIndicator.Sell);

            setOrderPartPricing(tdaOrder.getType(), part, leg, tosOrder);

            part.setSecurityQuantity(getQuantity(leg, tosOrder));
            part.setSubAccount(getSubaccount(part, leg, positions));
        }
    }

    /*
        Leg quantity scaled by the working fraction; for amount orders it is
        the order amount divided by the leg price (1.0 when the price is NaN).
     */
    private double getQuantity(OrderLeg leg, OrderData order) {
        boolean amountOrder = order.getType() == OrderType.AMOUNT;
        double quantity = leg.getQuantity();
        double fraction = order.getWorkingFraction();

        // For example, a leg quantity of -10 with working fraction 0.5 gives 5. The sign is
        // dropped because the buy or sell side is held in the part's instruction.
        return Math.abs(amountOrder
            ? calculateAmountOrderLegQuantity(leg, order)
            : quantity * fraction);
    }

    /**
     * For example, an amount of 1000 with a leg price of 25 gives 40. Without a quote the price is
     * 1.0, so the quantity equals the amount.
     */
    private double calculateAmountOrderLegQuantity(OrderLeg leg, OrderData order) {
        double legPrice = extractAmountOrderLegPrice(leg);
        return order.getPrice() / legPrice;
    }

    private double extractAmountOrderLegPrice(OrderLeg leg) {
        double legPrice = securityMapper.getInstrumentPricing().getPrice(leg.getInstrument());
        boolean quotesUnavailable = Double.isNaN(legPrice);

        return quotesUnavailable ? 1.0 : legPrice;
    }

    /**
     * The checks run in a fixed order and the first match wins. Futures and futures options are
     * Margin. A cash account, a money-market fund, or a fund leg with positive quantity is Cash. A
     * 30-day non-marginable ETF with positive quantity is also Cash. An equity leg with negative
     * quantity opening, or positive quantity closing, is Short. Fund legs and such ETFs with
     * negative quantity are decided from positions, and anything else is Margin.
     */
    private SubAccount.SubAccountType getSubaccount(OrderPart part, OrderLeg orderLeg, Collection<Position> positions) {
        if (orderLeg.getInstrument().isFutureOrFutureOption()) {
            return SubAccount.SubAccountType.Margin;
        }
        if (tosAccount.getKind().isCash() || part.getSecurity().isMoneyMarketFund()
            || (orderLeg.getInstrument().getType() == InstrumentType.FUND && orderLeg.getQuantity() > 0)) {
            return SubAccount.SubAccountType.Cash;
        }

        // Looked up once and reused for both the positive-quantity and negative-quantity checks
        // below.
        boolean symbolIs30DayNonMarginableETF = securityMapper.marginingContext.is30DayNonMarginableEtf(
            tosAccount.getClearingFirm(),
            part.getSecurity()
                .getSymbol());
        if (symbolIs30DayNonMarginableETF && orderLeg.getQuantity() > 0) {
            return SubAccount.SubAccountType.Cash;
        }

        if (orderLeg.getInstrument()
            .getType()
            .isEquity()) {
            if ((orderLeg.getQuantity() < 0 && orderLeg.getPositionEffect() == PositionEffect.OPENING) ||
                (orderLeg.getQuantity() > 0 && orderLeg.getPositionEffect() == PositionEffect.CLOSING)) {
                return SubAccount.SubAccountType.Short;
            }
        }

        if (orderLeg.getInstrument().getType() == InstrumentType.FUND && orderLeg.getQuantity() < 0) {
            return getSubAccountTypeFromPositions(orderLeg, positions);
        }

        if (symbolIs30DayNonMarginableETF && orderLeg.getQuantity() < 0) {
            return getSubAccountTypeFromPositions(orderLeg, positions);
        }

        return SubAccount.SubAccountType.Margin;
    }

    /**
     * The result starts as Cash only when positions exist. Each position whose underlying balance
     * symbol equals the leg symbol must have a non-zero non-marginable initial balance, and the
     * first one that does not ends the loop with Margin. Positions with other symbols do not
     * affect the result, so if none match the answer is Cash, and with no positions at all it is
     * Margin.
     */
    private static SubAccount.SubAccountType getSubAccountTypeFromPositions(OrderLeg leg, Collection<Position> positions) {
        Instrument instrument = leg.getInstrument();
        boolean allCash = !positions.isEmpty();
        for (Position position : positions) {
            Balance balance = position.getUnderlying();

            if (balance.getSymbol()
                .equals(instrument.getSymbol()))
            {
                allCash &= balance.getInitialValues()
                    .getNonMarginableBalance()
                    != 0;
            }

            if (!allCash)
            {
                break;
            }
        }
        return allCash
            ? SubAccount.SubAccountType.Cash
            : SubAccount.SubAccountType.Margin;
    }

    /**
     * Sets the part price from the translated type. CreditDebitLimit has no case here, so
     * multi-leg parts receive no price from this method.
     */
    private void setOrderPartPricing(final Order.OrderType orderType, OrderPart orderPart, OrderLeg leg, OrderData tosOrder) {
        switch (orderType) {
            case Stop:
                orderPart.setPrice(getOrderStopPrice(tosOrder));
                break;
            case TrailingStop:
                PriceLink priceLink = tosOrder.getStopPriceLink();
                PriceLink.OffsetMode offsetMode = priceLink.getOffsetMode();
                // When the offset mode is null, the part price is left unset.
                if (offsetMode != null) {
                    switch (offsetMode) {
                    case PERCENT:
                        orderPart.setPricePercentage(true);
                        orderPart.setPrice(tosOrder.getStopPriceOffset());
                        break;
                    case ABSOLUTE:
                        orderPart.setPrice(tosOrder.getStopPriceOffset());
                        orderPart.setPricePercentage(false);
                        break;
                    case TICK:
                        // Converts a tick offset into a price distance using the increment that
                        // applies at the order price. For example, 4 ticks with an increment of
                        // 0.01 gives 0.04.
                        PriceIncrements priceIncrements = tosOrder.getPriceIncrements();
                        orderPart.setPrice(tosOrder.getStopPriceOffset() *
                            priceIncrements.getPriceIncrement(getOrderPrice(tosOrder)));
                        orderPart.setPricePercentage(false);
                        break;
                    }
                }
                break;
            case StopLimit:
            case Limit:
                // For amount orders the order price holds the amount, so each part is priced at
                // its leg's quote instead, or 1.0 when no quote is available.
                if (tosOrder.getType() != OrderType.AMOUNT) {
                    orderPart.setPrice(getOrderPrice(tosOrder));
                } else {
                    orderPart.setPrice(extractAmountOrderLegPrice(leg));
                }
                break;
            case Market:
                orderPart.setPrice(tosOrder.getMarkPrice(securityMapper.getInstrumentPricing()));
                break;
        }
    }

    /**
     * Mutual funds and money-market funds trade in the Normal session; every other instrument is
     * mapped to Seamless.
     */
    private static Order.MarketSession translateMarketSession(OrderData tosOrder) {
        if (tosOrder.getInstrument()
            .getType()
            .isMutualFund() || tosOrder.getInstrument()
            .isMoneyMarketFund()) {
            return Order.MarketSession.Normal;
        }
        return Order.MarketSession.Seamless;
    }

    /**
     * Any order with more than one leg becomes CreditDebitLimit whatever its own type. LOC and
     * AMOUNT map to Limit, MOC maps to Market, and any type not listed also falls back to Market.
     */
    private static Order.OrderType translateOrderType(OrderData tosOrder) {
        if (tosOrder.getLegsCount() > 1) {
            return Order.OrderType.CreditDebitLimit;
        }

        if (tosOrder.getType() == OrderType.STOPLIMIT) {
            return Order.OrderType.StopLimit;
        } else if (tosOrder.getType() == com.fenvetro.tos.enums.OrderType.TRAILSTOP
                || tosOrder.getType() == com.fenvetro.tos.enums.OrderType.TRAILSTOPLIMIT) {
            return Order.OrderType.TrailingStop;
        } else if (tosOrder.getType() == com.fenvetro.tos.enums.OrderType.LIMIT
                || tosOrder.getType() == com.fenvetro.tos.enums.OrderType.LOC
                || tosOrder.getType() == com.fenvetro.tos.enums.OrderType.AMOUNT) {
            return Order.OrderType.Limit;
        } else if (tosOrder.getType() == com.fenvetro.tos.enums.OrderType.MARKET
                || tosOrder.getType() == com.fenvetro.tos.enums.OrderType.MOC) {
            return Order.OrderType.Market;
        } else if (tosOrder.getType() == com.fenvetro.tos.enums.OrderType.STOP) {
            return Order.OrderType.Stop;
        } else {
            return Order.OrderType.Market;
        }
    }

    /**
     * Translate MLOrder to TOS OrderType.
     * @param mlOrder MLOrder
     * @return TOS OrderType
     */
    public static com.fenvetro.tos.enums.OrderType translateOrderType(Order mlOrder) {
        // The mapping back is lossy. StopLimit, TrailingStop, Limit, Market and Stop each map to
        // one platform type, and CreditDebitLimit or any other type comes back as MARKET.
        if (mlOrder.getType() == Order.OrderType.StopLimit) {
            return com.fenvetro.tos.enums.OrderType.STOPLIMIT;
        }

        if (mlOrder.getType() == Order.OrderType.TrailingStop) {
            return com.fenvetro.tos.enums.OrderType.TRAILSTOP;
        }

        if (mlOrder.getType() == Order.OrderType.Limit) {
            return com.fenvetro.tos.enums.OrderType.LIMIT;
        }

        if (mlOrder.getType() == Order.OrderType.Market) {
            return com.fenvetro.tos.enums.OrderType.MARKET;
        }

        if (mlOrder.getType() == Order.OrderType.Stop) {
            return com.fenvetro.tos.enums.OrderType.STOP;
        }

        return com.fenvetro.tos.enums.OrderType.MARKET;
    }
}
