/*
 * Answers an order-entry editor's questions about one OrderData at a time: which order types,
 * quantities, time-in-force values, exchanges, alert fields and price links are offered, and
 * whether a given leg's field may be edited. It also applies edits to the order so that the legs
 * of a multi-leg spread stay consistent. getInstance binds a per-thread instance, chosen by
 * order.isNgOms(), to the order through init, which marks the cached price rows stale. The rows
 * sit in up to five reused LinkPriceRulesRow slots. They are built lazily on the first indexed
 * price query and rebuilt by setPriceLink. Setters change the order in place, then call
 * fillQuantity and the stop and trailing-stop corrections so that sign-dependent values follow the
 * new direction.
 */
package com.fenvetro.tos.util;

import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionInstrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderKind;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.tda.NgOmsOrderEditingModel;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;
import com.fenvetro.util.Pair;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are reused per thread: a later getInstance on the same thread rebinds this same object
 * to a new order, so a reference kept from an earlier call then reads and edits the new order.
 */
public class OrderEditingModel implements OrderEditingHelper {
    /**
     * Factor setPriceLink uses to convert a value between percent and non-percent links; moving
     * from a non-percent link to a percent one turns a current price of 2.5 into 0.025.
     */
    public static final double PERCENT_OFFSET_MULTIPLIER = 100.;
    /**
     * Also the first entry of the AMOUNT preset list built in the static block below.
     */
    public static final double AMOUNT_QUANTITY_DEFAULT_VALUE = 500.;
    /**
     * Also the last entry of the POSITION_PERCENT preset list built in the static block below.
     */
    public static final double POS_PERCENT_QUANTITY_DEFAULT_VALUE = 1.;

    /**
     * Order types offered per rules set. A rules set with no entry here, such as UNDEFINED or
     * PRODUCT, makes getOrderTypes return an empty list.
     */
    private static final Map<OrderRulesSet, List<OrderType>> ORDER_TYPES_BY_ORDER_RULES_SET = CollectionUtils.asMap(
        new Pair<>(OrderRulesSet.FOREX, Arrays.asList(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP, OrderType.TRAILSTOP)),
        new Pair<>(OrderRulesSet.FOREX_NBBO, Arrays.asList(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP, OrderType.TRAILSTOP)),
        new Pair<>(OrderRulesSet.FUTURE, Arrays.asList(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT,
            OrderType.TRAILSTOP, OrderType.TRAILSTOPLIMIT)),
        new Pair<>(OrderRulesSet.STOCK, Arrays.asList(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT,
            OrderType.TRAILSTOP, OrderType.TRAILSTOPLIMIT, OrderType.MOC, OrderType.LOC)),
        new Pair<>(OrderRulesSet.OPTION, Arrays.asList(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT,
            OrderType.TRAILSTOP, OrderType.TRAILSTOPLIMIT, OrderType.MOC, OrderType.LOC)),
        new Pair<>(OrderRulesSet.SPREAD, Arrays.asList(OrderType.MARKET, OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT,
            OrderType.TRAILSTOP, OrderType.TRAILSTOPLIMIT)),
        new Pair<>(OrderRulesSet.BOND, Arrays.asList(OrderType.MARKET, OrderType.LIMIT)),
        new Pair<>(OrderRulesSet.FUND, Arrays.asList(OrderType.MARKET, OrderType.AMOUNT)),
        new Pair<>(OrderRulesSet.FUTURE_OPTION, Collections.singletonList(OrderType.LIMIT)),
        new Pair<>(OrderRulesSet.FUTURE_SPREAD, Arrays.asList(OrderType.LIMIT, OrderType.MARKET, OrderType.STOP)),
        new Pair<>(OrderRulesSet.CRYPTO, Arrays.asList(OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT)),
        new Pair<>(OrderRulesSet.CRYPTO_BIG, Arrays.asList(OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT))
    );

    /**
     * Fixed list handed out unchanged by getOptionTypes.
     */
    private static final List<OptionType> OPTION_TYPES = CollectionUtils.asConstList(OptionType.CALL, OptionType.PUT);

    /**
     * Alert field lists; getAlertTypes picks one from the kinds of instruments found in the
     * order's legs.
     */
    private static final List<AlertField> OPTION_ALERT_TYPES = CollectionUtils.asConstList(AlertField.LAST,
        AlertField.BID, AlertField.ASK, AlertField.MARK, AlertField.IMPL_VOL, AlertField.DELTA,
        AlertField.THINKSCRIPT, AlertField.CLOSE);
    private static final List<AlertField> STOCK_ALERT_TYPES = CollectionUtils.asConstList(AlertField.LAST, AlertField.BID, AlertField.ASK,
        AlertField.MARK, AlertField.VOL_INDEX, AlertField.FRONT_VOL, AlertField.BACK_VOL, AlertField.VOL_DIFF, AlertField.THINKSCRIPT,
        AlertField.SIZZLE_IDX, AlertField.CLOSE);
    private static final List<AlertField> FOREX_ALERT_TYPES = CollectionUtils.asConstList(AlertField.LAST, AlertField.BID,
        AlertField.ASK, AlertField.MARK, AlertField.THINKSCRIPT, AlertField.CLOSE);
    private static final List<AlertField> FUTURE_ALERT_TYPES = CollectionUtils.asConstList(AlertField.LAST, AlertField.BID,
        AlertField.ASK, AlertField.MARK, AlertField.THINKSCRIPT, AlertField.CLOSE);

    /**
     * Every list holds BEST plus the given exchanges. Because they are built through an EnumSet,
     * duplicates collapse and entries follow Exchange's declaration order. BEST_EXCHANGE_LIST and
     * STOCK_EXCHANGE_LIST both hold BEST alone.
     */
    protected static final List<Exchange> BEST_EXCHANGE_LIST = makeExchangeListWithBest(Collections.emptyList());
    protected static final List<Exchange> OPTION_EXCHANGE_LIST = makeExchangeListWithBest(Exchange.OPTION_VALUES);
    protected static final List<Exchange> STOCK_EXCHANGE_LIST = makeExchangeListWithBest(Collections.emptyList());
    protected static final List<Exchange> MULTILEG_EXCHANGE_LIST = makeExchangeListWithBest(Arrays.asList(Exchange.CBOE, Exchange.ISE, Exchange.PHLX));

    /**
     * Preset quantities per rules set, filled once in the static block below; each list is
     * unmodifiable but the map is not. Option-like rules sets are all served from the OPTION entry
     * by getPredefinedQuantities.
     */
    protected static final Map<OrderRulesSet, List<Double>> QUANTITIES_BY_INSTRUMENT_TYPE = new EnumMap<>(OrderRulesSet.class);
    /**
     * Only POSITION_PERCENT and AMOUNT get entries; MAN is routed to the per-rules-set table
     * instead.
     */
    protected static final Map<QuantityLink, List<Double>> QUANTITIES_BY_QUANTITY_LINK = new EnumMap<>(QuantityLink.class);
    static {
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.STOCK,
            Collections.unmodifiableList(Arrays.asList(200.0, 500.0, 1000.0, 2000.0, 5000.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.OPTION,
            Collections.unmodifiableList(Arrays.asList(10.0, 20.0, 50.0, 100.0, 200.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.FUTURE,
            Collections.unmodifiableList(Arrays.asList(2.0, 3.0, 4.0, 5.0, 10.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.FUTURE_SPREAD,
            Collections.unmodifiableList(Arrays.asList(2.0, 3.0, 4.0, 5.0, 10.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.FOREX,
            Collections.unmodifiableList(Arrays.asList(10000.0, 20000.0, 50000.0, 100000.0, 200000.0, 500000.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.FOREX_NBBO,
            Collections.unmodifiableList(Arrays.asList(1000.0, 5000.0, 10000.0, 50000.0, 100000.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.CRYPTO,
            Collections.unmodifiableList(Arrays.asList(1.0, 2.0, 5.0, 10.0, 20.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.CRYPTO_BIG,
            Collections.unmodifiableList(Arrays.asList(1.0, 2.0, 5.0, 10.0, 20.0)));
        QUANTITIES_BY_INSTRUMENT_TYPE.put(OrderRulesSet.SPREAD,
            Collections.unmodifiableList(Arrays.asList(10.0, 20.0, 50.0, 100.0, 200.0)));

        QUANTITIES_BY_QUANTITY_LINK.put(QuantityLink.POSITION_PERCENT,
            Collections.unmodifiableList(Arrays.asList(0.25, 0.5, 0.75, POS_PERCENT_QUANTITY_DEFAULT_VALUE)));
        QUANTITIES_BY_QUANTITY_LINK.put(QuantityLink.AMOUNT, Collections.unmodifiableList(
            Arrays.asList(AMOUNT_QUANTITY_DEFAULT_VALUE, 1000., 2500., 5000., 10000.)));
    }

    /**
     * Resolved once at class initialization and kept for the life of the class.
     */
    private static final String N_A = LocalizerHook.getString_u("commonorder.util.OrderEditingModel.Na", "N/A");
    private static final String DEBIT = LocalizerHook.getString_u("commonorder.util.OrderEditingModel.DebitPrice", "DEBIT");
    private static final String CREDIT = LocalizerHook.getString_u("commonorder.util.OrderEditingModel.CreditPrice", "CREDIT");

    /**
     * Time-in-force choices; getOrderTTLs starts from SPREAD_TTL and may replace it with one of
     * the others.
     */
    private static final List<OrderTTL> STOCK_TTL = CollectionUtils.asConstList(OrderTTL.DAY, OrderTTL.GTC,
        OrderTTL.EXT, OrderTTL.GTC_EXT, OrderTTL.EXTO, OrderTTL.GTC_EXTO);
    private static final List<OrderTTL> BOND_FUND_TTL = CollectionUtils.asConstList(OrderTTL.DAY);
    private static final List<OrderTTL> FOREX_TTL = CollectionUtils.asConstList(OrderTTL.GTC);
    private static final List<OrderTTL> SPREAD_TTL = CollectionUtils.asConstList(OrderTTL.DAY, OrderTTL.GTC, OrderTTL.ETH);
    private static final List<OrderTTL> SPREAD_NO_ETH_TTL = CollectionUtils.asConstList(OrderTTL.DAY, OrderTTL.GTC);

    /**
     * Returned through a read-only wrapper by getAllowedOrderRulesSet.
     */
    private static final Set<OrderRulesSet> ALLOWED_ORDER_RULES_SET = CollectionUtils.asSet(
        OrderRulesSet.OPTION, OrderRulesSet.STOCK, OrderRulesSet.FOREX,
        OrderRulesSet.FOREX_NBBO, OrderRulesSet.FUTURE, OrderRulesSet.FUTURE_OPTION);

    /**
     * Each thread lazily gets its own instance of each kind through the no-argument constructor;
     * GREEN_MODEL holds the NgOmsOrderEditingModel variant used when the order reports isNgOms().
     */
    private static final ThreadLocal<OrderEditingModel> ORANGE_MODEL = ThreadLocal.withInitial(OrderEditingModel::new);
    private static final ThreadLocal<NgOmsOrderEditingModel> GREEN_MODEL = ThreadLocal.withInitial(NgOmsOrderEditingModel::new);

    /**
     * Starts from BEST and adds src, so the result always contains BEST even when src is empty.
     */
    private static List<Exchange> makeExchangeListWithBest(Collection<Exchange> src) {
        Set<Exchange> exchanges = EnumSet.of(Exchange.BEST);
        exchanges.addAll(src);
        return Collections.unmodifiableList(new ArrayList<>(exchanges));
    }

    /**
     * The order currently bound by init; every query reads it and every setter mutates it
     * directly.
     */
    private OrderData order;

    /**
     * Tells whether lprRows reflect the bound order; only init clears it and only
     * reinitLinkPriceRulesRows sets it.
     */
    private boolean lprRowsFilled;
    /**
     * Write cursor into lprRows while rows are being built; it ends equal to the array length once
     * padding is done.
     */
    private int lprRowsIndex;
    /**
     * Number of rows actually built, from 0 to 5. Every index getter treats an index at or beyond
     * this count as having no row.
     */
    private int lprRowsCount;
    /**
     * Five slots, allocated once and reused. Each of the five add methods adds at most one row, so
     * a rebuild never needs more.
     */
    private final LinkPriceRulesRow[] lprRows = new LinkPriceRulesRow[5];

    /**
     * Returns the shared thread-local instance rather than a new object, after pointing it at the
     * given order.
     */
    public static OrderEditingModel getInstance(OrderData order) {
        OrderEditingModel instance = order.isNgOms() ? GREEN_MODEL.get() : ORANGE_MODEL.get();
        instance.init(order);
        return instance;
    }

    /**
     * The no-argument constructor must run first so the row slots exist before init is called.
     */
    protected OrderEditingModel(OrderData order) {
        this();
        init(order);
    }

    /**
     * Fills every slot up front so addEmptyRow never meets a null slot.
     */
    protected OrderEditingModel() {
        for (int i = 0; i < lprRows.length; i++)
            lprRows[i] = new LinkPriceRulesRow();
    }

    /**
     * Does not touch the rows themselves; the next indexed query sees the flag is false and
     * rebuilds them for the new order.
     */
    private void init(OrderData order) {
        this.order = order;
        lprRowsFilled = false;
    }

    private void ensureLinkPriceRulesRows() {
        if (lprRowsFilled)
            return;
        // Builds the rows only once per binding; later queries reuse them until init or
        // setPriceLink runs.
        reinitLinkPriceRulesRows();
    }

    /**
     * Row order is fixed: price, extra price, debit/credit, stop price, extra stop price. A cancel
     * order gets no rows at all, so every index query then returns null or false.
     */
    private void reinitLinkPriceRulesRows() {
        lprRowsFilled = true;
        lprRowsIndex = 0;
        if (!order.isCancel()) {
            addPriceRow();
            addExtraPriceRow();
            addDebitCreditRow();
            addStopPriceRow();
            addExtraStopPriceRow();
        }
        // The count is taken before padding, so the cleared padding slots are never reported as
        // rows.
        lprRowsCount = lprRowsIndex;
        // make sure all rows are clean
        while (lprRowsIndex < lprRows.length)
            addEmptyRow();
    }

    /**
     * Hands out the next slot already cleared and advances the cursor. A sixth call in one rebuild
     * would throw ArrayIndexOutOfBoundsException.
     */
    private LinkPriceRulesRow addEmptyRow() {
        LinkPriceRulesRow row = lprRows[lprRowsIndex++];
        row.clear();
        return row;
    }

    /**
     * True only for an unbalanced spread in which some leg has zero quantity; an order with no
     * legs gives false. Price and stop rows then show N/A and the debit/credit row is left out.
     */
    private boolean specCase() {
        if (order.getSpread().isUnbalanced())
            for (OrderLeg orderLeg : order.getLegs())
                if (orderLeg.getQuantity() == 0)
                    return true;
        return false;
    }

    /**
     * This row is always added, even for types without a price. Only this row carries rulesText,
     * the time-in-force label.
     */
    private void addPriceRow() {
        OrderType type = order.getType();
        LinkPriceRulesRow row = addEmptyRow();
        row.priceLabelText = type.getLocalizedPriceLabel();
        row.rulesText = order.getTTL().getGuiLabel();

        // A placeholder row with no priceField, so isPriceEditable and getPrice report it as
        // having no editable price.
        if (!type.hasPrice()) {
            row.priceText = "~";
            return;
        }
        if (specCase()) {
            row.priceText = N_A;
            return;
        }
        // The default is the absolute price. If the order can be price-linked and the link is
        // anything but MAN, the row edits the offset instead, formatted with the link's own format
        // group.
        row.priceField = OrderPriceField.PRICE;
        row.priceFormat = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order);
        if (order.canPriceLink()) {
            row.priceLinkField = OrderPriceLinkField.PRICE_LINK;
            if (order.getPriceLink() != PriceLink.MAN) {
                row.priceField = OrderPriceField.PRICE_OFFSET;
                row.priceFormat = SpreadUtil.getFormat(order.getPriceLink().getFormatGroup(), order);
            }
        }
    }

    /**
     * Shows the absolute price under a linked offset row so that both values are visible. It only
     * appears once a price exists, and never while the order is submitting or waiting on a
     * trigger, condition or stop.
     */
    private void addExtraPriceRow() {
        OrderType type = order.getType();
        OrderStatus status = order.getStatus();
        if (!type.hasPrice() || !order.canPriceLink() || Double.isNaN(order.getPrice()) ||
            order.getPriceLink() == PriceLink.MAN ||
            status == OrderStatus.SUBMITTING || status == OrderStatus.WAIT_TRG ||
            status == OrderStatus.WAIT_COND || status == OrderStatus.WAIT_STOP)
            return;

        // Unlike addPriceRow, this row has no link field, so getPriceLink returns null for it.
        LinkPriceRulesRow row = addEmptyRow();
        row.priceLabelText = type.getLocalizedPriceLabel();
        row.priceField = OrderPriceField.PRICE;
        row.priceFormat = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order);
    }

    /**
     * Only for multi-leg orders with a usable, non-zero price and quantity. The sign of quantity
     * times price picks the label: quantity 2 at price 1.5 gives 3, which is DEBIT; quantity -2 at
     * 1.5, or 2 at -1.5, gives CREDIT.
     */
    private void addDebitCreditRow() {
        boolean debit_credit = order.getLegsCount() > 1 && order.getType().hasPrice() &&
            !Double.isNaN(order.getPrice()) && !(order.getQuantity() == 0) && !(order.getPrice() == 0) && !specCase();

        if (!debit_credit)
            return;

        // A text-only row: it has no price field, so it cannot be edited.
        LinkPriceRulesRow row = addEmptyRow();
        row.priceText = order.getQuantity() * order.getPrice() > 0 ? DEBIT : CREDIT;
    }

    /**
     * The only row that sets rulesStopType, which ties the stop-type selector to it. Like
     * addPriceRow, it switches to the offset field when the stop price is linked to anything but
     * MAN.
     */
    private void addStopPriceRow() {
        OrderType type = order.getType();
        if (!type.hasStopPrice())
            return;
        LinkPriceRulesRow row = addEmptyRow();
        row.priceLabelText = type.getLocalizedStopPriceLabel();
        // When specCase holds, the row keeps its label but has no field, so the stop price is
        // shown as N/A and cannot be edited.
        if (specCase()) {
            row.priceText = N_A;
            return;
        }
        row.priceField = OrderPriceField.STOP_PRICE;
        row.priceFormat = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order);
        row.rulesStopType = true;
        if (order.canStopPriceLink()) {
            row.priceLinkField = OrderPriceLinkField.STOP_PRICE_LINK;
            if (order.getStopPriceLink() != PriceLink.MAN) {
                row.priceField = OrderPriceField.STOP_PRICE_OFFSET;
                row.priceFormat = SpreadUtil.getFormat(order.getStopPriceLink().getFormatGroup(), order);
            }
        }
    }

    /**
     * Mirrors addExtraPriceRow for the stop price, showing the absolute stop price under a linked
     * stop offset. WAIT_STOP is not among the skipped statuses here. The label always comes from
     * OrderType.STOP, whatever the order's type.
     */
    private void addExtraStopPriceRow() {
        OrderType type = order.getType();
        OrderStatus status = order.getStatus();

        if (!type.hasStopPrice() || !order.canStopPriceLink() || Double.isNaN(order.getStopPrice()) ||
            order.getStopPriceLink() == PriceLink.MAN ||
            status == OrderStatus.SUBMITTING || status == OrderStatus.WAIT_TRG || status == OrderStatus.WAIT_COND)
            return;

        LinkPriceRulesRow row = addEmptyRow();
        row.priceLabelText = OrderType.STOP.getLocalizedStopPriceLabel();
        row.priceField = OrderPriceField.STOP_PRICE;
        row.priceFormat = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, order);
    }

    /**
     * Every instrument type is allowed as an underlying; the set is wrapped read-only.
     */
    @Override
    public Set<InstrumentType> getAllowedUnderlyingInstrumentTypes() {
        return Collections.unmodifiableSet(InstrumentType.VALUES);
    }

    @Override
    public double getMinOrderQuantity() {
        // Bounds are Long.MAX_VALUE converted to double, negated here for the minimum because
        // quantities are signed. setQuantity and setLinkedQuantity check against the same upper
        // limit.
        return -Long.MAX_VALUE;
    }

    @Override
    public double getMaxOrderQuantity() {
        return Long.MAX_VALUE;
    }

    @Override
    public List<Double> getPredefinedQuantities(OrderRulesSet orderRulesSet) {
        // Any rules set whose isOption() is true shares the OPTION presets. A set with no entry
        // gets an empty list rather than null.
        List<Double> result = orderRulesSet.isOption() ? QUANTITIES_BY_INSTRUMENT_TYPE.get(OrderRulesSet.OPTION) :
            QUANTITIES_BY_INSTRUMENT_TYPE.get(orderRulesSet);
        return result == null ? Collections.emptyList() : result;
    }

    @Override
    public List<Double> getPredefinedQuantities(QuantityLink quantityLink) {
        // With no legs there is no rules set to look up, so no presets are offered.
        if (order.getLegsCount() <= 0)
            return Collections.emptyList();

        // MAN uses presets for the first leg's rules set; other links use their own table. A link
        // with no entry gets an empty list.
        List<Double> result = quantityLink == QuantityLink.MAN ? getPredefinedQuantities(getOrderRulesSet()) :
            QUANTITIES_BY_QUANTITY_LINK.get(quantityLink);
        return result == null ? Collections.emptyList() : result;
    }

    @Override
    public List<QuantityLink> getQuantityLinks() {
        // Amount orders, custom spreads, multi-leg orders and orders with a reference order id
        // (non-zero) allow only manual quantity.
        if (order.getType() == OrderType.AMOUNT || order.getSpread() == Spread.CUSTOM || order.getLegsCount() > 1 || order.getRefOrderId() != 0)
            return Collections.singletonList(QuantityLink.MAN);
        // Funds also offer only MAN; this differs from the case above only in the kind of list
        // returned.
        if (order.getSpread() == Spread.FUND)
            return CollectionUtils.asConstList(QuantityLink.MAN);

        return CollectionUtils.asConstList(QuantityLink.MAN, QuantityLink.POSITION_PERCENT, QuantityLink.AMOUNT);
    }

    @Override
    public List<Spread> getSpreads() {
        // Sorts a copy, so the order's own leg order is left untouched. The remove below needs
        // getSuitableVisibleSpreads to return a modifiable list.
        List<OrderLeg> legs = new ArrayList<>(order.getLegs());
        Collections.sort(legs);
        List<Spread> suitableSpreads = SpreadUtil.getSuitableVisibleSpreads(legs);
        suitableSpreads.remove(Spread.MIXED);
        return suitableSpreads;
    }

    @Override
    public OrderSide getDirection() {
        return order.getOrderSide();
    }

    @Override
    public List<ExpirationDate> getExpirationDates(InstrumentClass ic) {
        // A null class gives an empty list; otherwise the order needs at least one leg, since the
        // first leg's instrument is passed along.
        return ic == null ? Collections.emptyList() : ic.getExpirationDates(order.getLeg(0).getInstrument());
    }

    @Override
    public List<Strike> getStrikes(InstrumentClass ic) {
        // Same rule as getExpirationDates: an empty list for null, otherwise the first leg must
        // exist.
        return ic == null ? Collections.emptyList() : ic.getStrikes(order.getLeg(0).getInstrument());
    }

    @Override
    public List<OptionType> getOptionTypes() {
        return OPTION_TYPES;
    }

    @Override
    public int getLinkPriceRulesRowsCount() {
        // Triggers the lazy row build, so the count always matches the bound order's rows.
        ensureLinkPriceRulesRows();
        return lprRowsCount;
    }

    @Override
    public OrderPriceLinkField getPriceLinkField(int index) {
        ensureLinkPriceRulesRows();
        // An index outside the built rows gives null, which isPriceLinkEditable reads as not
        // editable.
        return (index >= 0 && index < lprRowsCount) ? lprRows[index].priceLinkField : null;
    }

    @Override
    public PriceLink getPriceLink(int index) {
        OrderPriceLinkField field = getPriceLinkField(index);
        // Null when the row has no link field; otherwise the link is read from the order through
        // that field.
        return field == null ? null : field.getValue(order);
    }

    /**
     * Returns a fresh list, empty when the row has no link field. A link is kept only if all of
     * these hold. Links triggered by another order need a non-zero trigger order id and must not
     * be for a trailing stop's stop price. A trailing stop's stop price cannot use MAN. Forex
     * orders exclude LAST-based links. AVG_PRC-based links need at most one leg.
     */
    @Override
    public List<PriceLink> getPriceLinks(int index) {
        OrderPriceLinkField field = getPriceLinkField(index);
        List<PriceLink> links = new ArrayList<>();
        if (field == null)
            return links;
        for (PriceLink link : PriceLink.values()) {
            if ((!link.isTriggeredByOrder() || (order.getTriggerOrderId() != 0 &&
                (field != OrderPriceLinkField.STOP_PRICE_LINK || !order.getType().isTrailStop()))) &&
                (field != OrderPriceLinkField.STOP_PRICE_LINK || !order.getType().isTrailStop() ||
                    link != PriceLink.MAN) &&
                (!order.getSpread().isForex() || link.getPriceLinkBase() != PriceLinkBase.LAST) &&
                (link.getPriceLinkBase() != PriceLinkBase.AVG_PRC || order.getLegsCount() <= 1)) {
                    links.add(link);
                }
        }
        return links;
    }

    @Override
    public OrderPriceField getPriceField(int index) {
        ensureLinkPriceRulesRows();
        return (index >= 0 && index < lprRowsCount) ? lprRows[index].priceField : null;
    }

    @Override
    public double getPrice(int index) {
        OrderPriceField field = getPriceField(index);
        // NaN rather than an exception when the row has no editable price.
        return field == null ? Double.NaN : field.getValue(order);
    }

    @Override
    public DoubleFormat getPriceFormat(int index) {
        ensureLinkPriceRulesRows();
        return (index >= 0 && index < lprRowsCount) ? lprRows[index].priceFormat : null;
    }

    @Override
    public String getPriceText(int index) {
        ensureLinkPriceRulesRows();
        // Set only on placeholder rows ("~", N/A, DEBIT or CREDIT); rows with an editable price
        // return null.
        return (index >= 0 && index < lprRowsCount) ? lprRows[index].priceText : null;
    }

    @Override
    public String getPriceLabel(int index) {
        ensureLinkPriceRulesRows();
        return (index >= 0 && index < lprRowsCount) ? lprRows[index].priceLabelText : null;
    }

    @Override
    public String getRulesText(int index) {
        ensureLinkPriceRulesRows();
        // Only the first (price) row carries rules text, the order's time-in-force label; the
        // other rows return null.
        return (index >= 0 && index < lprRowsCount) ? lprRows[index].rulesText : null;
    }

    @Override
    public boolean isRulesStopType(int index) {
        ensureLinkPriceRulesRows();
        // False outside the built rows, the same as for rows without a stop type.
        return (index >= 0 && index < lprRowsCount) ? lprRows[index].rulesStopType : false;
    }

    @Override
    public List<StopType> getStopTypes(int index) {
        // Returns null, not an empty list, for rows without a stop type.
        if (!isRulesStopType(index))
            return null;
        return getStopTypes(order);
    }

    /**
     * Uses the order passed in, not the bound one. STD needs canUseStandardStopType. LAST is never
     * offered. Outside forex, a buy drops ASK and a sell drops BID, matching what correctStopType
     * enforces; forex keeps both.
     */
    @Override
    public List<StopType> getStopTypes(OrderData order) {
        List<StopType> stop_types = new ArrayList<StopType>();
        for (StopType stop_type : StopType.VALUES)
            if ((stop_type != StopType.STD || order.canUseStandardStopType()) &&
                stop_type != StopType.LAST &&
                (order.getSpread().isForex() ||
                    order.getOrderSide() != OrderSide.BUY || stop_type != StopType.ASK) &&
                (order.getSpread().isForex() ||
                    order.getOrderSide() != OrderSide.SELL || stop_type != StopType.BID)) {
                stop_types.add(stop_type);
            }
        return stop_types;
    }

    @Override
    public List<OrderType> getOrderTypes() {
        return getOrderTypes(getOrderRulesSet());
    }

    @Override
    public List<OrderType> getOrderTypes(OrderRulesSet type) {
        // A rules set with no entry in the table gives an empty list, never null.
        List<OrderType> result = ORDER_TYPES_BY_ORDER_RULES_SET.get(type);
        return result == null ? Collections.emptyList() : result;
    }

    @Override
    public OrderRulesSet getOrderRulesSet() {
        // Taken from the first leg's instrument, or UNDEFINED with no legs. A multi-leg order
        // upgrades the kind: two future legs give FUTURE_SPREAD and two option legs give SPREAD,
        // while a single option leg stays OPTION.
        OrderRulesSet orderRulesSet = order.getLegsCount() > 0 ? OrderRulesSet.valueOf(order.getLeg(0).getInstrument()) :
            OrderRulesSet.UNDEFINED;
        if (orderRulesSet == OrderRulesSet.FUTURE && order.getLegsCount() > 1)
            orderRulesSet = OrderRulesSet.FUTURE_SPREAD;
        if (orderRulesSet == OrderRulesSet.OPTION && order.getLegsCount() > 1)
            orderRulesSet = OrderRulesSet.SPREAD;
        return orderRulesSet;
    }

    @Override
    public Set<OrderRulesSet> getAllowedOrderRulesSet() {
        return Collections.unmodifiableSet(ALLOWED_ORDER_RULES_SET);
    }

    /**
     * Scans every leg. Precedence is forex, then future, then option, with stocks as the fallback.
     * An order with no legs gets STOCK_ALERT_TYPES.
     */
    @Override
    public List<AlertField> getAlertTypes() {
        boolean hasForex = false;
        boolean hasOption = false;
        boolean hasFuture = false;
        for (OrderLeg orderLeg : order.getLegs()) {
            hasForex |= orderLeg.getInstrument().isForex();
            hasOption |= orderLeg.getInstrument().isOption();
            hasFuture |= orderLeg.getInstrument().isFuture();
        }
        if (hasForex) {
            return FOREX_ALERT_TYPES;
        }
        if (hasFuture) {
            return FUTURE_ALERT_TYPES;
        }
        if (hasOption)
            return OPTION_ALERT_TYPES;
        return STOCK_ALERT_TYPES;
    }

    @Override
    public List<Exchange> getExchanges() {
        // With no underlying, or a future underlying, only BEST is offered. Otherwise SINGLE gets
        // the option exchanges, STOCK gets BEST alone, other multi-leg orders get the three
        // multileg exchanges, and the rest get BEST.
        if (order.getUnderlyingInstrument() == null || order.getUnderlyingInstrument().isFuture())
            return BEST_EXCHANGE_LIST;
        return order.getSpread() == Spread.SINGLE ? OPTION_EXCHANGE_LIST :
            order.getSpread() == Spread.STOCK ? STOCK_EXCHANGE_LIST :
                order.getLegsCount() > 1 ? MULTILEG_EXCHANGE_LIST : BEST_EXCHANGE_LIST;
    }

    @Override
    public List<Exchange> getExchanges(Predicate<Permission> isAllowed) {
        // Exchanges with no permission entry are always kept; the others are kept only when
        // isAllowed accepts their permission. The result is unmodifiable.
        Map<Exchange, FeaturePermission> permissions = getExchangePermissions(order.getSpread());
        return Collections.unmodifiableList(getExchanges().stream()
            .filter(e -> !permissions.containsKey(e) || isAllowed.test(permissions.get(e)))
            .collect(Collectors.toList()));
    }

    /**
     * The equity map holds every entry of the non-equity map plus three more.
     */
    private static final Map<Exchange, FeaturePermission> PERMISSIONS_NON_EQUITY;
    private static final Map<Exchange, FeaturePermission> PERMISSIONS_EQUITY;
    static {
        Map<Exchange, FeaturePermission> permissions = new EnumMap<>(Exchange.class);
        permissions.put(Exchange.ARCA, FeaturePermission.EQUITY_DIRECT_EXCHANGE_ARCA);
        permissions.put(Exchange.IEX, FeaturePermission.EQUITY_DIRECT_EXCHANGE_IEX);
        permissions.put(Exchange.EDGX, FeaturePermission.EQUITY_DIRECT_EXCHANGE_EDGX);
        PERMISSIONS_NON_EQUITY = Collections.unmodifiableMap(permissions);

        // A new map is needed here: PERMISSIONS_NON_EQUITY only wraps the first map, so adding to
        // that map would also change it.
        permissions = new EnumMap<>(permissions);
        permissions.put(Exchange.BATS, FeaturePermission.EQUITY_DIRECT_EXCHANGE_BATS);
        permissions.put(Exchange.NASDAQ, FeaturePermission.EQUITY_DIRECT_EXCHANGE_NASDAQ);
        permissions.put(Exchange.MEMX, FeaturePermission.EQUITY_DIRECT_EXCHANGE_MEMX);
        PERMISSIONS_EQUITY = Collections.unmodifiableMap(permissions);
    }

    @NotNull
    public static Map<Exchange, FeaturePermission> getExchangePermissions(Spread spread) {
        // Only Spread.STOCK uses the equity map; every other spread, null included, gets the
        // non-equity one.
        return spread == Spread.STOCK ? PERMISSIONS_EQUITY : PERMISSIONS_NON_EQUITY;
    }

    @Nullable
    public FeaturePermission getExchangePermission(OrderData order) {
        // Uses the order passed in; returns null when its exchange needs no permission.
        return getExchangePermissions(order.getSpread()).get(order.getExchange());
    }

    @Override
    public List<OrderTTL> getOrderTTLs() {
        // Later checks override earlier ones, so forex wins over all. Only SPREAD_TTL contains
        // ETH, so the ETH check below only affects the default path. If the first leg's instrument
        // is null, ETH stays.
        List<OrderTTL> result;
        result = SPREAD_TTL;
        if (order.getSpread() == Spread.STOCK)
            result = STOCK_TTL;
        if (order.getSpread() == Spread.BOND || order.getSpread() == Spread.FUND)
            result = BOND_FUND_TTL;
        if (order.getSpread().isForex())
            result = FOREX_TTL;
        if (result.contains(OrderTTL.ETH) && order.getLegsCount() > 0) {
            Instrument instrument = order.getLeg(0).getInstrument();
            if (instrument != null && !instrument.isEthInstrument())
                result = SPREAD_NO_ETH_TTL;
        }
        return result;
    }

    @Override
    public void setOrderTtl(OrderTTL ttl) {
        // Applies the value without checking it against getOrderTTLs.
        order.setTTL(ttl);
    }

    @Override
    public boolean supportsEXTO(GlobalParameters gp) {
        // False when either value is null; otherwise the order's symbol must be in the global EXTO
        // symbol set.
        return gp != null && order != null && gp.getExtoSymbols().contains(order.getSymbol());
    }

    @Override
    public Set<OrderSpecialInstruction> getAllowedSpecialInstructions() {
        // Only NONE is offered here.
        return Collections.singleton(OrderSpecialInstruction.NONE);
    }

    @Override
    public void setSpecialInstruction(OrderSpecialInstruction instruction) {
        // Applies the instruction without checking it against getAllowedSpecialInstructions.
        order.setSpecialInstruction(instruction);
    }

    @Override
    public boolean isSpreadEditable(int index) {
        // Only index 0 can be edited, and never for crypto orders.
        return index == 0 && !OrderData.isCrypto(order);
    }

    @Override
    public void setSpread(int index, Spread spread) {
        // Rejects uneditable indexes with IllegalArgumentException; the leg count is never
        // consulted.
        if (!isSpreadEditable(index))
            throw new IllegalArgumentException("Uneditable value.");
        order.setSpread(spread);
    }

    /**
     * Needs a valid leg index, a non-exercise order and a non-zero leg quantity. A custom spread
     * allows any such leg; other spreads allow only leg 0.
     */
    @Override
    public boolean isDirectionEditable(int index) {
        if (index < 0 || index >= order.getLegsCount())
            return false;
        if (order.getType() == OrderType.EXERCISE)
            return false;
        if (order.getLeg(index).getQuantity() == 0)
            return false;
        if (order.getSpread() == Spread.CUSTOM)
            return true;
        return index == 0;
    }

    @Deprecated
    public void setDirection(int index, String direction) {
        // OrderSide.valueOf throws IllegalArgumentException for a name that is not a constant.
        setDirection(index, OrderSide.valueOf(direction));
    }

    /**
     * A flip is needed when the requested side disagrees with the leg's sign; leg quantity -3 with
     * BUY flips. A custom spread flips only that leg, through setQuantity, which re-checks
     * editability and re-runs the corrections. Other spreads reverse the whole order. The stop
     * corrections run last because they read the order's settled quantity and side.
     */
    @Override
    public void setDirection(int index, OrderSide direction) {
        if (!isDirectionEditable(index))
            throw new IllegalArgumentException("Uneditable value.");

        double legQuantity = order.getLeg(index).getQuantity();
        boolean flip = direction == OrderSide.BUY && legQuantity < 0 || direction == OrderSide.SELL && legQuantity > 0;
        if (flip)
            if (order.getSpread() == Spread.CUSTOM)
                setQuantity(index, -legQuantity);
            else
                order.reverseQuantity();
        order.fillQuantity();
        correctStopSpecificProperties();
        correctTrailStopConditions();
    }

    @Override
    public void reverseDirection() {
        order.reverseQuantity();
        correctStopSpecificProperties();
        correctTrailStopConditions();
    }

    /**
     * Keeps each trailing condition's magnitude and takes its sign from the trail condition delta;
     * -0.5 with a positive delta becomes 0.5, and a zero delta makes it 0. Skipped entirely when
     * order quantity is zero.
     */
    @Override
    public void correctTrailStopConditions() {
        for (OrderCondition oc : order.getConditions())
            if (oc.getOperator().isTrail() && order.getQuantity() != 0)
                oc.setPrice(Math.abs(oc.getPrice()) * Math.signum(order.getTrailConditionDelta()));
    }

    /**
     * The offset sign is fixed first, then the stop type is matched to the side.
     */
    private void correctStopSpecificProperties() {
        correctTrailStopPriceSign();
        correctStopType();
    }

    private void correctTrailStopPriceSign() {
        correctTrailStopPriceSign(order);
    }

    /**
     * The trailing stop offset takes the sign of the quantity: offset 0.3 with quantity -100
     * becomes -0.3. Skipped at zero quantity, where signum would zero the offset.
     */
    public static void correctTrailStopPriceSign(OrderData order) {
        if (order.getType().isTrailStop() && order.getQuantity() != 0)
            order.setStopPriceOffset(Math.abs(order.getStopPriceOffset()) * Math.signum(order.getQuantity()));
    }

    /**
     * Forex uses the order's own default. Otherwise BUY maps to BID and every other side to ASK.
     */
    public static StopType getStopTypeByOrderSide(OrderData order) {
        if (order.getSpread().isForex())
            return order.getDefaultStopType();
        return order.getOrderSide() == OrderSide.BUY ? StopType.BID : StopType.ASK;
    }

    /**
     * Enforces the same side rule as getStopTypes on a value already set. Only the disallowed
     * pairing is swapped; MARK and other types are left alone.
     */
    protected void correctStopType() {
        if (order.getSpread().isForex())
            return;
        if (order.getOrderSide() == OrderSide.BUY && order.getStopType() == StopType.ASK)
            order.setStopType(StopType.BID);
        if (order.getOrderSide() == OrderSide.SELL && order.getStopType() == StopType.BID)
            order.setStopType(StopType.ASK);
    }

    /**
     * Amount orders never allow quantity edits. A custom spread allows any leg; other spreads
     * allow leg 0 and the spread's unbalanced leg.
     */
    @Override
    public boolean isQuantityEditable(int index) {
        if (index < 0 || index >= order.getLegsCount())
            return false;
        if (order.getType() == OrderType.AMOUNT)
            return false;
        if (order.getSpread() == Spread.CUSTOM)
            return true;
        return index == 0 || index == order.getSpread().getUnbalancedLeg();
    }

    @Override
    public void setLinkedQuantity(QuantityLink quantityLink, double quantityOffset, double predictedQuantity) {
        // Only the upper bound is checked here; the scaling itself happens inside the order.
        if (quantityOffset > Long.MAX_VALUE)
            throw new IllegalArgumentException("Order quantity offset is to huge!");

        order.scaleLinkedQuantity(predictedQuantity, quantityLink, quantityOffset);
        correctStopSpecificProperties();
        correctTrailStopConditions();
    }

    /**
     * Throws IllegalArgumentException for an uneditable index or a value above Long.MAX_VALUE.
     * Then it writes the leg and, for a standard spread, recomputes the other legs from leg 0.
     */
    @Override
    public void setQuantity(int index, double quantity) {
        if (!isQuantityEditable(index))
            throw new IllegalArgumentException("Uneditable value.");

        // unbalanced - index picks the partner leg: with unbalanced leg 2, index 0 pairs with leg
        // 2 and index 2 with leg 0. Balancer is the sign product of the two legs' multipliers. For
        // multipliers 1 and -1 (balancer -1), a new quantity 5 with a partner at 3 gives -15, so
        // the partner flips to -3.
        if (order.getSpread().isUnbalanced()) {
            int unbalanced = order.getSpread().getUnbalancedLeg();
            int balancer = order.getSpread().getLegMultiplier(0) * order.getSpread().getLegMultiplier(unbalanced);
            if (quantity * order.getLeg(unbalanced-index).getQuantity() * balancer < 0)
                order.getLeg(unbalanced-index).setQuantity(-order.getLeg(unbalanced-index).getQuantity());
        }

        if (quantity > Long.MAX_VALUE)
            throw new IllegalArgumentException("Order quantity is to huge!");

        order.getLeg(index).setQuantity(quantity);
        // Propagation needs at least two legs and exactly as many legs as the spread defines;
        // BACKRATIO keeps its legs independent. Each branch derives the other legs from leg 0's
        // current quantity.
        if (order.getLegsCount() >= 2 && order.getLegsCount() == order.getSpread().getLegsCount() && order.getSpread() != Spread.BACKRATIO) {
            Instrument first_instrument = order.getLeg(0).getInstrument();
            double first_quantity = order.getLeg(0).getQuantity();
            // Covering spreads size leg 1 as the negated underlying quantity equivalent of leg 0.
            if (order.getSpread().isCovering())
                order.getLeg(1).setQuantity(-OptionInstrument.getUnderlyingQuantity(first_instrument, first_quantity));
            else if (order.getSpread() == Spread.COLLAR) {
                order.getLeg(1).setQuantity(-first_quantity);
                order.getLeg(2).setQuantity(-OptionInstrument.getUnderlyingQuantity(first_instrument, first_quantity));
            } else if (order.getSpread() == Spread.UNBALANCED_BUTTERFLY) {
                order.getLeg(1).setQuantity(-(first_quantity + order.getLeg(2).getQuantity()));
            } else if (order.getSpread().getUnbalancedLeg() == 2) {
                order.getLeg(1).setQuantity(-first_quantity);
                order.getLeg(3).setQuantity(-order.getLeg(2).getQuantity());
            } else {
                // Every leg, leg 0 included, becomes leg 0's quantity times its multiplier; 2 with
                // multipliers 1, -2, 1 gives 2, -4, 2.
                for (int i = 0; i < order.getLegsCount(); i++)
                    order.getLeg(i).setQuantity(first_quantity * order.getSpread().getLegMultiplier(i));
            }
        }
        // Runs after the leg writes so the order-level quantity reflects the new legs before the
        // stop corrections read it.
        order.fillQuantity();
        correctStopSpecificProperties();
        correctTrailStopConditions();
    }

    @Override
    public boolean isPositionEffectEditable(int index) {
        // Only new orders allow position effect edits, on any valid leg.
        return index >= 0 && index < getOrder().getLegsCount() && getOrder().getKind() == OrderKind.NEW;
    }

    @Override
    public PositionEffect getPositionEffect(int index) {
        // Null when the index is past the last leg.
        return order.getLegsCount() > index ? order.getLeg(index).getPositionEffect() : null;
    }

    @Override
    public void setPositionEffect(int index, PositionEffect posEffect) {
        // No editability check is made here.
        order.getLeg(index).setPositionEffect(posEffect);
    }

    /**
     * Needs a valid option leg on a non-exercise order. Leg 0 is always editable, and a custom
     * spread allows any leg. CALENDAR, DIAGONAL and COVERED allow every option leg. VERTICAL_ROLL
     * and the double-diagonal kinds add only leg 2.
     */
    @Override
    public boolean isExpirationEditable(int index) {
        if (index < 0 || index >= order.getLegsCount())
            return false;
        if (order.getType() == OrderType.EXERCISE)
            return false;
        if (!order.getLeg(index).getInstrument().isOption())
            return false;
        if (index == 0)
            return true;
        if (order.getSpread() == Spread.CUSTOM)
            return true;
        Spread spread = order.getSpread();
        if (spread == Spread.CALENDAR || spread == Spread.DIAGONAL || spread == Spread.COVERED)
            return true;
        if (spread == Spread.VERTICAL_ROLL || spread == Spread.DOUBLE_DIAGONAL || spread == Spread.UNBALANCED_VERTICAL_ROLL)
            return index == 2;
        return false;
    }

    @Override
    public void setExpiration(int index, ExpirationDate expiration) {
        if (!isExpirationEditable(index))
            throw new IllegalArgumentException("Uneditable value.");

        // Every leg's instrument is replaced with the result of cloneWithoutId before any
        // expiration field is changed.
        cloneInstruments(Instrument::cloneWithoutId);
        Instrument instrument = order.getLeg(index).getInstrument();
        instrument.setExpirationStyle(expiration.getExpirationStyle());
        instrument.setSettlementType(expiration.getSettlementType());
        // Milliseconds divided by 86400000 give a whole day number, and the last trading day is
        // set one day earlier; day 19000 gives last trading day 18999. A non-positive day gives 0.
        int realExpiration = (int)(expiration.getTime() / 86400000L);
        instrument.setLastTradingDayId(realExpiration > 0 ? realExpiration - 1 : 0);
        instrument.setRealExpirationDayId(realExpiration);
        // Walks the legs in order, carrying the dates of the most recent editable option leg onto
        // each following non-editable option leg. In a vertical roll, leg 1 copies leg 0 and leg 3
        // copies leg 2.
        if (order.getSpread() != Spread.CUSTOM) {
            Instrument first_leg_instrument = order.getLeg(0).getInstrument();
            int last_trading_day_id = first_leg_instrument.getLastTradingDayId();
            int real_expiration_day_id = first_leg_instrument.getRealExpirationDayId();
            for (int i = 0; i < order.getLegsCount(); i++) {
                Instrument leg_instrument = order.getLeg(i).getInstrument();
                if (leg_instrument.isOption()) {
                    if (isExpirationEditable(i)) {
                        last_trading_day_id = leg_instrument.getLastTradingDayId();
                        real_expiration_day_id = leg_instrument.getRealExpirationDayId();
                    } else {
                        leg_instrument.setLastTradingDayId(last_trading_day_id);
                        leg_instrument.setRealExpirationDayId(real_expiration_day_id);
                    }
                }
            }
        }
        order.fillQuantity();
    }

    @Override
    public boolean isStrikeEditable(int index) {
        if (index < 0 || index >= order.getLegsCount())
            return false;
        if (order.getType() == OrderType.EXERCISE)
            return false;
        if (!order.getLeg(index).getInstrument().isOption())
            return false;
        if (order.getSpread() == Spread.CUSTOM)
            return true;
        // Straddles and calendars share one strike, so only leg 0 is editable there; other spreads
        // allow any option leg.
        return index == 0 || order.getSpread() != Spread.STRADDLE && order.getSpread() != Spread.CALENDAR;
    }

    @Override
    public void setStrike(int index, Strike strike) {
        if (!isStrikeEditable(index))
            throw new IllegalArgumentException("Uneditable value.");

        // Each leg's instrument is replaced with its clone before the strike is written.
        cloneInstruments();
        order.getLeg(index).getInstrument().setStrike(strike.doubleValue());
        // Same carry-forward walk as setExpiration: non-editable option legs take the strike of
        // the nearest editable option leg before them.
        if (order.getSpread() != Spread.CUSTOM) {
            double last_strike = order.getLeg(0).getInstrument().getStrike();
            for (int i = 0; i < order.getLegsCount(); i++) {
                if (order.getLeg(i).getInstrument().isOption()) {
                    if (isStrikeEditable(i)) {
                        last_strike = order.getLeg(i).getInstrument().getStrike();
                    } else {
                        order.getLeg(i).getInstrument().setStrike(last_strike);
                    }
                }
            }
        }
        order.fillQuantity();
    }

    @Override
    public boolean isOptionTypeEditable(int index) {
        // Collars and combos never allow it; a custom spread allows any option leg, other spreads
        // only leg 0.
        if (index < 0 || index >= order.getLegsCount())
            return false;
        if (order.getType() == OrderType.EXERCISE)
            return false;
        if (!order.getLeg(index).getInstrument().isOption())
            return false;
        if (order.getSpread() == Spread.COLLAR || order.getSpread() == Spread.COMBO)
            return false;
        if (order.getSpread() == Spread.CUSTOM)
            return true;
        return index == 0;
    }

    @Override
    public void setOptionType(int index, OptionType type) {
        if (!isOptionTypeEditable(index))
            throw new IllegalArgumentException("Uneditable value.");

        cloneInstruments();
        order.getLeg(index).getInstrument().setOptionType(type);
        // Everything below is derived from leg 0's type, after the edit has been applied.
        OptionType option_type = order.getLeg(0).getInstrument().getOptionType();
        // For covering spreads, leg 0's quantity is recomputed from leg 1 using the new type's
        // settlement multiplier and leg 0's SPC.
        if (order.getSpread().isCovering())
            order.getLeg(0).setQuantity(-option_type.settlementMultiplier() *
                order.getLeg(1).getQuantity() / order.getLeg(0).getInstrument().getSPC());
        else if (order.getSpread() == Spread.STRADDLE || order.getSpread() == Spread.STRANGLE)
            order.getLeg(1).getInstrument().setOptionType(option_type.getOpposite());
        else if (order.getSpread() == Spread.IRON_CONDOR || order.getSpread() == Spread.UNBALANCED_IRON_CONDOR) {
            // Iron condors keep legs 0 and 1 on one type and legs 2 and 3 on the opposite type.
            order.getLeg(1).getInstrument().setOptionType(option_type);
            order.getLeg(2).getInstrument().setOptionType(option_type.getOpposite());
            order.getLeg(3).getInstrument().setOptionType(option_type.getOpposite());
        } else if (order.getSpread() == Spread.DOUBLE_DIAGONAL) {
            // Double diagonals alternate: legs 0 and 2 share a type, while legs 1 and 3 take the
            // opposite.
            order.getLeg(1).getInstrument().setOptionType(option_type.getOpposite());
            order.getLeg(2).getInstrument().setOptionType(option_type);
            order.getLeg(3).getInstrument().setOptionType(option_type.getOpposite());
        } else if (order.getSpread() != Spread.CUSTOM) {
            // Any other standard spread puts every option leg on leg 0's type; custom spreads keep
            // their per-leg types.
            for (int i = 0; i < order.getLegsCount(); i++) {
                if (order.getLeg(i).getInstrument().isOption()) {
                    order.getLeg(i).getInstrument().setOptionType(option_type);
                }
            }
        }
        correctTrailStopConditions();
        order.fillQuantity();
    }

    @Override
    public boolean isPriceLinkEditable(int index) {
        // Editable exactly when the row has a link field.
        return getPriceLinkField(index) != null;
    }

    /**
     * The index must have a link field. The rows are rebuilt because the row's price field
     * switches between the absolute price and the offset when the link changes. A NaN value is
     * stored as 0. A percent offset of 0.02 moved to another non-percent link becomes 2.
     */
    @Override
    public void setPriceLink(int index, PriceLink value) {
        OrderPriceLinkField field = getPriceLinkField(index);
        PriceLink old_value = field.getValue(order);
        if (value == old_value)
            return;

        field.setValue(order, value);
        reinitLinkPriceRulesRows();

        OrderPriceField priceField = getPriceField(index);
        double currentPrice = priceField.getValue(order);
        if (Double.isNaN(currentPrice)) {
            currentPrice = 0;
            priceField.setValue(order, currentPrice);
        }

        // After the rebuild the row's field is PRICE or STOP_PRICE, so the offset is reached
        // through the matching offset field; a NaN offset becomes 0.
        if (value == PriceLink.MAN && old_value.isPercent()) {
            // from percent to manual price: rescale the stored offset
            OrderPriceField priceFieldToAdjust = priceField == OrderPriceField.PRICE ?
                OrderPriceField.PRICE_OFFSET :
                OrderPriceField.STOP_PRICE_OFFSET;
            double priceToAdjust = priceFieldToAdjust.getValue(order);
            priceFieldToAdjust.setValue(order, Double.isNaN(priceToAdjust) ? 0 : priceToAdjust * PERCENT_OFFSET_MULTIPLIER);
        } else if (value.isPercent() && !old_value.isPercent())
            setPrice(index, currentPrice / PERCENT_OFFSET_MULTIPLIER);
        else if (!value.isPercent() && old_value.isPercent()) // from percent to non-percent
            setPrice(index, currentPrice * PERCENT_OFFSET_MULTIPLIER);
    }

    @Override
    public boolean isPriceEditable(int index) {
        // Editable exactly when the row has a price field.
        return getPriceField(index) != null;
    }

    @Override
    public void setPrice(int index, double value) {
        // Writes through the row's field; it performs no range or sign check.
        getPriceField(index).setValue(order, value);
    }

    @Override
    public boolean isSpecialInstructionEditable(int offset) {
        // Only the first position allows it.
        return offset == 0;
    }

    @Override
    public boolean isRulesStopTypeEditable(int index) {
        // Only the stop-price row allows stop-type edits.
        return isRulesStopType(index);
    }

    @Override
    public void setRulesStopType(int index, StopType value) {
        // Rejects rows without a stop type with IllegalArgumentException.
        if (!isRulesStopTypeEditable(index))
            throw new IllegalArgumentException("Uneditable value.");
        order.setStopType(value);
    }

    @Override
    public boolean isOrderTypeEditable(int index) {
        // Needs a valid leg index, a non-exercise order and an order outside a PAIR group; only
        // leg 0 is editable.
        if (index < 0 || index >= order.getLegsCount())
            return false;
        if (order.getType() == OrderType.EXERCISE)
            return false;
        if (order.getOrderGroupType() == OrderGroupType.PAIR)
            return false;
        return index == 0;
    }

    @Override
    public void setOrderType(int index, OrderType type) {
        // Editability is only checked when the type actually changes; fillQuantity runs in both
        // cases.
        OrderType old_type = order.getType();
        if (old_type != type) {
            if (!isOrderTypeEditable(index))
                throw new IllegalArgumentException("Uneditable value.");

            order.setType(type);
            // Entering a trailing stop sets a default offset, a MARK link and a MARK stop type,
            // then signs the offset to the side.
            if (type.isTrailStop() && !old_type.isTrailStop()) {
                order.setStopPriceOffset(getDefaultTrailOffset());
                order.setStopPriceLink(PriceLink.MARK);
                order.setStopType(StopType.MARK);
                correctTrailStopPriceSign();
            } else if (!type.isTrailStop() && type.hasStopPrice() && (!old_type.hasStopPrice() ||
                old_type.isTrailStop()) && Double.isNaN(order.getStopPrice())) {
                order.setStopPrice(order.getPrice());
            }
            order.fillDefaultStopTypeAndLink();
        }
        order.fillQuantity();
    }

    private double getDefaultTrailOffset() {
        return getDefaultTrailOffset(order);
    }

    /**
     * Ten price increments at the first leg instrument's current price; an increment of 0.01 gives
     * 0.1. The order must have at least one leg.
     */
    public static double getDefaultTrailOffset(OrderData order) {
        Instrument instrument = order.getLeg(0).getInstrument();
        return instrument.getPriceIncrements().getPriceIncrement(instrument.getPrice()) * 10;
    }

    /**
     * A buy trailing stop offset must be non-negative, matching the sign correctTrailStopPriceSign
     * gives it; other offsets have no lower bound. Multi-leg prices may be negative. A single leg
     * is non-negative unless its instrument allows negative prices; an order with no legs gives
     * true.
     */
    @Override
    public boolean isPriceNonNegative(int index) {
        OrderPriceField field = getPriceField(index);
        if ((field == OrderPriceField.STOP_PRICE_OFFSET) && order.getType().isTrailStop() && order.getOrderSide() == OrderSide.BUY)
            return true;
        if ((field == OrderPriceField.PRICE_OFFSET) || (field == OrderPriceField.STOP_PRICE_OFFSET))
            return false;
        if (order.getLegsCount() > 1)
            return false;
        return !(order.getLegsCount() > 0 && order.getLeg(0).getInstrument().isNegativePriceAllowed());
    }

    @Override
    public boolean isPriceNonPositive(int index) {
        OrderPriceField field = getPriceField(index);
        // The counterpart of isPriceNonNegative: only a sell trailing stop offset must not be
        // positive.
        return field == OrderPriceField.STOP_PRICE_OFFSET && order.getType().isTrailStop() && order.getOrderSide() == OrderSide.SELL;
    }

    @Override
    public PriceIncrements getPriceIncrements(int index) {
        OrderPriceField field = getPriceField(index);
        PriceIncrements pi = order.getPriceIncrements();
        // For offsets, a tiered schedule is collapsed to the single increment from
        // getPriceIncrement() with no argument; a single-tier schedule is returned as it is.
        if ((field == OrderPriceField.PRICE_OFFSET || field == OrderPriceField.STOP_PRICE_OFFSET) &&
            pi.getPriceIncrements().length > 1)
            pi = PriceIncrements.valueOf(pi.getPriceIncrement());
        return pi;
    }

    @Override
    public double getPriceIncrement(double price) {
        return order.getPriceIncrements().getPriceIncrement(price);
    }

    private void cloneInstruments() {
        cloneInstruments(Instrument::clone);
    }

    /**
     * Replaces each leg's instrument with whatever cloneMethod returns for it.
     */
    private void cloneInstruments(Function<Instrument, Instrument> cloneMethod) {
        for (int i = 0; i < order.getLegsCount(); i++) {
            OrderLeg orderLeg = order.getLeg(i);
            orderLeg.setInstrument(cloneMethod.apply(orderLeg.getInstrument()));
        }
    }

    @Override
    public boolean validateOrder(InstrumentClass ic) {
        // Validates the legs only, with exact lookup, against one class keyed by its base
        // instrument's underlying symbol.
        return validateOrder(Collections.singletonMap(ic.getBaseInstrument().getUnderlyingSymbol(), ic), false, false);
    }

    @Override
    public boolean validateOrderWithConditions(Map<String, InstrumentClass> symbolIc, boolean approximate) {
        return validateOrder(symbolIc, true, approximate);
    }

    protected OrderData getOrder() {
        return order;
    }

    /**
     * The IntMap is shared by every lookup. It maps a stored expiration day to the resolved one,
     * so later legs and conditions with the same stored day resolve to the same expiration.
     * Returns false if any required leg or condition cannot be resolved.
     */
    private boolean validateOrder(Map<String, InstrumentClass> symbolIc, boolean validateConditions, boolean approximate) {
        boolean result = true;
        IntMap<Integer> map = new IntHashMap<>();
        for (OrderLeg leg : order.getLegs()) {
            Instrument ins = findInstrument(leg.getInstrument(), symbolIc, map, approximate);
            // Mixed and futures-calendar orders may leave a leg unresolved without failing
            // validation.
            if (ins == null && (order.getSpread() == Spread.MIXED || order.getSpread() == Spread.FUTURES_CALENDAR))
                continue;
            if (ins == null) {
                // An unresolved leg loses its instrument id, and validation fails.
                if (leg.getInstrument().getInstrumentId() != 0)
                    leg.setInstrument(leg.getInstrument().cloneWithoutId());
                result = false;
                continue;
            }
            leg.setInstrument(ins);
        }
        if (validateConditions) {
            // Both condition lists are checked even when the legs already failed, since &= does
            // not short-circuit.
            result &= validateOrderConditions(symbolIc, map, approximate, order.getConditions());
            result &= validateOrderConditions(symbolIc, map, approximate, order.getCancelConditions());
        }
        // After successful validation, a single non-exercise leg has its spread re-derived from
        // the resolved instrument.
        if (result && order.getLegsCount() == 1 && order.getType() != OrderType.EXERCISE) {
            Spread matching_spread = SpreadUtil.getSpread(order.getLegs());
            if (matching_spread != null)
                order.setSpread(matching_spread);
        }
        return result;
    }

    /**
     * Same resolution rules as for legs, sharing the caller's expiration map; no condition is ever
     * skipped.
     */
    private static boolean validateOrderConditions(Map<String, InstrumentClass> symbolIC,
        IntMap<Integer> expirationMap, boolean approximate, List<OrderCondition> conditions)
    {
        boolean result = true;
        for (OrderCondition oc : conditions) {
            // check for absolute/relative expiration
            // need approximation with absolute expiration
            Instrument ins = findInstrument(oc.getInstrument(), symbolIC, expirationMap, approximate);
            if (ins == null) {
                if (oc.getInstrument().getInstrumentId() != 0)
                    oc.setInstrument(oc.getInstrument().cloneWithoutId());

                result = false;
                continue;
            }
            oc.setInstrument(ins);
        }
        return result;
    }

    /**
     * Mutates the given instrument. A day already in the map is rewritten and looked up exactly.
     * Otherwise approximate lookup is used when asked. Say day 19000 resolves approximately to
     * 19002: the map stores 19000→19002, and a later leg at 19000 is rewritten to 19002 and
     * matched exactly. An unknown underlying symbol gives null.
     */
    private static Instrument findInstrument(Instrument instrument, Map<String, InstrumentClass> symbolIc,
        IntMap<Integer> expirationMap, boolean approximate)
    {
        Integer expiration = expirationMap.get(instrument.getRealExpirationDayId());
        if (expiration != null)
            instrument.setRealExpirationDayId(expiration);
        InstrumentClass ic = symbolIc.get(instrument.getUnderlyingSymbol());
        Instrument ident = ic == null? null :
            (expiration != null || !approximate)? ic.getInstrument(instrument) : ic.getApproximateInstrument(instrument);
        // The key is the instrument's day after any rewrite, so a rewritten day maps to itself.
        if (ident != null)
            expirationMap.put(instrument.getRealExpirationDayId(), ident.getRealExpirationDayId());
        return ident;
    }

    @Override
    public AbstractProperty.Int getQuantityProperty(OrderRulesSet type) {
        return getQtyProperty(type);
    }

    /**
     * Null is treated as UNDEFINED, which falls to the option default. PRODUCT shares the future
     * property.
     */
    public static AbstractProperty.Int getQtyProperty(OrderRulesSet type) {
        if (type == null)
            type = OrderRulesSet.UNDEFINED;
        switch (type) {
        case BOND:
            return TradingUserProperty.BOND_QUANTITY;
        case FUND:
            return TradingUserProperty.FUND_QUANTITY;
        case STOCK:
            return TradingUserProperty.STOCK_QUANTITY;
        case FUTURE_OPTION:
            return TradingUserProperty.FUTURE_OPTION_QUANTITY;
        case FOREX:
        case FOREX_NBBO:
            return TradingUserProperty.FOREX_QUANTITY;
        case FUTURE:
        case PRODUCT:
        case FUTURE_SPREAD:
            return TradingUserProperty.FUTURE_QUANTITY;
        default:
            return TradingUserProperty.OPTION_QUANTITY;
        }
    }

    @Override
    public AbstractProperty.Int getMaxQuantityProperty(OrderRulesSet type) {
        // Defaults to manual quantity, so the result depends only on the rules set.
        return getMaxQuantityProperty(type, QuantityLink.MAN);
    }

    @Override
    public AbstractProperty.Int getMaxQuantityProperty(OrderRulesSet type, QuantityLink quantityLink) {
        // The quantity link takes precedence over the rules set: percent-of-position has its own
        // cap and amount is unlimited.
        if (quantityLink == QuantityLink.POSITION_PERCENT)
            return TradingUserProperty.POSITION_PERCENT_MAX_QUANTITY;
        else if (quantityLink == QuantityLink.AMOUNT)
            return TradingUserProperty.UNLIMITED_INT;

        if (type == null)
            type = OrderRulesSet.UNDEFINED;
        switch (type) {
        case BOND:
        case FUND:
            return TradingUserProperty.UNLIMITED_INT;
        case STOCK:
            return TradingUserProperty.STOCK_MAX_QUANTITY;
        case FUTURE_OPTION:
            return TradingUserProperty.FUTURE_OPTION_MAX_QUANTITY;
        case FOREX:
        case FOREX_NBBO:
            return TradingUserProperty.FOREX_MAX_QUANTITY;
        case FUTURE:
        case PRODUCT:
        case FUTURE_SPREAD:
            return TradingUserProperty.FUTURE_MAX_QUANTITY;
        default:
            return TradingUserProperty.OPTION_MAX_QUANTITY;
        }
    }

    @Override
    public AbstractProperty.Int getQuantityStepProperty(OrderRulesSet type) {
        // Same grouping as getQtyProperty, with null falling to the option step.
        if (type == null)
            type = OrderRulesSet.UNDEFINED;
        switch (type) {
        case BOND:
            return TradingUserProperty.BOND_QUANTITY_STEP;
        case FUND:
            return TradingUserProperty.FUND_QUANTITY_STEP;
        case STOCK:
            return TradingUserProperty.STOCK_QUANTITY_STEP;
        case FUTURE_OPTION:
            return TradingUserProperty.FUTURE_OPTION_QUANTITY_STEP;
        case FOREX:
        case FOREX_NBBO:
            return TradingUserProperty.FOREX_QUANTITY_STEP;
        case FUTURE:
        case PRODUCT:
        case FUTURE_SPREAD:
            return TradingUserProperty.FUTURE_QUANTITY_STEP;
        default:
            return TradingUserProperty.OPTION_QUANTITY_STEP;
        }
    }

    @Override
    public AbstractProperty.Str getStopTypeProperty(OrderRulesSet type) {
        // Unlike the quantity lookups, FUTURE_SPREAD is not grouped with futures here and falls to
        // the option property.
        if (type == null)
            type = OrderRulesSet.UNDEFINED;
        switch (type) {
        case STOCK:
            return TradingUserProperty.STOCK_STOP_TYPE;
        case FOREX:
        case FOREX_NBBO:
            return TradingUserProperty.FOREX_STOP_TYPE;
        case FUTURE:
        case PRODUCT:
            return TradingUserProperty.FUTURE_STOP_TYPE;
        default:
            return TradingUserProperty.OPTION_STOP_TYPE;
        }
    }

    @Override
    public void correctOrderIfNecessary() {
    }

    /**
     * One displayed price line. A null field means that part is absent, so the matching getter
     * reports no value or no editing.
     */
    private static class LinkPriceRulesRow {
        OrderPriceLinkField priceLinkField;
        String priceText;
        OrderPriceField priceField;
        DoubleFormat priceFormat;
        String priceLabelText;
        String rulesText;
        boolean rulesStopType;

        /**
         * Resets every field so a reused slot carries nothing over from an earlier build.
         */
        void clear() {
            priceLinkField = null;
            priceText = priceLabelText = rulesText = null;
            priceField = null;
            priceFormat = null;
            rulesStopType = false;
        }
    }
}
