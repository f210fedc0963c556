/*
 * Static helpers that turn trading records (orders, executions and alerts) into ChartedOrder
 * objects for the chart, keep indicator visibility in step with the chart layout, and map alert
 * operators to drawing-alert conditions. Each converter first resolves the chart's active symbol
 * with getActiveSymbol. It returns null when the record touches no leg of that symbol, so callers
 * must expect null. convertToChartedOrder picks the order or execution converter by runtime type.
 * The only static state is a condition map and an order-type set, and both are filled once in
 * initializers.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderPricing;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.dashboard.DashboardGadget;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderReplaceActionItem;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.PriceSteps;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCondition;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds only static members, and the private constructor blocks instantiation.
 */
public class TosChartUtils {

    // Constants =================================================================================================================

    public static final String CHART_ORDER_SIDE_AOA = LocalizerHook.getString_u(
        "userbase.techchart.TosChartUtils.ChartOrderSideAoA", "AOA");

    /**
     * Side labels, localized with a fallback, that prefix the description of a pair-trading order.
     * orderDataAsChartedOrder picks one of them from the pair condition's operator and leg order.
     */
    public static final String CHART_ORDER_SIDE_AOB = LocalizerHook.getString_u(
        "userbase.techchart.TosChartUtils.ChartOrderSideAoB", "AOB");

    public static final int DEFAULT_MOST_RECENT_BARS = 10;

    // Static Fields =============================================================================================================

    private static final Map<ConditionOperator, DrawingAlertCondition> CONDITION_MAP =
        new HashMap<ConditionOperator, DrawingAlertCondition>();

    static {
        // Only these three crossing operators are supported. getCondition throws for any other
        // operator, so a drawing can only be built from a crossing alert. Plain CROSSES maps to
        // WHATEVER.
        CONDITION_MAP.put(ConditionOperator.CROSSES_BELOW, DrawingAlertCondition.CROSSES_BELOW);
        CONDITION_MAP.put(ConditionOperator.CROSSES_ABOVE, DrawingAlertCondition.CROSSES_ABOVE);
        CONDITION_MAP.put(ConditionOperator.CROSSES, DrawingAlertCondition.WHATEVER);
    }

    /**
     * Order types whose chart line may be dragged to a new price, checked by isDragEnabled.
     */
    private static final EnumSet<OrderType> DRAGGED_ORDER_TYPES =
        EnumSet.of(OrderType.LIMIT, OrderType.STOPLIMIT, OrderType.LOC, OrderType.STOP);

    // Constructors ==============================================================================================================

    private TosChartUtils() {
        // prevent construction
    }

    // Public Methods ============================================================================================================

    public static DrawingAlertChartData createDrawingDataFromAlertData(AlertData alert) {
        // The alert's symbol is parsed into a CandleSymbol. getCondition throws
        // IllegalArgumentException when the operator is not in CONDITION_MAP.
        return new DrawingAlertChartData(alert.getAlertId(), CandleSymbol.valueOf(alert.getSymbol()),
            alert.getPrice(), alert.getPriceIncrementPerBar(), alert.getDescription(),
            getCondition(alert.getOperator()));
    }

    /**
     * Dragging is allowed only for single-leg orders on the active symbol whose type is in
     * DRAGGED_ORDER_TYPES and that the replace action accepts. When getActiveSymbol returns null,
     * equals fails and the order is not draggable. Short-circuiting means canReplace runs only
     * after the cheaper checks pass.
     */
    public static boolean isDragEnabled(ContextDescriptor cd, OrderData order) {
        return order.getLegsCount() == 1
            && order.getLeg(0).getInstrument().getSymbol().equals(getActiveSymbol(cd))
            && DRAGGED_ORDER_TYPES.contains(order.getType())
            && OrderReplaceActionItem.canReplace(cd, order);
    }

    public static Collection<ThinkscriptBasedIndicator> getUserIndicators(Chart chart) {
        List<ThinkscriptBasedIndicator> userIndicators = new LinkedList<ThinkscriptBasedIndicator>();
        // Keeps only thinkscript indicators whose essence is present and user-defined. The result
        // keeps the chart's indicator order.
        List<Indicator> indicators = chart.takeIndicators();
        for (Indicator indicator : indicators) {
            if (indicator instanceof ThinkscriptBasedIndicator) {
                ThinkscriptBasedIndicator tbi = (ThinkscriptBasedIndicator)indicator;
                ScriptEssence se = tbi.getEssence();
                if (se != null && ScriptHelper.isUserDefined(se)) {
                    userIndicators.add(tbi);
                }
            }
        }
        return userIndicators;
    }

    public static Collection<String> getScriptNames(Collection<ThinkscriptBasedIndicator> userIndicators) {
        // The TreeSet sorts the names and drops duplicates, so two indicators built from the same
        // script give one name.
        Set<String> names = new TreeSet<String>();
        for (ThinkscriptBasedIndicator indicator : userIndicators) {
            names.add(indicator.getScriptCode().getCurrentName());
        }
        return names;
    }

    public static Collection<Indicator> setIndicatorsHidden(ChartContext context,
        Collection<? extends Indicator> indicators, boolean hidden)
    {
        // Changes the flags first and then sends a single layout event, rather than one event per
        // indicator.
        final Collection<Indicator> hiddenStudies = setIndicatorsHidden(indicators, hidden);
        relayoutChart(context);
        return hiddenStudies;
    }

    public static Collection<Indicator> setIndicatorsHidden(Collection<? extends Indicator> indicators,
        boolean hidden)
    {
        // Only indicators whose flag actually changes are collected. Passing the returned
        // collection back with the opposite flag restores the previous state. A null input gives
        // an empty list.
        Collection<Indicator> modifiedIndicators = new LinkedList<Indicator>();
        if (indicators != null) {
            for (Indicator indicator : indicators) {
                if (indicator.getHidden() != hidden) {
                    modifiedIndicators.add(indicator);
                    indicator.assignHidden(hidden);
                }
            }
        }
        return modifiedIndicators;
    }

    public static void relayoutChart(ChartContext context) {
        // Tells chart listeners the layout changed, so hidden or shown studies are re-laid out.
        context.getEventManager().stateChanged(ChartChangeEvent.createLayoutChangedEvent());
    }

    //=============================================================================================================================

    static String getActiveSymbol(ContextDescriptor cd) {
        // A symbol that parses as a composite with other than one component is rebuilt component
        // by component. Each component is replaced by its resolved symbol, with its weight and the
        // futures-spread flag kept. If any component is an unresolved product, the whole result is
        // null. Other symbols are resolved directly by getSymbol.
        String baseSymbol = SymbolProperty.KEY.getValue(cd);
        CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(baseSymbol);
        if (compositeSymbol != null && compositeSymbol.getComponentCount() != 1) {
            CompositeSymbol.Builder result = new CompositeSymbol.Builder();
            for (CompositeSymbol.Component component : compositeSymbol) {
                String symbol = getSymbol(component.getSymbol(), cd);
                if (symbol == null)
                    return null;
                result.add(symbol, component.getWeight());
            }
            result.setFuturesSpread(compositeSymbol.isFuturesSpread());
            return result.toString();
        }
        return getSymbol(baseSymbol, cd);
    }

    private static String getSymbol(String baseSymbol, ContextDescriptor cd) {
        // With no instrument in the quote, the symbol is returned unchanged. A product symbol
        // resolves to its reference symbol, or to null when it has none. Any other instrument
        // keeps its own symbol.
        Instrument baseInstrument = FullQuoteAgent.getFullQuote(cd, baseSymbol).getInstrument();
        if (baseInstrument == null)
            return baseSymbol;
        boolean isProduct = baseInstrument.isProduct();
        if (isProduct && baseInstrument.getRefSymbol() == null)
            return null; // unresolved product symbol
        return isProduct ? baseInstrument.getRefSymbol() : baseSymbol;
    }

    static OrderData getTemplateOrder(FullQuote fullQuote, ContextDescriptor cd,
        InstrumentAgent instrumentAgent)
    {
        // get template order
        OrderData order = DashboardGadget.getTemplateOrder(cd, fullQuote, instrumentAgent, 0);
        // correct default quantity
        order.setQuantity(getQuantity(order, cd));
        return order;
    }

    private static double getQuantity(OrderData order, ContextDescriptor cd) {
        // A quantity spinner model in the context takes precedence over the symbol's default order
        // quantity.
        QuantityUpDownModel model = QuantityUpDownModel.KEY.getValue(cd);
        if (model != null)
            return model.getDoubleValue();
        return SymbolOrderActionItem.getDefaultQuantity(cd, order);
    }

    private static DrawingAlertCondition getCondition(ConditionOperator operator) {
        // A null or unmapped operator finds no entry and ends in IllegalArgumentException, not a
        // null return.
        DrawingAlertCondition condition = CONDITION_MAP.get(operator);
        if (condition == null)
            throw new IllegalArgumentException("Drawing alert condition operator not supported " + operator);
        return condition;
    }

    static String getOnChartSymbol(ChartGadget panel) {
        // Returns null while the gadget has no charting attached, which avoids a
        // NullPointerException on the chain below.
        if (panel.getCharting() == null)
            return null;
        return panel.getCharting().getChart().getContext().getSymbolName();

    }

    public static ChartedOrder orderDataAsChartedOrder(ContextDescriptor cd, OrderData order) {
        // Orders with no legs, or with an active symbol that cannot be resolved, produce no chart
        // object.
        if (0 == order.getLegsCount()) {
            return null;
        }
        String symbol = getActiveSymbol(cd);
        if (symbol == null) {
            return null; // can't get anything from this order.
        }
        CompositeSymbol parsedSymbol = CompositeSymbol.parseSymbol(symbol);
        assert parsedSymbol != null;
        CompositeSymbol compositeSymbol = parsedSymbol.getNormalized();
        PairTradingCondition pairTradingCondition = order.getPairTradingCondition();
        // An order counts as the buy part of a pair only if all of these hold: positive quantity,
        // PAIR group type, a pair condition matching the normalized composite, and WAIT_STOP or
        // ACCEPTED status. The group check comes before the pair condition is dereferenced.
        boolean buyPartOfPair = order.getQuantity() > 0
            && order.getOrderGroupType() == OrderGroupType.PAIR
            && pairTradingCondition.isCorresponding(compositeSymbol)
            && (order.getStatus() == OrderStatus.WAIT_STOP || order.getStatus() == OrderStatus.ACCEPTED);
        // A match on the underlying symbol is enough; otherwise the legs are scanned until one has
        // the active symbol.
        boolean hasLeg = order.getUnderlyingSymbol().equals(symbol); // order intersects dashboard's underlying symbol
        for (int i = 0; i < order.getLegsCount() && !hasLeg; i++) {
            hasLeg = order.getLeg(i).getInstrument().getSymbol().equals(symbol);
        }
        // A pair part is shown even when none of its legs equals the composite active symbol.
        if (!hasLeg && !buyPartOfPair) {
            return null; // active symbol is not found in order symbols
        }

        ChartedOrder co = new ChartedOrder();
        co.setType(ChartedOrder.Type.ORDER);
        co.setChartedOrderId(order.getOrderId());
        co.setRefChartedOrderId(order.getRefOrderId());
        co.setOrderGroupId(order.getOrderGroupId());
        co.setTime(order.getTime());
        co.setCloseTime(order.getCloseTime());
        co.setUnderlyingSymbol(order.getUnderlyingSymbol());
        double quantity;
        // The pair quantity is expressed in composite units by dividing by the weight of the
        // component matching the first leg. For example, a leg quantity of 200 with weight 2 gives
        // 100. If the first leg does not match component 0, the weight of component 1 is used.
        if (buyPartOfPair) {
            boolean validInstrument = PairTradingCondition.isCorresponding(order.getLeg(0).getInstrument(), compositeSymbol.getSymbol(0));
            double symbolWeight = validInstrument ? compositeSymbol.getWeight(0) : compositeSymbol.getWeight(1);
            quantity = order.getQuantity() / symbolWeight;
        } else {
            quantity = order.getQuantity();
        }
        // For a pair part the working quantity equals the converted quantity, and the price comes
        // from the pair condition for this composite rather than from the order.
        double workingQuantity = buyPartOfPair ? quantity : order.getWorkingQuantity();
        double price = buyPartOfPair ? pairTradingCondition.getPrice(compositeSymbol) : order.getPrice();
        co.setQuantity(quantity);
        co.setWorkingQuantity(workingQuantity);
        co.setPrice(price);
        // Only regular orders carry a stop price onto the chart.
        if (!buyPartOfPair)
            co.setStopPrice(order.getStopPrice());
        // Final statuses map to 0 (inactive) and all others to 1.
        co.setStatus(order.getStatus().isFinal() ? 0 : 1);

        String side = null; // Initialize the value only if buyPartOfPair

        if (buyPartOfPair) {
            // The side depends on the first positively weighted component. isReverse is true when
            // the pair condition's first instrument is not that component.
            String positiveSymbol = null;
            for (CompositeSymbol.Component component : compositeSymbol) {
                if (component.getWeight() > 0) {
                    positiveSymbol = component.getSymbol();
                    break;
                }
            }
            boolean isReverse = !PairTradingCondition.isCorresponding(pairTradingCondition.getFirstInstrument(), positiveSymbol);
            // The XOR flips the side when the pair is reversed. GREATER_OR_EQUAL gives AOA unless
            // reversed, and any other operator gives AOB unless reversed. For example, a LESS-type
            // condition with isReverse true gives AOA.
            if (pairTradingCondition.getCondition() == ConditionOperator.GREATER_OR_EQUAL ^ isReverse) {
                side = CHART_ORDER_SIDE_AOA;
            } else {
                side = CHART_ORDER_SIDE_AOB;
            }
        }

        co.setUserNote(order.getUserNoteId() != 0);

        if (buyPartOfPair) {
            // The description reads side, quantity, composite symbol and price rounded to the
            // order's price step. The two legs are taken from the pair condition, not from the
            // order's own legs.
            co.setDescription(side + " " + CommonFormatters.formatQuantity(co.getQuantity()) + " " + symbol + " @" + PriceSteps.roundPrice((Composite)order, co.getPrice()));
            co.setTypeDescription(side);
            co.setLegsCount(2);
            co.setLegQuantity(0, pairTradingCondition.getFirstQuantity());
            co.setLegSymbol(0, pairTradingCondition.getFirstInstrument().getSymbol());
            co.setLegQuantity(1, pairTradingCondition.getSecondQuantity());
            co.setLegSymbol(1, pairTradingCondition.getSecondInstrument().getSymbol());
        } else {
            // Whether the position effect is omitted from the description follows the user's
            // order-confirmation setting.
            co.setDescription(order.getGUIDescription(OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(cd))));
            co.setTypeDescription(order.getType().getLocalizedGuiAbbreviation());
            co.setLegsCount(order.getLegsCount());

            for (int i = 0; i < order.getLegsCount(); i++) {
                co.setLegQuantity(i, order.getLeg(i).getQuantity());
                co.setLegSymbol(i, order.getLeg(i).getInstrument().getSymbol());
            }

            // The expected price is computed on a node wrapper of the order. It is used as the
            // chart price only when the chart symbol is not an option and the order is multi-leg
            // or a single. Otherwise an order with a link price gets its linked price; if neither
            // applies, the chart price is left unset.
            OrderDataNode odn = new OrderDataNode(order);
            OrderPricing.calculateExpectedUnderlyingPrice(cd, odn);
            // chart symbol is not an option and the order is a spread or a single
            if (!SymbolUtil.isOptionSymbol(symbol) && (odn.getLegsCount() > 1 || odn.getSpread() == Spread.SINGLE))
                co.setChartPrice(odn.getExpectedPrice());
            else if (OrderPricing.isWithLinkPrice(order))
                co.setChartPrice(OrderPricing.calculateLinkedPrice(cd, order));
        }

        // Pair parts are always changeable, while other orders must pass isDragEnabled.
        if (buyPartOfPair) {
            co.setChangeable(true);
        } else {
            co.setChangeable(isDragEnabled(cd, order));
        }
        return co;
    }

    public static ChartedOrder alertDataAsChartedOrder(ContextDescriptor cd, AlertData alert) {
        // Alerts are dropped when the target field is not a price, the operator is boolean, there
        // are no legs, or the alert is a drawing. Such alerts have no price line to draw.
        if (alert == null)
            return null;

        // filter alerts that doesn't have price as a target value
        if (alert.getField().getFormatGroup() != DoubleFormatGroup.PRICE)
            return null;

        // filter alerts with boolean operators
        if (alert.getOperator().isBoolean())
            return null;

        // only alerts with legs and without drawings can be shown
        if (alert.getLegsCount() == 0 || alert.isDrawing())
            return null;

        boolean hasLeg = false;
        String symbol = getActiveSymbol(cd);
        // Unlike orders, a leg also matches through its reference symbol, so an alert set on a
        // product shows on the chart of its resolved symbol.
        for (AlertLeg leg: alert.getLegs()) {
            Instrument instrument = leg.getInstrument();
            if (instrument.getSymbol().equals(symbol) ||
                (instrument.getRefSymbol() != null && instrument.getRefSymbol().equals(symbol))
                ) {
                hasLeg = true;
                break;
            }
        }
        if (! hasLeg) {
            return null;
        }
        ChartedOrder co = new ChartedOrder();
        co.setType(ChartedOrder.Type.ALERT);
        co.setChangeable(true);
        co.setChartedOrderId(alert.getAlertId());
        co.setTime(alert.getTime());
        co.setCloseTime(alert.getCloseTime());
        // The underlying symbol is taken from the first leg's instrument, which exists because
        // zero-leg alerts were filtered above.
        co.setUnderlyingSymbol(alert.getLeg(0).getInstrument().getUnderlyingSymbol());
        co.setQuantity(alert.getQuantity());
        co.setPrice(alert.getPrice());
        // Only ACTIVE and WAIT_TRG alerts are marked active (1).
        co.setStatus((alert.getStatus() == AlertStatus.ACTIVE || alert.getStatus() == AlertStatus.WAIT_TRG) ?
            1 : 0);
        co.setDescription(alert.toString());
        co.setExpression(alert.getExpressionAndAPUserFriendly());
        co.setUserNote(alert.getUserNoteId() != 0);
        // The price is formatted with the field's format group, adjusted to the alert's composite.
        // The type description then reads field, operator enum name and formatted price.
        DoubleFormat fieldFormat = SpreadUtil.getFormat(alert.getField().getFormatGroup(), (Composite)alert);
        co.setTypeDescription(
            alert.getField().getLocalizedShortGuiName() + " " +
            alert.getOperator().name() + " " +
            fieldFormat.format(alert.getPrice()));
        co.setLegsCount(alert.getLegsCount());
        for (int i = 0; i < alert.getLegsCount(); i++) {
            co.setLegQuantity(i, alert.getLeg(i).getQuantity());
            co.setLegSymbol(i, alert.getLeg(i).getInstrument().getSymbol());
        }
        return co;
    }

    public static ChartedOrder convertExecutionData(ContextDescriptor cd, ExecutionData exec)
    {
        boolean has_leg = false;
        // Executions match only on an exact leg symbol, with no underlying or reference-symbol
        // check.
        String symbol = getActiveSymbol(cd);
        for (int i = 0; i < exec.getLegsCount() && !has_leg; i++) {
            has_leg = exec.getLeg(i).getInstrument().getSymbol().equals(symbol);
        }
        if (!has_leg)
            return null;

        ChartedOrder co = new ChartedOrder();
        co.setType(ChartedOrder.Type.TRADE);
        co.setChartedOrderId(exec.getOrderId());
        co.setTime(exec.getTime());
        co.setUnderlyingSymbol(exec.getUnderlyingSymbol());
        co.setQuantity(exec.getQuantity());
        co.setPrice(exec.getPrice());
        // Only VALID executions are marked active.
        co.setStatus(exec.getStatus() == ExecutionStatus.VALID ? 1
            : 0);
        co.setDescription(exec.getGUIDescription());
        co.setTypeDescription("");
        co.setLegsCount(exec.getLegsCount());
        // Per-leg fill prices are copied here, unlike in the order and alert conversions.
        for (int i = 0; i < exec.getLegsCount(); i++) {
            co.setLegQuantity(i, exec.getLeg(i).getQuantity());
            co.setLegSymbol(i, exec.getLeg(i).getInstrument().getSymbol());
            co.setLegPrice(i, exec.getLeg(i).getPrice());

        }
        return co;
    }

    /*
     * Converting ExecutionData or OrderData to ChartedOrder
     */
    public static ChartedOrder convertToChartedOrder(ContextDescriptor cd, OrderBookEntity be) {
        // Any other OrderBookEntity subtype yields null.
        if (be instanceof OrderData)
            return TosChartUtils.orderDataAsChartedOrder(cd, (OrderData) be);
        if (be instanceof ExecutionData)
            return TosChartUtils.convertExecutionData(cd, (ExecutionData) be);
        return null;
    }
}
