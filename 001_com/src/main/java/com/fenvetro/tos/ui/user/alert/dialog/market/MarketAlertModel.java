/*
 * Holds the single order node that a market alert is built from and publishes it to the dialog's
 * views under CONTEXT_KEY. A change of SymbolProperty from outside triggers propertyFired and then
 * updateData. That step splits a composite symbol, subscribes its instruments and, once they are
 * loaded, builds a node from the legs. Every change of node, whether from the symbol, a template
 * or an explicit setOrderEntity, goes through setOrderEntityInternal. That method recomputes the
 * underlying symbol, the option class, spread availability, the validator state and the entity
 * agent before it publishes. getConfiguredAlerts turns the current node into exactly one
 * AlertData, or none when there is no node.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.MarketAlertValidator;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.techchart.OptionSymbolFunctions;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.TemplatePair;
import com.fenvetro.tos.ui.user.util.TemplateSeries;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.util.Timing;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("MagicConstant")
public class MarketAlertModel extends AlertModel implements PropertyListener, InstrumentListener {

    /**
     * Carries the current node to views and is set on every pass through setOrderEntityInternal,
     * including null when nothing is loaded.
     */
    public static final PropertyKey<OrderDataNode> CONTEXT_KEY = new AlwaysFirePropertyKey<>(OrderDataNode.class, false);
    /**
     * Set only by setOrderEntity, so it reflects explicit selections and not nodes rebuilt from
     * symbol or instrument updates.
     */
    public static final PropertyKey<OrderDataNode> ALERT_KEY = new AlwaysFirePropertyKey<>(OrderDataNode.class, false);

    private final InstrumentAgent instrumentAgent;
    private final FullQuoteAgent fullQuoteAgent;
    private final OptionSymbolFunctions optionSymbolFunctions;
    private final EditorEntityAgent entityAgent;
    /**
     * May be null while instruments for the current symbol are still loading.
     */
    private OrderDataNode orderDataNode;
    private boolean spreadsAvailable;
    private InstrumentClass instrumentClass;
    private boolean hasSelectedSpread;
    /**
     * Derived from orderDataNode by getSymbol and compared with SymbolProperty to tell an outside
     * symbol change from the echo of this model's own write.
     */
    private String underlyingSymbol;
    private TimeFrame chartTimeFrame;

    public MarketAlertModel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel) {
        super(cd, alertOptionsModel);
        cd.bind(SymbolProperty.KEY);
        cd.bind(SymbolGroupProperty.KEY);

        this.instrumentAgent = new InstrumentAgent(cd);
        cd.addListener(SymbolProperty.KEY, this);
        this.instrumentAgent.setListener(this);
        this.fullQuoteAgent = new FullQuoteAgent(cd);
        this.optionSymbolFunctions = new OptionSymbolFunctions(instrumentAgent, cd);
        this.entityAgent = new EditorEntityAgent(cd);

        cd.bind(CONTEXT_KEY);
        cd.bind(ALERT_KEY);

        // A null node is skipped, so the chart keeps its previous symbol while data loads.
        cd.addListener(CONTEXT_KEY, key -> {
            OrderDataNode node = CONTEXT_KEY.getValue(cd);
            if (node != null) {
                CHART_SYMBOL_KEY.setValue(cd, node.getSymbol());
            }
        });
    }

    @Override
    protected List<AlertData> getConfiguredAlerts() {
        OrderDataNode node = CONTEXT_KEY.getValue(cd);
        if (node == null)
            return Collections.emptyList();
        //always convert to positive orders
        if (node.getQuantity() < 0)
            node.reverseQuantity();
        node.scaleQuantity(1); //consider alert has built only for 1 contract
        // Spread and type are corrected on a copy, leaving the context node's fields as the user
        // set them.
        OrderDataNode copy = new OrderDataNode(node);
        copy.correctSpreadAndType(); //fix spread & type fields
        AlertData alertData = copy.convertAsAlert();
        alertData.normalize();
        // Price and offset come from the uncorrected node, which holds the alert-specific
        // settings.
        alertData.setPrice(node.getAlertPriceWithOffset());
        alertData.setPriceOffset(node.getAlertOffset());
        alertData.setPriceOffsetMode(node.getAlertOffsetMode());
        return Collections.singletonList(alertData);
    }

    @Override
    public void setOrderEntity(OrderDataNode orderDataNode) {
        super.setOrderEntity(orderDataNode);
        // ALERT_KEY is published before the internal update, so its listeners fire while
        // CONTEXT_KEY still holds the previous node.
        ALERT_KEY.setValue(cd, orderDataNode);
        setOrderEntityInternal(orderDataNode, orderDataNode != null);
    }

    @Override
    public void setAlertContext(AlertActionContext actionContextData) {
        super.setAlertContext(actionContextData);
        // This is accepted only when no node has been set yet and the context is a
        // MarketAlertActionContext. The superclass call has already run by the time the exception
        // is thrown.
        if (orderDataNode != null || !(actionContextData instanceof MarketAlertActionContext)) {
            throw new UnsupportedOperationException();
        }
        setOrderEntity(((MarketAlertActionContext) actionContextData).getOrderDataNode());
    }

    @Override
    public void setChartTimeFrame(TimeFrame timeFrame) {
        this.chartTimeFrame = timeFrame;
    }

    @Override
    public TimeFrame getChartTimeFrame() {
        return this.chartTimeFrame;
    }

    @Override
    public void reset() {
        // no-op
    }

    private void updateData() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        // An empty or missing symbol leaves the current node and subscription untouched.
        if (symbol == null || symbol.isEmpty()) {
            return;
        }
        List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
        // Each part of a composite symbol is subscribed so that all legs can be resolved.
        instrumentAgent.setSubscription(new HashSet<>(symbols));
        if (instrumentAgent.isAlreadyLoaded(symbols)) {
            List<OrderLeg> orderLegs = CompositeSymbolUtils.toOrderLegs(symbol, instrumentAgent::getInstrument);
            Spread spread = SpreadUtil.getSpread(orderLegs);
            // When the legs match no known spread, MIXED is used, so getSymbol later rebuilds a
            // composite symbol from the legs.
            if (spread == null) {
                spread = Spread.MIXED;
            }

            setOrderEntityInternal(OrderDataNode.valueOf(OrderDataNodeFactory.createOrder(spread, orderLegs).convertAsAlert()), true);
        } else {
            // Clearing the node also sets underlyingSymbol to null. The next instrument event then
            // sees a mismatch with SymbolProperty and calls updateData again, which builds the
            // node once loading is done.
            setOrderEntityInternal(null, false);
        }
    }

    private void setOrderEntityInternal(OrderDataNode orderDataNode, boolean hasSelectedSpread) {
        // The fields are assigned before SymbolProperty is written. That write fires
        // propertyFired, which then finds underlyingSymbol equal to the property and does not loop
        // back into updateData.
        this.orderDataNode = orderDataNode;
        this.hasSelectedSpread = hasSelectedSpread;
        this.underlyingSymbol = getSymbol(orderDataNode);
        if (underlyingSymbol != null) {
            SymbolProperty.KEY.setValue(cd, underlyingSymbol);
            // The subscription is narrowed to the class symbol of the underlying, which replaces
            // the per-leg subscription made in updateData.
            instrumentAgent.setSubscription(Collections.singleton(InstrumentAgent.getClassSymbol(underlyingSymbol)));
        }
        Instrument instrument = instrumentAgent.getInstrument(underlyingSymbol);
        // Spreads are offered only for option-eligible instruments whose class lists at least one
        // option series.
        if (instrument != null && instrument.isOptionEligible()) {
            instrumentClass = instrumentAgent.getInstrumentClass(underlyingSymbol);
            spreadsAvailable = instrumentClass != null && !instrumentClass.getOptionSerieses().isEmpty();
        } else {
            instrumentClass = null;
            spreadsAvailable = false;
        }

        MarketAlertValidator validator = AlertEditorValidator.getValidatorOfType(MarketAlertValidator.class, cd);

        if (validator != null) {
            // With no node the validator is forced invalid, so the dialog cannot create an alert
            // without a loaded order.
            validator.setAlwaysInvalid(orderDataNode == null);
        }

        entityAgent.setEntities(orderDataNode != null ? Collections.singletonList(orderDataNode) : Collections.emptyList());
        // CONTEXT_KEY is published last, so listeners see the symbol, spread flags and entity
        // agent already updated.
        CONTEXT_KEY.setValue(cd, orderDataNode);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only symbol changes that differ from the symbol derived from the current node trigger a
        // rebuild.
        if (key == SymbolProperty.KEY && !Objects.equals(underlyingSymbol, SymbolProperty.KEY.getValue(cd))) {
            updateData();
        }
    }

    public void setSpreadTemplate(OrderTemplate template) {
        if (template == null) {
            return;
        }
        OrderData order = instrumentClass == null
                ? null
                : findOrderForTemplate(instrumentClass, instrumentClass.getOptionSerieses(), template);
        // The series search result is used only for STOCK. Every other template replaces it with
        // the order built around the at-the-money call.
        order = template == OrderTemplate.STOCK ? order : getATM(template);
        OrderDataNode orderDataNode = OrderDataNodeFactory.createOrderAsAlert(order);
        // When no node can be built, the current node is kept but marked as not having a selected
        // spread.
        if (orderDataNode == null) {
            setOrderEntityInternal(this.orderDataNode, false);
        } else {
            setOrderEntityInternal(orderDataNode, true);
        }
    }

    private OrderData findOrderForTemplate(InstrumentClass instrumentClass, List<OptionSeries> optionSerieses, OrderTemplate template) {
        OrderData order = null;
        // Series are tried in list order and the first one that yields an order wins. The result
        // is null when none does or when the list is empty.
        for (OptionSeries osm : optionSerieses) {
            order = tryFindOrder(instrumentClass, osm, template);
            if (order != null) {
                break;
            }
        }
        return order;
    }

    private OrderData getATM(OrderTemplate selectedTemplate) {
        OrderData result = null;
        if (instrumentClass == null) {
            return null;
        }

        List<OptionSeries> optionSerieses = instrumentClass.getOptionSerieses();
        // For each series the at-the-money call is looked up at the underlying's current mark for
        // that series' expiration day, taken in the CST zone. Series whose instrument is not
        // available are skipped, and the first order the template can build is returned.
        for (OptionSeries osm : optionSerieses) {
            Instrument basedOn = instrumentAgent.getInstrument(optionSymbolFunctions.getAtmOption(underlyingSymbol,
                    OptionType.CALL, fullQuoteAgent.getFullQuote(underlyingSymbol).getMark(Utils.getOms(cd)),
                    Timing.CST.getByTime(osm.getExpiration()).year_month_day_number));
            if (basedOn == null) {
                continue;
            }

            result = selectedTemplate.createOrder(instrumentClass, basedOn);

            if (result != null) {
                break;
            }
        }

        return result;
    }

    private OrderData tryFindOrder(InstrumentClass instrumentClass, OptionSeries optionSeries, OrderTemplate template) {
        TemplateSeries series = new TemplateSeries(instrumentClass, optionSeries, template);
        // The mark is taken from the current node, so without a node no order can be found.
        OrderDataNode order = getOrderDataNode();
        if (order == null) {
            return null;
        }
        List<TemplatePair> templatePairs = series.getTemplatePairs(1,
                fullQuoteAgent.getFullQuote(order).getMark(Utils.getOms(cd)), null, -1);
        if (templatePairs.isEmpty()) {
            return null;
        }
        // Only the call order of the first pair is used.
        return templatePairs.get(0).getCallOrder();
    }

    public OrderDataNode getOrderDataNode() {
        return orderDataNode;
    }

    public String getSymbol() {
        return orderDataNode != null ? orderDataNode.getSymbol() : null;
    }

    /**
     * This runs the same first-match search as findOrderForTemplate but returns just the spread.
     * It returns null when there is no option class or no series yields an order.
     */
    public Spread findSpreadForTemplate(OrderTemplate template) {
        if (instrumentClass == null) {
            return null;
        }

        OrderData order = null;
        for (OptionSeries osm : instrumentClass.getOptionSerieses()) {
            order = tryFindOrder(instrumentClass, osm, template);
            if (order != null) {
                break;
            }
        }

        return order == null ? null : order.getSpread();
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // Unknown-symbol errors are ignored and leave the current state as it was.
        if (e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR)
            return;
        if (!Objects.equals(underlyingSymbol, SymbolProperty.KEY.getValue(cd))) {
            updateData();
        } else {
            // With the symbol unchanged, the same node is passed through again so that the option
            // class and spread availability are recomputed from newly loaded instrument data.
            setOrderEntityInternal(orderDataNode, hasSelectedSpread);
        }
    }

    /**
     * This requires a current node. The operator is flipped so that the condition points toward
     * the trigger price. For a relative price with offset -0.5 and >=, the operator becomes <=.
     * For a fixed price of 100 while the current value is 105 with >=, the operator also becomes
     * <=. The sign of the offset, or the comparison, makes each pair of checks exclusive, so at
     * most one flip happens per pass.
     */
    public void revertAlertCondition() {
        if (!orderDataNode.isPriceFixed() && orderDataNode.getAlertOffset() < 0
                && orderDataNode.getAlertOperator() == ConditionOperator.GREATER_OR_EQUAL) {
            orderDataNode.setAlertOperator(ConditionOperator.LESS_OR_EQUAL);
        }
        if (!orderDataNode.isPriceFixed() && orderDataNode.getAlertOffset() > 0
                && orderDataNode.getAlertOperator() == ConditionOperator.LESS_OR_EQUAL) {
            orderDataNode.setAlertOperator(ConditionOperator.GREATER_OR_EQUAL);
        }
        if (orderDataNode.isPriceFixed() && entityAgent.getValue(orderDataNode) > orderDataNode.getPrice()
                && orderDataNode.getAlertOperator() == ConditionOperator.GREATER_OR_EQUAL) {
            orderDataNode.setAlertOperator(ConditionOperator.LESS_OR_EQUAL);
        }
        if (orderDataNode.isPriceFixed() && entityAgent.getValue(orderDataNode) < orderDataNode.getPrice()
                && orderDataNode.getAlertOperator() == ConditionOperator.LESS_OR_EQUAL) {
            orderDataNode.setAlertOperator(ConditionOperator.GREATER_OR_EQUAL);
        }
    }

    public boolean isSpreadSelected() {
        return hasSelectedSpread;
    }

    public EditorEntityAgent getEntityAgent() {
        return entityAgent;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public boolean areSpreadsAvailable() {
        return spreadsAvailable;
    }

    public void updateAlertPriceFromChart(double newPrice) {
        if (orderDataNode == null) {
            // Chart drags are valid only once a node exists.
            throw new IllegalStateException();
        }
        orderDataNode.setPrice(newPrice);
        revertAlertCondition();
        // The entity is replaced with itself so that the list's listeners see the new price and
        // operator.
        entityAgent.getEntityList().replaceEntity(orderDataNode, orderDataNode);
    }

    public static String getSymbol(AlertData alertData) {
        // The alert is wrapped as a node so the same symbol rules apply to both forms.
        return getSymbol(OrderDataNode.valueOf(alertData));
    }

    public static String getSymbol(OrderDataNode orderDataNode) {
        // The result is null when there is no node or the node has no legs.
        if (orderDataNode == null || orderDataNode.getLegs().isEmpty()) {
            return null;
        }
        // Futures calendars and mixed spreads have no single underlying, so a composite symbol is
        // built from each leg's symbol and quantity. Other spreads use the node's underlying
        // symbol.
        if (orderDataNode.getSpread() == Spread.FUTURES_CALENDAR || orderDataNode.getSpread() == Spread.MIXED) {
            CompositeSymbol.Builder builder = new CompositeSymbol.Builder();
            for (OrderLeg leg : orderDataNode.getLegs()) {
                builder.add(leg.getInstrument().getSymbol(), leg.getQuantity());
            }
            return builder.toString();
        } else {
            return orderDataNode.getUnderlyingSymbol();
        }
    }

}
