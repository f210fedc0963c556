/*
 * Holds the drawing-alert editor's state as one OrderDataNode stored under CONTEXT_KEY in the
 * context descriptor, together with the candle symbol, chart range and aggregation short name
 * derived from it. Either setOrderEntity or setAlertContext builds that node, sets the three
 * fields, passes the converted AlertData to the local AlertListeners, and only then stores the
 * node. Storing the node triggers the CONTEXT_KEY listeners, which refresh the dialog title and
 * CHART_SYMBOL_KEY. setCondition edits the stored node and stores it again. getConfiguredAlerts
 * turns the current node into the single alert the model reports.
 */
package com.fenvetro.tos.ui.user.alert.dialog.drawing;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.DrawingAlertValidator;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DrawingAlertModel extends AlertModel {

    /**
     * Per-descriptor slot for the editable alert node; the constructor binds it to cd before
     * giving it its first value.
     */
    public static final AlwaysFirePropertyKey<OrderDataNode> CONTEXT_KEY = new AlwaysFirePropertyKey<>(OrderDataNode.class, false);
    /**
     * Inserted between drawing name and curve name in a new alert's description, so drawing "Line"
     * with curve "Upper" gives "Line curve Upper" under the default text.
     */
    public static final String CURVE_STRING =
        LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertModel.CurveString", " curve ");
    public static final String TITLE_STRING =
        LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertModel.TitleString", "Create Alert on Drawing");
    /**
     * %1$s takes the aggregation short name and %2$s the symbol with its default namespace
     * dropped.
     */
    private static final String DIALOG_DESCRIPTION =
        LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertModel.DialogDescription", "Create Alert on Drawing on %1$s Chart for %2$s");

    /**
     * Filled by addAlertListener; a listener added twice is called twice by fireAlertSet.
     */
    private final List<AlertListener> alertListeners = new ArrayList<>();
    /**
     * Null until one of the two setters runs; getDialogDescription relies on that null to fall
     * back to TITLE_STRING.
     */
    private CandleSymbol candleSymbol;
    private ChartRange chartRange;
    private String aggregationPeriod;

    /**
     * Seeds CONTEXT_KEY with a node built from an empty AlertData, so getConfiguredAlerts has a
     * value before any setter runs; the listeners are attached after the seed, so they react only
     * to later stores.
     */
    public DrawingAlertModel(ContextDescriptor cd, AlertOptionsModel alertOptionsModel) {
        super(cd, alertOptionsModel);
        cd.bind(CONTEXT_KEY);
        CONTEXT_KEY.setValue(cd, new OrderDataNode(OrderDataNode.valueOf(new AlertData())));
        // getDialogDescription falls back to TITLE_STRING until candleSymbol is assigned, as
        // both setters do before updating CONTEXT_KEY.
        cd.addListener(CONTEXT_KEY, c -> AlertEditorDialog.TITLE_KEY.setValue(cd, getDialogDescription()));
        // Copies the stored node's symbol into the inherited CHART_SYMBOL_KEY each time a node is
        // stored.
        cd.addListener(CONTEXT_KEY, c -> {
            CHART_SYMBOL_KEY.setValue(cd, CONTEXT_KEY.getValue(cd).getSymbol());
        });
    }

    public CandleSymbol getCandleSymbol() {
        return candleSymbol;
    }

    public ChartRange getChartRange() {
        return chartRange;
    }

    @Override
    protected List<AlertData> getConfiguredAlerts() {
        // Always returns exactly one alert, converted from whatever node is currently stored; the
        // list from singletonList cannot be modified.
        AlertData alertData = CONTEXT_KEY.getValue(cd).convertAsAlert();
        return Collections.singletonList(alertData);
    }

    @Override
    public void setOrderEntity(OrderDataNode orderDataNode) {
        super.setOrderEntity(orderDataNode);
        // The field and legs set below go on this new node, which is the one stored, instead of on
        // the argument itself.
        OrderDataNode dataNode = new OrderDataNode(orderDataNode);
        candleSymbol = CandleSymbol.valueOf(orderDataNode.getAlertCandleSymbol());
        // The range follows the candle period's length; see getSuitableChartRangeByTimePeriod.
        chartRange = getSuitableChartRangeByTimePeriod(candleSymbol.getPeriod().getPeriodIntervalMillis());
        aggregationPeriod = ChartAggregationPeriod.create(candleSymbol.getPeriod()).getShortName();

        dataNode.setAlertField(AlertField.CANDLE);
        dataNode.setLegs(getOrderLegs(candleSymbol.getBaseSymbol()));
        // Listeners get the alert before CONTEXT_KEY changes; the title listener then reads
        // candleSymbol and aggregationPeriod, which are already updated above.
        fireAlertSet(dataNode.convertAsAlert());
        CONTEXT_KEY.setValue(cd, dataNode);
    }

    /**
     * Compares the period against MIN10, MIN30, HOUR4 and DAY with a strict less-than, so a period
     * exactly equal to MIN10's interval skips DAY2 and gets DAY10. Only the DAY4 test includes its
     * bound: exactly DAY4 gives YEAR1, and anything longer gives YEAR5.
     */
    private static ChartRange getSuitableChartRangeByTimePeriod(long time) {
        if (time < ChartAggregationPeriod.MIN10.getPeriod().getPeriodIntervalMillis())
            return ChartRange.DAY2;

        if (time < ChartAggregationPeriod.MIN30.getPeriod().getPeriodIntervalMillis())
            return ChartRange.DAY10;

        if (time < ChartAggregationPeriod.HOUR4.getPeriod().getPeriodIntervalMillis())
            return ChartRange.DAY20;

        if (time < ChartAggregationPeriod.DAY.getPeriod().getPeriodIntervalMillis())
            return ChartRange.DAY180;

        if (time <= ChartAggregationPeriod.DAY4.getPeriod().getPeriodIntervalMillis())
            return ChartRange.YEAR1;

        return ChartRange.YEAR5;
    }

    @Override
    public void setAlertContext(AlertActionContext alertActionContext) {
        // Rejects other context types before super is called, so the base class never sees them.
        if (!(alertActionContext instanceof DrawingAlertActionContext))
            throw new IllegalArgumentException();
        super.setAlertContext(alertActionContext);
        DrawingAlertActionContext context = (DrawingAlertActionContext) alertActionContext;
        OrderDataNode orderDataNode;
        // Existing alert: the node and symbol come from its AlertData. Otherwise a new node is
        // filled from the drawing's creation data.
        if (context.getAlertData() != null) {
            orderDataNode = OrderDataNode.valueOf(context.getAlertData());
            candleSymbol = CandleSymbol.valueOf(context.getAlertData().getSymbol());
        } else {
            DrawingAlertCreationData drawingAlertCreationData = context.getDrawingAlertCreationData();
            String description = drawingAlertCreationData.getDrawingName();
            // The curve part is appended only when the drawing has a curve name.
            if (drawingAlertCreationData.getCurveName() != null)
                description += CURVE_STRING + drawingAlertCreationData.getCurveName();
            orderDataNode = new OrderDataNode(OrderDataNode.valueOf(new AlertData()));
            orderDataNode.setAlertDescription(description);
            candleSymbol = context.getDrawingAlertCreationData().getCandleSymbol();
            orderDataNode.setAlertCandleSymbol(candleSymbol.toString());
            orderDataNode.setPrice(drawingAlertCreationData.getPriceInLastBar());
            orderDataNode.setAlertPriceIncrementPerBar(drawingAlertCreationData.getPricePerBarIncrement());
            orderDataNode.setAlertLastBarTime(drawingAlertCreationData.getTimeInLastBar());
            // New drawing alerts start with CROSSES_BELOW; setCondition can change it later.
            orderDataNode.setAlertOperator(ConditionOperator.CROSSES_BELOW);
            // Throws IllegalArgumentException if the candle symbol has no base symbol.
            orderDataNode.setLegs(getOrderLegs(candleSymbol.getBaseSymbol()));
            orderDataNode.setAlertField(AlertField.CANDLE);
        }
        // Both branches read the drawing creation data here, so it must be non-null even when
        // editing an existing alert.
        chartRange = context.getDrawingAlertCreationData().getChartRange();
        aggregationPeriod = ChartAggregationPeriod.create(context.getDrawingAlertCreationData().getCandleSymbol().getPeriod()).getShortName();

        // Same order as setOrderEntity: listeners first, then the CONTEXT_KEY store that updates
        // title and chart symbol.
        fireAlertSet(orderDataNode.convertAsAlert());
        CONTEXT_KEY.setValue(cd, orderDataNode);
    }

    private String getDialogDescription() {
        if (candleSymbol == null)
            return TITLE_STRING;
        // With aggregationPeriod "5m" and base symbol "XYZ", the title reads "Create Alert on
        // Drawing on 5m Chart for XYZ".
        String symbol = FutureUtil.dropDefaultNamespace(candleSymbol.getBaseSymbol());
        return String.format(DIALOG_DESCRIPTION, aggregationPeriod, symbol);
    }

    @Override
    public void reset() {
        // no need to reset
    }

    /**
     * Builds order legs from the base symbol, resolving each instrument through InstrumentAgent in
     * this descriptor. A null base symbol means the candle symbol could not be parsed.
     */
    @NotNull
    private List<OrderLeg> getOrderLegs(String baseSymbol) {
        if (baseSymbol == null)
            throw new IllegalArgumentException("AlertActionContext with unparsable candle symbol");
        return CompositeSymbolUtils.toOrderLegs(baseSymbol, s -> InstrumentAgent.getInstrument(cd, s));
    }

    /**
     * Changes the operator on the stored node, passes it to the DrawingAlertValidator when one is
     * registered for cd, then stores the same node again so CONTEXT_KEY listeners run.
     */
    public void setCondition(ConditionOperator selectedItem) {
        OrderDataNode orderDataNode = CONTEXT_KEY.getValue(cd);
        orderDataNode.setAlertOperator(selectedItem);
        DrawingAlertValidator validator = AlertEditorValidator.getValidatorOfType(DrawingAlertValidator.class, cd);
        if (validator != null) {
            validator.setConditionOperator(selectedItem);
        }
        CONTEXT_KEY.setValue(cd, orderDataNode);
    }

    public void addAlertListener(AlertListener listener) {
        alertListeners.add(listener);
    }

    /**
     * Calls each listener synchronously, in the order it was added.
     */
    public void fireAlertSet(AlertData alert) {
        alertListeners.forEach(l -> l.alertSet(alert));
    }

    interface AlertListener {
        void alertSet(AlertData alert);
    }
}
